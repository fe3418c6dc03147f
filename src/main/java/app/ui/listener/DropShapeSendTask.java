/*
 * Runs only while Wi-Fi or Bluetooth is connected. Otherwise it returns without touching the file,
 * the progress bar or the dialog. The progress bar maximum is taken from the file's available()
 * count, and progress grows by each chunk's byte count. When encodeEnabled is set, a fixed header
 * is written before the data and every chunk goes through DateUtils.scrambleBytes before it is
 * written. After the input stream is closed, the activity's worker thread field is interrupted and
 * cleared.
 */
package app.ui.listener;

import app.util.Util;
import app.config.AppConfig;
import app.config.BluetoothLink;
import app.dialog.LoadingDialog;
import app.util.DateUtils;

import com.ixderex.phonecut_t.DropShapeActivity;
import com.ixderex.view.RoundProgressBar;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Streams a file in 256-byte chunks over Bluetooth or the socket, as AppConfig.useBluetooth selects,
 * and ends with "@".
 */
public class DropShapeSendTask implements Runnable {
    public final DropShapeActivity activity;
    public final String filePath;
    /**
     * Progress is set from this background thread on each chunk.
     */
    public final RoundProgressBar progressBar;
    public final LoadingDialog progressDialog;

    public DropShapeSendTask(DropShapeActivity activity, String filePath, RoundProgressBar progressBar, LoadingDialog progressDialog) {
        this.activity = activity;
        this.filePath = filePath;
        this.progressBar = progressBar;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        if (AppConfig.getInstance().wifiConnected || AppConfig.getInstance().bleConnected) {
            InputStream inputStream = null;
            try {
                int progress = 0;
                // Starts as true, so the first chunk is always handed to scrambleBytes with the
                // flag set.
                boolean prevBlocked = true;
                inputStream = new FileInputStream(this.filePath);
                int fileSize = inputStream.available();
                byte[] buffer = new byte[256];
                this.progressBar.setMax(fileSize);

                // 编码模式下先发送标识头
                if (AppConfig.getInstance().encodeEnabled) {
                    byte[] header = "TID18871034;".getBytes();
                    if (AppConfig.getInstance().useBluetooth) {
                        // A null output stream makes the write a silent no-op, and reading and
                        // progress still advance as if the bytes were sent.
                        if (BluetoothLink.getInstance().btOutput != null) {
                            BluetoothLink.getInstance().btOutput.write(header, 0, header.length);
                            BluetoothLink.getInstance().btOutput.flush();
                        }
                    } else if (BluetoothLink.getInstance().socketOutput != null) {
                        BluetoothLink.getInstance().socketOutput.write(header, 0, header.length);
                        BluetoothLink.getInstance().socketOutput.flush();
                    }
                }

                while (true) {
                    int readCount = inputStream.read(buffer);
                    // read returns -1 at end of file, which ends the loop. A zero count would also
                    // end it.
                    if (readCount <= 0) {
                        break;
                    }

                    if (AppConfig.getInstance().encodeEnabled) {
                        // 对数据包做额外处理(DateUtils.scrambleBytes)
                        DateUtils.scrambleBytes(buffer, readCount, prevBlocked);
                        if (AppConfig.getInstance().useBluetooth) {
                            if (BluetoothLink.getInstance().btOutput != null) {
                                BluetoothLink.getInstance().btOutput.write(buffer, 0, readCount);
                                BluetoothLink.getInstance().btOutput.flush();
                            }
                        } else if (BluetoothLink.getInstance().socketOutput != null) {
                            BluetoothLink.getInstance().socketOutput.write(buffer, 0, readCount);
                            BluetoothLink.getInstance().socketOutput.flush();
                        }
                    } else {
                        if (AppConfig.getInstance().useBluetooth) {
                            if (BluetoothLink.getInstance().btOutput != null) {
                                BluetoothLink.getInstance().btOutput.write(buffer, 0, readCount);
                                BluetoothLink.getInstance().btOutput.flush();
                            }
                        } else if (BluetoothLink.getInstance().socketOutput != null) {
                            BluetoothLink.getInstance().socketOutput.write(buffer, 0, readCount);
                            BluetoothLink.getInstance().socketOutput.flush();
                        }
                    }

                    progress += readCount;
                    // 每读满256字节标记下一块开始
                    prevBlocked = (progress % 256) == 0;
                    this.progressBar.setProgress(progress);
                    // The 25 ms pause runs per chunk, so a 10,240-byte file (40 chunks) takes at
                    // least one second.
                    Thread.sleep(25L);
                }

                // 发送结束标记 "@"
                byte[] endMark = "@".getBytes();
                // The end mark uses the same link choice as the data, so a null stream here also
                // drops it silently.
                if (AppConfig.getInstance().useBluetooth) {
                    if (BluetoothLink.getInstance().btOutput != null) {
                        BluetoothLink.getInstance().btOutput.write(endMark, 0, endMark.length);
                        BluetoothLink.getInstance().btOutput.flush();
                    }
                } else if (BluetoothLink.getInstance().socketOutput != null) {
                    BluetoothLink.getInstance().socketOutput.write(endMark, 0, endMark.length);
                    BluetoothLink.getInstance().socketOutput.flush();
                }

                inputStream.close();
                // The dialog is cancelled here after a full send, and by the IOException catch
                // after a failed one; an interruption leaves it open.
                this.progressDialog.cancel();
            } catch (IOException exception) {
                exception.printStackTrace();
                this.progressDialog.cancel();
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            } finally {
                // The stream may already be closed from the normal path, and closing it again
                // quietly covers the exception paths.
                Util.closeQuietly(inputStream);
                // Runs on every path after the connection check, including an interruption, so the
                // activity never keeps a stale worker reference.
                if (this.activity.worker != null) {
                    this.activity.worker.interrupt();
                    this.activity.worker = null;
                }
            }
        }
    }
}
