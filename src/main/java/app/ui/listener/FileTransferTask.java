/*
 * Background job that streams a file to the device over either the Bluetooth output or the socket
 * output held by BluetoothLink, chosen by AppConfig.useBluetooth. It does nothing unless one of
 * the two links is flagged connected. When encoding is on, a fixed header goes first and each
 * chunk is passed through scrambleBytes before sending; an "@" marks the end. Progress goes to the
 * round progress bar, and on exit the activity's worker thread reference is interrupted and
 * cleared.
 */
package app.ui.listener;

import app.util.Util;
import app.config.AppConfig;
import app.config.BluetoothLink;
import app.dialog.LoadingDialog;

import app.util.DateUtils;

import com.ixderex.phonecut_t.BackFilmCuttingActivity;
import com.ixderex.view.RoundProgressBar;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件传输任务 - 通过蓝牙或WiFi连接发送文件数据
 * 可选加密传输，支持进度显示
 */
public class FileTransferTask implements Runnable {

    private final BackFilmCuttingActivity activity;
    private final String path;
    private final RoundProgressBar progressBar;
    private final LoadingDialog dialog;

    public FileTransferTask(BackFilmCuttingActivity activity, String filePath,
                             RoundProgressBar progressBar, LoadingDialog dialog) {
        this.activity = activity;
        this.path = filePath;
        this.progressBar = progressBar;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // 检查连接状态
        if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected) {
            return;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            // available() serves as the file size for the progress maximum; for a local file
            // stream it reports the bytes that can be read.
            int fileSize = is.available();
            // The file is read in 256-byte chunks, so a 600-byte file is read as 256, 256 and 88.
            byte[] buffer = new byte[256];
            int totalRead = 0;
            // Passed to scrambleBytes to tell whether the chunk starts on a 256-byte boundary; it
            // starts true for the first chunk.
            boolean alignedToBlock = true;

            progressBar.setMax(fileSize);

            // 发送加密头标识
            if (AppConfig.getInstance().encodeEnabled) {
                byte[] headerBytes = "TID18871034;".getBytes();
                if (AppConfig.getInstance().useBluetooth) {
                    if (BluetoothLink.getInstance().btOutput != null) {
                        // Writes are skipped silently when the chosen stream is null, so a link
                        // flagged connected without a stream sends nothing.
                        BluetoothLink.getInstance().btOutput.write(headerBytes, 0, headerBytes.length);
                        BluetoothLink.getInstance().btOutput.flush();
                    }
                } else {
                    if (BluetoothLink.getInstance().socketOutput != null) {
                        BluetoothLink.getInstance().socketOutput.write(headerBytes, 0, headerBytes.length);
                        BluetoothLink.getInstance().socketOutput.flush();
                    }
                }
            }

            // 读取文件并发送
            while (true) {
                int bytesRead = is.read(buffer);
                if (bytesRead > 0) {
                    if (AppConfig.getInstance().encodeEnabled) {
                        // 加密模式：对数据进行加密后发送
                        DateUtils.scrambleBytes(buffer, bytesRead, alignedToBlock);
                        if (AppConfig.getInstance().useBluetooth) {
                            if (BluetoothLink.getInstance().btOutput != null) {
                                BluetoothLink.getInstance().btOutput.write(buffer, 0, bytesRead);
                                BluetoothLink.getInstance().btOutput.flush();
                            }
                        } else {
                            if (BluetoothLink.getInstance().socketOutput != null) {
                                BluetoothLink.getInstance().socketOutput.write(buffer, 0, bytesRead);
                                BluetoothLink.getInstance().socketOutput.flush();
                            }
                        }
                    } else {
                        // 非加密模式：直接发送原始数据
                        if (AppConfig.getInstance().useBluetooth) {
                            if (BluetoothLink.getInstance().btOutput != null) {
                                BluetoothLink.getInstance().btOutput.write(buffer, 0, bytesRead);
                                BluetoothLink.getInstance().btOutput.flush();
                            }
                        } else {
                            if (BluetoothLink.getInstance().socketOutput != null) {
                                BluetoothLink.getInstance().socketOutput.write(buffer, 0, bytesRead);
                                BluetoothLink.getInstance().socketOutput.flush();
                            }
                        }
                    }
                    totalRead += bytesRead;
                    // After reads of 256 and 256, the total is 512, a multiple of 256, so the flag
                    // stays true; after a short read of 88, it becomes false.
                    alignedToBlock = (totalRead % 256 == 0);
                    progressBar.setProgress(totalRead);
                    // Each chunk is followed by a 25 ms pause, so 600 bytes wait about 75 ms in
                    // total. An interrupt here leaves the loop through the InterruptedException
                    // branch, and the end marker is not sent.
                    Thread.sleep(25);
                } else {
                    // read returns -1 at end of file, which ends the loop.
                    break;
                }
            }

            // 发送结束标记
            byte[] endMarker = "@".getBytes();
            // The end marker is written without scrambling, even when encoding is on.
            if (AppConfig.getInstance().useBluetooth) {
                if (BluetoothLink.getInstance().btOutput != null) {
                    BluetoothLink.getInstance().btOutput.write(endMarker, 0, endMarker.length);
                    BluetoothLink.getInstance().btOutput.flush();
                }
            } else {
                if (BluetoothLink.getInstance().socketOutput != null) {
                    BluetoothLink.getInstance().socketOutput.write(endMarker, 0, endMarker.length);
                    BluetoothLink.getInstance().socketOutput.flush();
                }
            }

            is.close();
            // Only reached when no exception was thrown. An interruption leaves the dialog showing.
            dialog.cancel();

        } catch (IOException e) {
            e.printStackTrace();
            // On a read or write failure, the dialog is closed as well.
            dialog.cancel();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Runs after the transfer succeeds or fails. It is not reached by the early return
            // above, which happens before the try.
            if (activity.thread != null) {
                activity.thread.interrupt();
                activity.thread = null;
            }
            // Covers paths where the stream was opened but the close above was not reached.
            Util.closeQuietly(is);
        }
    }
}
