/*
 * Streams a cutting file from disk to the cutter over either the Bluetooth output or the socket
 * output of BluetoothLink, chosen by AppConfig.useBluetooth at every write. With encoding enabled,
 * it first sends a fixed header and scrambles each chunk before sending it. In both modes it sends
 * 256-byte chunks 25 ms apart, updates the progress bar with the running byte count, and ends with
 * an '@' marker. It then closes the loading dialog and clears the activity's thread reference.
 */
package app.ui.listener;

import app.util.Util;
import app.util.DateUtils;
import app.config.BluetoothLink;

import com.ixderex.phonecut_t.TearingFoilCuttingActivity;
import com.ixderex.view.RoundProgressBar;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.config.AppConfig;
import app.dialog.LoadingDialog;

public class TearingFoilSendTask implements Runnable {

    public final TearingFoilCuttingActivity activity;
    public final String filePath;
    public final RoundProgressBar progressBar;
    public final LoadingDialog loadingDialog;

    public TearingFoilSendTask(TearingFoilCuttingActivity activity,
                        String filePath, RoundProgressBar progressBar,
                        LoadingDialog loadingDialog) {
        this.activity = activity;
        this.filePath = filePath;
        this.progressBar = progressBar;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void run() {
        // This return comes before the try, so with no link the dialog stays open and
        // activity.thread is not cleared.
        if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected) {
            return;
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            // The byte count from available() becomes the progress maximum.
            int len = inputStream.available();


            // 缓冲字节数组
            byte[] buffer = new byte[256];
            int index;
            int collect = 0;
            boolean flag = true;

            progressBar.setMax(len);

            if (AppConfig.getInstance().encodeEnabled){
                byte[] bytesSend = "TID18871034;".getBytes();
                // When the chosen output is null, the bytes are skipped without an error; the same
                // holds for every write below.
                if (AppConfig.getInstance().useBluetooth) {
                    if (BluetoothLink.getInstance().btOutput != null) {
                        BluetoothLink.getInstance().btOutput.write(bytesSend, 0, bytesSend.length);
                        BluetoothLink.getInstance().btOutput.flush();
                    }
                } else {
                    if (BluetoothLink.getInstance().socketOutput != null) {
                        BluetoothLink.getInstance().socketOutput.write(bytesSend, 0, bytesSend.length);
                        BluetoothLink.getInstance().socketOutput.flush();
                    }
                }
            }
            // Only the first index bytes of buffer are sent, because the last read can be shorter
            // than 256.
            while ((index = inputStream.read(buffer)) > 0) {
                if(AppConfig.getInstance().encodeEnabled) {
                    // 加密
                    DateUtils.scrambleBytes(buffer, index, flag);

                    if (AppConfig.getInstance().useBluetooth) {
                        if (BluetoothLink.getInstance().btOutput != null) {
                            BluetoothLink.getInstance().btOutput.write(buffer, 0, index);
                            BluetoothLink.getInstance().btOutput.flush();
                        }
                    } else {
                        if (BluetoothLink.getInstance().socketOutput != null) {
                            BluetoothLink.getInstance().socketOutput.write(buffer, 0, index);
                            BluetoothLink.getInstance().socketOutput.flush();
                        }
                    }

                }else {
                    if (AppConfig.getInstance().useBluetooth) {
                        if (BluetoothLink.getInstance().btOutput != null) {
                            BluetoothLink.getInstance().btOutput.write(buffer, 0, index);
                            BluetoothLink.getInstance().btOutput.flush();
                        }
                    } else {
                        if (BluetoothLink.getInstance().socketOutput != null) {
                            BluetoothLink.getInstance().socketOutput.write(buffer, 0, index);
                            BluetoothLink.getInstance().socketOutput.flush();
                        }
                    }
                }

                    collect += index;
                    // Reads of 256, 256 and 100 bytes give collect values of 256, 512 and 612, so
                    // flag is true, true and then false for the next chunk; flag starts true for
                    // the first chunk.
                    flag = (collect % 256 == 0);

                progressBar.setProgress(collect);
                // An interrupt during this sleep ends the send through the InterruptedException
                // catch, before the end marker is written.
                Thread.sleep(25);
            }
            // The end marker is sent after the last chunk, on the same output the loop used.
            byte[] bytesSend = "@".getBytes();

            if (AppConfig.getInstance().useBluetooth) {
                if (BluetoothLink.getInstance().btOutput != null) {
                    BluetoothLink.getInstance().btOutput.write(bytesSend, 0, bytesSend.length);
                    BluetoothLink.getInstance().btOutput.flush();
                }
            } else {
                if (BluetoothLink.getInstance().socketOutput != null) {
                    BluetoothLink.getInstance().socketOutput.write(bytesSend, 0, bytesSend.length);
                    BluetoothLink.getInstance().socketOutput.flush();
                }
            }
            inputStream.close();
            // The dialog is dismissed on the success path and after an IOException. After an
            // interrupt it stays open.
            loadingDialog.cancel();

        } catch (IOException ioe) {
            ioe.printStackTrace();
            loadingDialog.cancel();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }finally {
            // The stream is closed again here for the paths where an exception skipped the close
            // above.
            Util.closeQuietly(inputStream);
            // 任务结束后，停止并清空发送线程
            if (activity.thread != null) {
                activity.thread.interrupt();
                activity.thread = null;
            }
        }
    }
}
