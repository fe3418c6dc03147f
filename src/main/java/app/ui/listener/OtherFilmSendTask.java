/*
 * Sends the file at path in chunks of up to 256 bytes, to BluetoothLink's btOutput when
 * useBluetooth is set or to socketOutput otherwise, moving progressBar along with the bytes sent.
 * In encoded mode a fixed header precedes the data and each chunk is passed through
 * DateUtils.scrambleBytes. An "@" marker ends the stream in either mode. On every exit the file is
 * closed, and activity.sendThread is interrupted and set to null.
 */
package app.ui.listener;

import app.util.Util;
import app.util.DateUtils;
import app.config.AppConfig;
import app.config.BluetoothLink;
import app.dialog.LoadingDialog;

import com.ixderex.phonecut_t.OtherFilmCuttingActivity;
import com.ixderex.view.RoundProgressBar;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class OtherFilmSendTask implements Runnable {
    public final OtherFilmCuttingActivity activity;
    public final String path;
    public final RoundProgressBar progressBar;
    public final LoadingDialog loadingDialog;

    public OtherFilmSendTask(OtherFilmCuttingActivity activity, String path, RoundProgressBar progressBar, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.path = path;
        this.progressBar = progressBar;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void run() {
        // With neither link connected, nothing is opened or changed, including the dialog.
        if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected) {
            return;
        }

        InputStream input = null;
        try {
            input = new FileInputStream(path);
            // The available byte count at open is the progress maximum that sent is measured
            // against.
            int max = input.available();
            // Each read fills at most this buffer, so each write carries at most 256 bytes.
            byte[] temp = new byte[256];
            int offset = 0;
            int sent = 0;
            // b starts true for the first chunk and afterwards tracks whether the total sent is a
            // multiple of 256.
            boolean b = true;
            progressBar.setMax(max);
            // The header is written only when encoding is on, and always before the first chunk.
            if (AppConfig.getInstance().encodeEnabled) {
                byte[] b2 = "TID18871034;".getBytes();
                // A null stream for the chosen link is skipped without error, and the transfer
                // carries on.
                if (AppConfig.getInstance().useBluetooth) {
                    if (BluetoothLink.getInstance().btOutput != null) {
                        BluetoothLink.getInstance().btOutput.write(b2, 0, b2.length);
                        BluetoothLink.getInstance().btOutput.flush();
                    }
                } else {
                    if (BluetoothLink.getInstance().socketOutput != null) {
                        BluetoothLink.getInstance().socketOutput.write(b2, 0, b2.length);
                        BluetoothLink.getInstance().socketOutput.flush();
                    }
                }
            }
            // read returns -1 at end of file, which stops the loop; a zero-length read would stop
            // it too.
            while ((offset = input.read(temp)) > 0) {
                if (AppConfig.getInstance().encodeEnabled) {
                    // The chunk length and flag are passed along with the buffer, and the same
                    // buffer is written next.
                    DateUtils.scrambleBytes(temp, offset, b);
                    if (AppConfig.getInstance().useBluetooth) {
                        if (BluetoothLink.getInstance().btOutput != null) {
                            BluetoothLink.getInstance().btOutput.write(temp, 0, offset);
                            BluetoothLink.getInstance().btOutput.flush();
                        }
                    } else {
                        // If socketOutput is null, this chunk is dropped, but the counters below
                        // still advance.
                        if (BluetoothLink.getInstance().socketOutput != null) {
                            BluetoothLink.getInstance().socketOutput.write(temp, 0, offset);
                            BluetoothLink.getInstance().socketOutput.flush();
                        }

                    }
                } else {
                    if (AppConfig.getInstance().useBluetooth) {
                        if (BluetoothLink.getInstance().btOutput != null) {
                            BluetoothLink.getInstance().btOutput.write(temp, 0, offset);
                            BluetoothLink.getInstance().btOutput.flush();
                        }
                    } else {
                        if (BluetoothLink.getInstance().socketOutput != null) {
                            BluetoothLink.getInstance().socketOutput.write(temp, 0, offset);
                            BluetoothLink.getInstance().socketOutput.flush();
                        }
                    }
                }
                sent += offset;
                // Example: chunks of 256, 256 and 50 give totals 256, 512 and 562, so b goes true,
                // true, then false.
                b = sent % 256 == 0;
                progressBar.setProgress(sent);
                // A 25 ms gap separates chunks. Interruption lands in the InterruptedException
                // handler without sending "@" or cancelling the dialog.
                Thread.sleep(25);
            }
            // The marker is sent as plain bytes, never scrambled.
            byte[] b2 = "@".getBytes();
            if (AppConfig.getInstance().useBluetooth) {
                if (BluetoothLink.getInstance().btOutput != null) {
                    BluetoothLink.getInstance().btOutput.write(b2, 0, b2.length);
                    BluetoothLink.getInstance().btOutput.flush();
                }
            } else {
                if (BluetoothLink.getInstance().socketOutput != null) {
                    BluetoothLink.getInstance().socketOutput.write(b2, 0, b2.length);
                    BluetoothLink.getInstance().socketOutput.flush();
                }
            }
            input.close();
            // The dialog closes only after the marker has been sent.
            loadingDialog.cancel();
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure still dismisses the dialog.
            loadingDialog.cancel();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // closeQuietly covers the paths where input was never opened or closing failed.
            Util.closeQuietly(input);
            // Resetting the reference tells the activity that no send is in progress.
            if (activity.sendThread != null) {
                activity.sendThread.interrupt();
                activity.sendThread = null;
            }
        }
    }
}
