/*
 * Sends the file at path to the connected device in chunks of up to 256 bytes, writing each one to
 * BluetoothLink's btOutput when AppConfig.useBluetooth is set and to its socketOutput otherwise.
 * While the chunks go out, progressBar tracks the running byte total. When AppConfig.encodeEnabled
 * is set, a fixed header is written first and each chunk goes through DateUtils.scrambleBytes
 * before it is written. A single "@" follows the file in both modes. The finally block closes the
 * file, then interrupts and clears activity.sendThread whatever the outcome.
 */
package app.ui.listener;

import app.util.Util;
import app.util.DateUtils;
import app.config.AppConfig;
import app.config.BluetoothLink;
import app.dialog.LoadingDialog;

import com.ixderex.phonecut_t.BangsActivity;
import com.ixderex.view.RoundProgressBar;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BangsSendTask implements Runnable {
    public final BangsActivity activity;
    public final String            path;
    public final RoundProgressBar  progressBar;
    public final LoadingDialog     loadingDialog;

    public BangsSendTask(BangsActivity activity, String path, RoundProgressBar progressBar, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.path = path;
        this.progressBar = progressBar;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void run() {
        // With neither link flag set, the task returns before opening the file, so the progress
        // bar and loading dialog are left untouched.
        if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected) {
            return;
        }
        InputStream input = null;
        try {
            input = new FileInputStream(path);
            // The bytes available when the file is opened become the progress bar maximum, and the
            // running total is set against it after every chunk.
            int     max       = input.available();
            byte[]  temp      = new byte[256];
            int     offset    = 0;
            int     sent      = 0;
            // b is handed to scrambleBytes with each chunk. It starts true and is later recomputed
            // from the running total.
            boolean b         = true;
            progressBar.setMax(max);
            // The header goes out before any file bytes, and only in encoded mode.
            if (AppConfig.getInstance().encodeEnabled) {
                byte[] b2 = "TID18871034;".getBytes();
                // A null output stream is skipped silently. The header is then lost, but the
                // transfer continues.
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
            // The loop ends when read returns -1 at end of file, and would also end on a
            // zero-length read.
            while ((offset = input.read(temp)) > 0) {
                if (AppConfig.getInstance().encodeEnabled) {
                    // Scrambling happens before the write, on the first offset bytes of the same
                    // buffer that is then written.
                    DateUtils.scrambleBytes(temp, offset, b);
                    if (AppConfig.getInstance().useBluetooth) {
                        // As with the header, a null stream drops the chunk, yet sent and the
                        // progress bar still advance below.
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
                // Example: after chunks of 256 and 256 bytes, sent is 512 and b stays true. A
                // final 100-byte read makes sent 612, so b becomes false.
                b = sent % 256 == 0;
                progressBar.setProgress(sent);
                // This is a 25 ms pause per chunk. An interrupt here jumps to the
                // InterruptedException handler, which skips the "@" marker and leaves the dialog
                // open.
                Thread.sleep(25);
            }
            // The end marker is written unscrambled, after the last chunk, whatever encodeEnabled
            // is.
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
            // The dialog is cancelled only after the marker has been written.
            loadingDialog.cancel();
        } catch (IOException e) {
            e.printStackTrace();
            // A read or write failure also cancels the dialog, so the user is not left waiting.
            loadingDialog.cancel();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // closeQuietly runs on every path, including the early failure where the stream was
            // never opened.
            Util.closeQuietly(input);
            // Clearing the field after the interrupt lets the activity see that no transfer thread
            // is active.
            if (activity.sendThread != null) {
                activity.sendThread.interrupt();
                activity.sendThread = null;
            }
        }
    }
}
