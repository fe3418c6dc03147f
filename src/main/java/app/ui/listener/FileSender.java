/*
 * Sends a file over the active link, using the BluetoothLink btOutput stream when bleMode is set
 * and its socketOutput stream otherwise, in chunks of at most 256 bytes while a round progress bar
 * follows the byte count. In encrypt mode a fixed header string goes first and each chunk is run
 * through DateUtils.scrambleBytes before it is written. An unscrambled "@" always ends the
 * transfer. The loading dialog is cancelled after a full send, and the activity's sendThread is
 * interrupted and cleared once the try finishes.
 */
package app.ui.listener;

import app.util.Util;
import app.config.AppConfig;
import app.config.BluetoothLink;
import app.dialog.LoadingDialog;
import app.util.DateUtils;

import com.ixderex.phonecut_t.MoveBackFilmActivity;
import com.ixderex.view.RoundProgressBar;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileSender implements Runnable {
    public final MoveBackFilmActivity activity;
    public final String filePath;
    public final RoundProgressBar progressBar;
    public final LoadingDialog loadingDialog;

    public FileSender(MoveBackFilmActivity activity, String filePath, RoundProgressBar progressBar, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.filePath = filePath;
        this.progressBar = progressBar;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void run() {
        // This return sits outside the try, so with no link up nothing is sent and the finally
        // block never touches sendThread.
        if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected) {
            return;
        }

        InputStream fileStream = null;
        try {
            fileStream = new FileInputStream(this.filePath);
            // available() on the freshly opened file serves as the total size, which matches the
            // sum of the chunk lengths the loop adds to the progress.
            int max = fileStream.available();
            byte[] buffer = new byte[256];
            boolean skipOdd = true;
            this.progressBar.setMax(max);
            byte[] bytes;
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
            // A read can fill less than the whole buffer, so only length bytes go out. The loop
            // stops when read returns -1 at end of file.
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
                // True only for totals that are multiples of 256. Full chunks reaching 512 give
                // true, but a 100-byte read taking the total to 612 gives false for the next
                // chunk.
                skipOdd = total % 256 == 0;
                this.progressBar.setProgress(total);
                // At 25 ms per chunk, a 2560-byte file needs ten pauses, about 250 ms. An
                // interrupt here jumps to the InterruptedException handler and skips the
                // terminator.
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
            // Reached only after every write succeeded; an interruption leaves the dialog showing.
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
