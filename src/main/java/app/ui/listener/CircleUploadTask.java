/*
 * Uploads a file to the connected device in chunks of up to 256 bytes, advancing progressBar by
 * bytes sent. Each chunk goes to the Bluetooth or socket output of BluetoothLink, chosen by
 * AppConfig.useBluetooth. With encodeEnabled, a fixed handshake string goes out first and each
 * chunk passes through DateUtils.scrambleBytes before writing. Either way, a single '@' ends the
 * stream, and finally the activity's sendThread is interrupted and cleared.
 */
package app.ui.listener;

import app.util.Util;
import app.util.DateUtils;

import app.config.AppConfig;
import app.config.BluetoothLink;
import app.dialog.LoadingDialog;

import com.ixderex.phonecut_t.CircleActivity;
import com.ixderex.view.RoundProgressBar;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CircleUploadTask implements Runnable {
    public final CircleActivity activity;
    public final String path;
    public final RoundProgressBar progressBar;
    public final LoadingDialog loadingDialog;

    public CircleUploadTask(CircleActivity activity, String path, RoundProgressBar progressBar, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.path = path;
        this.progressBar = progressBar;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void run() {
        // Returns before the try when neither bleConnected nor wifiConnected is set, so the
        // finally block does not run and sendThread is left as it is.
        if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected) return;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // available() on a just-opened FileInputStream serves as the total, so a 1000-byte
            // file sets the progress maximum to 1000.
            int fileSize = in.available();
            byte[] buffer = new byte[256];
            int totalSize = 0;
            boolean isNewPacket = true;
            
            progressBar.setMax(fileSize);

            if (AppConfig.getInstance().encodeEnabled) {
                byte[] initBytes = "TID18871034;".getBytes();
                if (AppConfig.getInstance().useBluetooth) {
                    // A null output stream is skipped without error, here and for every chunk, so
                    // the loop still reads the whole file and moves the bar.
                    if (BluetoothLink.getInstance().btOutput != null) {
                        BluetoothLink.getInstance().btOutput.write(initBytes, 0, initBytes.length);
                        BluetoothLink.getInstance().btOutput.flush();
                    }
                } else {
                    if (BluetoothLink.getInstance().socketOutput != null) {
                        BluetoothLink.getInstance().socketOutput.write(initBytes, 0, initBytes.length);
                        BluetoothLink.getInstance().socketOutput.flush();
                    }
                }
            }

            while (true) {
                int readSize = in.read(buffer);
                // read returns -1 at end of file, which ends the loop.
                if (readSize <= 0) break;

                if (AppConfig.getInstance().encodeEnabled) {
                    // DateUtils.scrambleBytes receives the valid length and whether the chunk begins a fresh
                    // 256-byte block.
                    DateUtils.scrambleBytes(buffer, readSize, isNewPacket);
                    if (AppConfig.getInstance().useBluetooth) {
                        if (BluetoothLink.getInstance().btOutput != null) {
                            BluetoothLink.getInstance().btOutput.write(buffer, 0, readSize);
                            BluetoothLink.getInstance().btOutput.flush();
                        }
                    } else {
                        if (BluetoothLink.getInstance().socketOutput != null) {
                            BluetoothLink.getInstance().socketOutput.write(buffer, 0, readSize);
                            BluetoothLink.getInstance().socketOutput.flush();
                        }
                    }
                } else {  //普通格式
                    if (AppConfig.getInstance().useBluetooth) {
                        if (BluetoothLink.getInstance().btOutput != null) {
                            BluetoothLink.getInstance().btOutput.write(buffer, 0, readSize);
                            BluetoothLink.getInstance().btOutput.flush();
                        }
                    } else {
                        if (BluetoothLink.getInstance().socketOutput != null) {
                            BluetoothLink.getInstance().socketOutput.write(buffer, 0, readSize);
                            BluetoothLink.getInstance().socketOutput.flush();
                        }
                    }
                }
                totalSize += readSize;
                // Example: totals 256 and 512 keep the flag true. A 100-byte read bringing the
                // total to 612 flags the next chunk false, and a following 156-byte read reaching
                // 768 sets it true again.
                isNewPacket = (totalSize % 256 == 0);
                progressBar.setProgress(totalSize);
                // An interrupt during this 25 ms pause jumps to the InterruptedException branch,
                // which only logs, so the '@' marker is not sent.
                Thread.sleep(25);
            }

            // The marker is written unscrambled even when encodeEnabled is set.
            byte[] endBytes = "@".getBytes();
            if (AppConfig.getInstance().useBluetooth) {
                if (BluetoothLink.getInstance().btOutput != null) {
                    BluetoothLink.getInstance().btOutput.write(endBytes, 0, endBytes.length);
                    BluetoothLink.getInstance().btOutput.flush();
                }
            } else {
                if (BluetoothLink.getInstance().socketOutput != null) {
                    BluetoothLink.getInstance().socketOutput.write(endBytes, 0, endBytes.length);
                    BluetoothLink.getInstance().socketOutput.flush();
                }
            }
            in.close();
            // The dialog is cancelled here on success and in the IOException branch on failure.
            loadingDialog.cancel();
        } catch (IOException e) {
            e.printStackTrace();
            loadingDialog.cancel();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        } finally {
            Util.closeQuietly(in);
            // Runs on every exit past the connection check, so activity.sendThread reads null once
            // the upload ends, whether it succeeded or failed.
            if (activity.sendThread != null) {
                activity.sendThread.interrupt();
                activity.sendThread = null;
            }
        }
    }
}
