/*
 * Uploads a file for the scale settings screen over the active link, using the BluetoothLink
 * btOutput stream when bleMode is set and its socketOutput stream otherwise. It sends chunks of up
 * to 256 bytes and advances a round progress bar by each chunk's length. Encrypt mode adds a fixed
 * header string first and passes every chunk through DateUtils.scrambleBytes. A plain "@" always
 * closes the stream of data. A complete send cancels the loading dialog, and leaving the try
 * interrupts and clears the activity's sendThread.
 */
package app.ui.listener;

import app.util.Util;
import app.config.AppConfig;
import app.config.BluetoothLink;
import app.dialog.LoadingDialog;
import app.util.DateUtils;

import com.ixderex.phonecut_t.ScaleSetActivity;
import com.ixderex.view.RoundProgressBar;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ScaleFileUploadTask implements Runnable {
    public final ScaleSetActivity activity;
    public final RoundProgressBar progressBar;
    public final String filePath;
    public final LoadingDialog loadingDialog;

    public ScaleFileUploadTask(ScaleSetActivity activity, String filePath, RoundProgressBar progressBar, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.filePath = filePath;
        this.progressBar = progressBar;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void run() {
        // Being before the try, this early return skips the finally, so sendThread and the dialog
        // are left as they were when no link is up.
        if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected) {
            return;
        }

        InputStream fileStream = null;
        try {
            fileStream = new FileInputStream(this.filePath);
            int max = fileStream.available();
            byte[] buffer = new byte[256];
            boolean skipOdd = true;
            this.progressBar.setMax(max);
            byte[] bytes;
            // The header goes on the stream the data will use; a null stream is skipped silently
            // here and in every write below, while progress still advances.
            if (AppConfig.getInstance().encodeEnabled) {
                if (AppConfig.getInstance().useBluetooth) {
                    if (BluetoothLink.getInstance().btOutput != null) {
                        bytes = "TID18871034;".getBytes();
                        BluetoothLink.getInstance().btOutput.write(bytes, 0, bytes.length);
                        BluetoothLink.getInstance().btOutput.flush();
                    }
                } else if (BluetoothLink.getInstance().socketOutput != null) {
                    bytes = "TID18871034;".getBytes();
                    BluetoothLink.getInstance().socketOutput.write(bytes, 0, bytes.length);
                    BluetoothLink.getInstance().socketOutput.flush();
                }
            }

            int total = 0;
            int length;
            // Short reads are normal, so only the first length bytes are handled each time. A
            // return of -1 at end of file ends the loop.
            while ((length = fileStream.read(buffer)) > 0) {
                if (AppConfig.getInstance().encodeEnabled) {
                    DateUtils.scrambleBytes(buffer, length, skipOdd);
                    if (AppConfig.getInstance().useBluetooth) {
                        if (BluetoothLink.getInstance().btOutput != null) {
                            BluetoothLink.getInstance().btOutput.write(buffer, 0, length);
                            BluetoothLink.getInstance().btOutput.flush();
                        }
                    } else if (BluetoothLink.getInstance().socketOutput != null) {
                        BluetoothLink.getInstance().socketOutput.write(buffer, 0, length);
                        BluetoothLink.getInstance().socketOutput.flush();
                    }
                } else if (AppConfig.getInstance().useBluetooth) {
                    if (BluetoothLink.getInstance().btOutput != null) {
                        BluetoothLink.getInstance().btOutput.write(buffer, 0, length);
                        BluetoothLink.getInstance().btOutput.flush();
                    }
                } else if (BluetoothLink.getInstance().socketOutput != null) {
                    BluetoothLink.getInstance().socketOutput.write(buffer, 0, length);
                    BluetoothLink.getInstance().socketOutput.flush();
                }

                total += length;
                // Set from the running total. For example, two full chunks make 512 and give true,
                // while a 100-byte read bringing it to 612 gives false for the next scramble.
                skipOdd = total % 256 == 0;
                this.progressBar.setProgress(total);
                // Each chunk waits 25 ms, so 1024 bytes take at least 100 ms. An interrupt during
                // the wait goes to the InterruptedException handler without sending "@".
                Thread.sleep(25L);
            }

            // marks the end of the file
            bytes = "@".getBytes();
            if (AppConfig.getInstance().useBluetooth) {
                if (BluetoothLink.getInstance().btOutput != null) {
                    BluetoothLink.getInstance().btOutput.write(bytes, 0, bytes.length);
                    BluetoothLink.getInstance().btOutput.flush();
                }
            } else if (BluetoothLink.getInstance().socketOutput != null) {
                BluetoothLink.getInstance().socketOutput.write(bytes, 0, bytes.length);
                BluetoothLink.getInstance().socketOutput.flush();
            }

            fileStream.close();
            // Only a send with no exception gets here; an interruption leaves the dialog open.
            this.loadingDialog.cancel();
        } catch (IOException ex) {
            ex.printStackTrace();
            this.loadingDialog.cancel();
        } catch (InterruptedException ex1) {
            ex1.printStackTrace();
        } finally {
            Util.closeQuietly(fileStream);
            Thread thisThread = this.activity.sendThread;
            if (thisThread != null) {
                this.activity.sendThread.interrupt();
                this.activity.sendThread = null;
            }
        }

    }
}
