/*
 * Sends the file at path to the connected device over the Bluetooth or socket output of
 * BluetoothLink, chosen by AppConfig.useBluetooth. It writes chunks of up to 256 bytes, flushing
 * each at once. With encodeEnabled set, a handshake string goes first and every chunk is scrambled
 * in place; a single '@' always closes the transfer. Progress is counted in bytes on progressBar,
 * and the finally block cancels loadingDialog and clears activity.sendThread.
 */
package app.ui.listener;

import app.util.Util;
import app.util.DateUtils;

import app.config.AppConfig;
import app.config.BluetoothLink;
import app.dialog.LoadingDialog;

import com.ixderex.phonecut_t.RectangleActivity;
import com.ixderex.view.RoundProgressBar;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RectangleUploadTask implements Runnable {
    public final RectangleActivity activity;
    public final String path;
    public final RoundProgressBar progressBar;
    public final LoadingDialog loadingDialog;

    public RectangleUploadTask(RectangleActivity activity, String path, RoundProgressBar progressBar, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.path = path;
        this.progressBar = progressBar;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void run() {
        // Without a Bluetooth or Wi-Fi connection the method returns before the try, so neither
        // the dialog cancel nor the sendThread reset in finally runs.
        if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected) return;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The size from available() becomes the progress maximum, so a 5000-byte file ends
            // with the bar at 5000 once every byte read has been written.
            int fileSize = in.available();
            byte[] buffer = new byte[256];
            boolean isNewPacket = true;
            int totalSize = 0;
            int readSize;

            progressBar.setMax(fileSize);
            
            // 握手
            if (AppConfig.getInstance().encodeEnabled) {
                byte[] handshakeBytes = "TID18871034;".getBytes();
                if (AppConfig.getInstance().useBluetooth) {
                    if (BluetoothLink.getInstance().btOutput != null) {
                        BluetoothLink.getInstance().btOutput.write(handshakeBytes, 0, handshakeBytes.length);
                        BluetoothLink.getInstance().btOutput.flush();
                    }
                } else {
                    if (BluetoothLink.getInstance().socketOutput != null) {
                        BluetoothLink.getInstance().socketOutput.write(handshakeBytes, 0, handshakeBytes.length);
                        BluetoothLink.getInstance().socketOutput.flush();
                    }
                }
            }

            // The 256-byte buffer caps each chunk, so a 600-byte file goes out as 256, 256 and 88
            // before read returns -1.
            while ((readSize = in.read(buffer)) > 0) {
                if (AppConfig.getInstance().encodeEnabled) {
                    // isNewPacket tells DateUtils.scrambleBytes whether this chunk starts on a 256-byte boundary.
                    DateUtils.scrambleBytes(buffer, readSize, isNewPacket);
                    if (AppConfig.getInstance().useBluetooth) {
                        // A null stream here just skips this chunk; reading, pacing and progress
                        // carry on as if it had been sent.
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
                } else { // 通用格式传输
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
                // The flag turns false only after a short read mid-file. Totals 256 and 512 keep
                // it true, a 100-byte read giving 612 makes it false, and a later total that is a
                // multiple of 256 restores it.
                isNewPacket = (totalSize % 256 == 0);
                progressBar.setProgress(totalSize);
                // There is a 25 ms pause per chunk, so a 10240-byte file (40 chunks) spends about
                // one second sleeping. An interrupt here skips the end marker.
                Thread.sleep(25);
            }

            // 传输结束
            byte[] endBytes = "@".getBytes();
            // The marker is never scrambled and is sent whether or not encodeEnabled is set.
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
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        } finally {
            Util.closeQuietly(in);
            // Cancelling in finally closes the dialog after success, an IOException or an
            // interrupt alike.
            loadingDialog.cancel();
            // The thread is interrupted and the field set to null, so the activity no longer holds
            // the finished upload thread.
            if (activity.sendThread != null) {
                activity.sendThread.interrupt();
                activity.sendThread = null;
            }
        }
    }
}
