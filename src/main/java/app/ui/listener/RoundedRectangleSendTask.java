/*
 * Streams a file for RoundedRectangleActivity to the connected device and updates a
 * RoundProgressBar as it goes. BluetoothLink supplies the output: btOutput when useBluetooth is
 * set, socketOutput otherwise. With encodeEnabled, a fixed header goes out first and each chunk is
 * passed through DateUtils.scrambleBytes. The file is read in 256-byte chunks with a 25 ms pause
 * after each, then a single "@" ends the transfer. Once a link is up, each exit path interrupts
 * and clears the activity's workerThread if it is set.
 */
package app.ui.listener;

import app.util.Util;
import app.config.AppConfig;
import app.config.BluetoothLink;
import app.dialog.LoadingDialog;
import app.util.DateUtils;

import com.ixderex.phonecut_t.RoundedRectangleActivity;
import com.ixderex.view.RoundProgressBar;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RoundedRectangleSendTask implements Runnable {
    public final RoundedRectangleActivity activity;
    public final String filePath;
    public final RoundProgressBar progressBar;
    public final LoadingDialog loadingDialog;

    public RoundedRectangleSendTask(RoundedRectangleActivity activity, String filePath, RoundProgressBar progressBar, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.filePath = filePath;
        this.progressBar = progressBar;
        this.loadingDialog = loadingDialog;
    }

    @Override // java.lang.Runnable
    public void run() {
        // With neither link up, run returns at once: nothing is sent, the dialog stays open and
        // workerThread is left as it is.
        if (AppConfig.getInstance().wifiConnected || AppConfig.getInstance().bleConnected) {
            try {
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(this.filePath);
                    // For a local file, available() normally returns its byte length, which
                    // becomes the progress maximum.
                    int numberOfBytes = inputStream.available();
                    byte[] buffer = new byte[256];
                    this.progressBar.setMax(numberOfBytes);
                    int totalBytesWritten = 0;
                    if (AppConfig.getInstance().encodeEnabled) {
                        byte[] headerData = "TID18871034;".getBytes();
                        // If the chosen stream is null the write is skipped, yet the loop below
                        // still reads the file and advances progress.
                        if (AppConfig.getInstance().useBluetooth) {
                            if (BluetoothLink.getInstance().btOutput != null) {
                                BluetoothLink.getInstance().btOutput.write(headerData, 0, headerData.length);
                                BluetoothLink.getInstance().btOutput.flush();
                            }
                        } else if (BluetoothLink.getInstance().socketOutput != null) {
                            BluetoothLink.getInstance().socketOutput.write(headerData, 0, headerData.length);
                            BluetoothLink.getInstance().socketOutput.flush();
                        }
                    }
                    // Starts true because zero bytes sent is a multiple of 256.
                    boolean blockAligned = true;
                    while (true) {
                        int bytesRead = inputStream.read(buffer);
                        // read returns -1 at end of file; a zero-length read is also treated as
                        // the end.
                        if (bytesRead <= 0) {
                            break;
                        }
                        if (AppConfig.getInstance().encodeEnabled) {
                            // with the header sent, each chunk is encoded before it goes out
                            DateUtils.scrambleBytes(buffer, bytesRead, blockAligned);
                            if (AppConfig.getInstance().useBluetooth) {
                                if (BluetoothLink.getInstance().btOutput != null) {
                                    BluetoothLink.getInstance().btOutput.write(buffer, 0, bytesRead);
                                    BluetoothLink.getInstance().btOutput.flush();
                                }
                            } else if (BluetoothLink.getInstance().socketOutput != null) {
                                BluetoothLink.getInstance().socketOutput.write(buffer, 0, bytesRead);
                                BluetoothLink.getInstance().socketOutput.flush();
                            }
                        } else if (AppConfig.getInstance().useBluetooth) {
                            if (BluetoothLink.getInstance().btOutput != null) {
                                BluetoothLink.getInstance().btOutput.write(buffer, 0, bytesRead);
                                BluetoothLink.getInstance().btOutput.flush();
                            }
                        } else if (BluetoothLink.getInstance().socketOutput != null) {
                            BluetoothLink.getInstance().socketOutput.write(buffer, 0, bytesRead);
                            BluetoothLink.getInstance().socketOutput.flush();
                        }
                        // Counts bytes read, even when the stream was null and nothing went out.
                        // For a 700-byte file the reads are 256, 256 and 188, and the flag before
                        // each is true, true and true.
                        totalBytesWritten += bytesRead;
                        // True only when the bytes sent so far are a multiple of 256. For example,
                        // after 512 bytes it is true and after 300 it is false. The flag is passed
                        // to DateUtils.scrambleBytes for the next chunk.
                        blockAligned = (totalBytesWritten % 256) == 0;
                        this.progressBar.setProgress(totalBytesWritten);
                        // Paces the transfer: a 10240-byte file of 40 chunks adds about one
                        // second. An interrupt during the sleep ends the loop through
                        // InterruptedException.
                        Thread.sleep(25L);
                    }
                    // The end marker is sent unencoded, even with encoding on.
                    byte[] endData = "@".getBytes();
                    if (AppConfig.getInstance().useBluetooth) {
                        if (BluetoothLink.getInstance().btOutput != null) {
                            BluetoothLink.getInstance().btOutput.write(endData, 0, endData.length);
                            BluetoothLink.getInstance().btOutput.flush();
                        }
                    } else if (BluetoothLink.getInstance().socketOutput != null) {
                        BluetoothLink.getInstance().socketOutput.write(endData, 0, endData.length);
                        BluetoothLink.getInstance().socketOutput.flush();
                    }
                    // The finally block closes the stream again; closing a FileInputStream twice
                    // has no effect.
                    inputStream.close();
                    // The loading dialog is cancelled on this normal path and after an
                    // IOException. After an interrupt it stays open.
                    this.loadingDialog.cancel();
                    Thread thread = this.activity.workerThread;
                    if (thread != null) {
                        thread.interrupt();
                        this.activity.workerThread = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    this.loadingDialog.cancel();
                    Thread thread2 = this.activity.workerThread;
                    if (thread2 != null) {
                        thread2.interrupt();
                        this.activity.workerThread = null;
                    }
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                    Thread thread3 = this.activity.workerThread;
                    // With no worker thread recorded, the method returns at once; finally still
                    // closes the file.
                    if (thread3 == null) {
                        return;
                    }
                    thread3.interrupt();
                    this.activity.workerThread = null;
                } finally {
                    Util.closeQuietly(inputStream);
                }
            } catch (Throwable th) {
                // Handles anything the inner catches did not, such as runtime exceptions:
                // workerThread is cleared and the error is rethrown so the thread still ends with
                // it.
                Thread thread4 = this.activity.workerThread;
                if (thread4 != null) {
                    thread4.interrupt();
                    this.activity.workerThread = null;
                }
                throw th;
            }
        }
    }
}
