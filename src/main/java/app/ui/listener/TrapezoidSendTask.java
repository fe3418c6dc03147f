/*
 * Streams a file to the connected device and reports progress on a round progress bar. run first
 * requires either the Bluetooth or the Wi-Fi flag in AppConfig. It then reads the file in 256-byte
 * chunks and writes each one to BluetoothLink.btOutput or BluetoothLink.socketOutput, chosen by
 * AppConfig.useBluetooth, sleeping 25 ms after each chunk. When AppConfig.encodeEnabled is set,
 * it sends a fixed header before the data and passes each chunk through DateUtils.scrambleBytes.
 * It ends with an "@" end marker and cancels the loading dialog. The finally block interrupts and
 * clears activity.sendThread, so the activity sees the send as over whether it succeeded or not.
 */
package app.ui.listener;

import app.util.Util;
import app.config.BluetoothLink;
import app.config.AppConfig;
import app.dialog.LoadingDialog;
import app.util.DateUtils;

import com.ixderex.phonecut_t.TrapezoidActivity;
import com.ixderex.view.RoundProgressBar;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TrapezoidSendTask implements Runnable {

    /**
     * Owner whose sendThread field is interrupted and cleared when the transfer ends.
     */
    public final TrapezoidActivity activity;
    /**
     * Filesystem path of the file to send.
     */
    public final String path;
    /**
     * Its maximum is set to the file size and its progress to the bytes sent so far.
     */
    public final RoundProgressBar progressBar;
    /**
     * Cancelled only after the end marker has been written without an exception.
     */
    public final LoadingDialog dialog;

    public TrapezoidSendTask(TrapezoidActivity activity, String path, RoundProgressBar progressBar,
                         LoadingDialog dialog) {
        this.activity = activity;
        this.path = path;
        this.progressBar = progressBar;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (AppConfig.getInstance() == null) {
            throw null;
        }
        // The device counts as reachable if either link flag is set. If neither is set, run
        // returns at once: no file is opened, the dialog stays, and sendThread is not cleared.
        boolean connected = AppConfig.bleConnected;
        if (!connected) {
            if (AppConfig.getInstance() == null) {
                throw null;
            }
            connected = AppConfig.wifiConnected;
        }
        if (connected) {
            byte[] buffer;
            int length;
            InputStream is = null;

            try {
                is = new FileInputStream(path);
                // The 256-byte chunk size also drives the getCount flag computed after each write.
                buffer = new byte[256];
                // For a plain file, available() gives the remaining byte count, which at this
                // point is the whole file length and serves as the progress maximum.
                int size = is.available();
                progressBar.setMax(size);
                // Starts true, so the first chunk is always scrambled with the flag set.
                boolean getCount = true;

                if (AppConfig.getInstance() == null) {
                    throw null;
                }
                // The header is sent once, before any file data, over the same link the data will
                // use.
                if (AppConfig.encodeEnabled) {
                    byte[] bytes = "TID18871034;".getBytes();

                    if (AppConfig.getInstance() == null) {
                        throw null;
                    }
                    if (AppConfig.useBluetooth) {
                        if (BluetoothLink.getInstance() == null) {
                            throw null;
                        }
                        // When the chosen output stream is null, the write is skipped without
                        // error and the loop still advances the progress bar.
                        if (BluetoothLink.btOutput != null) {
                            if (BluetoothLink.getInstance() == null) {
                                throw null;
                            }
                            BluetoothLink.btOutput.write(bytes, 0, bytes.length);
                            if (BluetoothLink.getInstance() == null) {
                                throw null;
                            }
                            BluetoothLink.btOutput.flush();
                        }
                    } else {
                        if (BluetoothLink.getInstance() == null) {
                            throw null;
                        }
                        if (BluetoothLink.socketOutput != null) {
                            if (BluetoothLink.getInstance() == null) {
                                throw null;
                            }
                            BluetoothLink.socketOutput.write(bytes, 0, bytes.length);
                            if (BluetoothLink.getInstance() == null) {
                                throw null;
                            }
                            BluetoothLink.socketOutput.flush();
                        }
                    }
                }

                int count = 0;
                // read returns -1 at end of file, which ends the loop; length is the number of
                // valid bytes in buffer for this pass.
                while ((length = is.read(buffer)) > 0) {

                    if (AppConfig.getInstance() == null) {
                        throw null;
                    }
                    //进行加密
                    if (AppConfig.encodeEnabled) {
                        // The buffer, its valid length and the flag are handed to
                        // DateUtils.scrambleBytes; the next write sends only the first length
                        // bytes of buffer.
                        DateUtils.scrambleBytes(buffer, length, getCount);

                        if (AppConfig.getInstance() == null) {
                            throw null;
                        }
                        if (AppConfig.useBluetooth) {
                            if (BluetoothLink.getInstance() == null) {
                                throw null;
                            }
                            if (BluetoothLink.btOutput != null) {
                                if (BluetoothLink.getInstance() == null) {
                                    throw null;
                                }
                                // Writing exactly length bytes keeps a short last chunk from
                                // sending leftover bytes from the previous read.
                                BluetoothLink.btOutput.write(buffer, 0, length);
                                if (BluetoothLink.getInstance() == null) {
                                    throw null;
                                }
                                BluetoothLink.btOutput.flush();
                            }
                        } else {
                            if (BluetoothLink.getInstance() == null) {
                                throw null;
                            }
                            if (BluetoothLink.socketOutput != null) {
                                if (BluetoothLink.getInstance() == null) {
                                    throw null;
                                }
                                BluetoothLink.socketOutput.write(buffer, 0, length);
                                if (BluetoothLink.getInstance() == null) {
                                    throw null;
                                }
                                BluetoothLink.socketOutput.flush();
                            }
                        }
                    } else {
                        if (AppConfig.getInstance() == null) {
                            throw null;
                        }
                        if (AppConfig.useBluetooth) {
                            if (BluetoothLink.getInstance() == null) {
                                throw null;
                            }
                            if (BluetoothLink.btOutput != null) {
                                if (BluetoothLink.getInstance() == null) {
                                    throw null;
                                }
                                BluetoothLink.btOutput.write(buffer, 0, length);
                                if (BluetoothLink.getInstance() == null) {
                                    throw null;
                                }
                                BluetoothLink.btOutput.flush();
                            }
                        } else {
                            if (BluetoothLink.getInstance() == null) {
                                throw null;
                            }
                            if (BluetoothLink.socketOutput != null) {
                                if (BluetoothLink.getInstance() == null) {
                                    throw null;
                                }
                                BluetoothLink.socketOutput.write(buffer, 0, length);
                                if (BluetoothLink.getInstance() == null) {
                                    throw null;
                                }
                                BluetoothLink.socketOutput.flush();
                            }
                        }
                    }

                    // count is the running total of bytes written and feeds both the flag and the
                    // progress bar.
                    count += length;
                    // The flag is true whenever the total so far is a multiple of 256. Example: a
                    // 600-byte file read as 256, 256 and 88 gives totals 256, 512 and 600, so the
                    // second and third chunks get true. If a read came back short mid-file, say
                    // 100 bytes, the total would become 356 and the next chunk would get false.
                    getCount = count % 256 == 0;

                    progressBar.setProgress(count);
                    // The pause paces the link. A 10240-byte file is 40 chunks, which adds about 1
                    // s of sleeping.
                    Thread.sleep(25);
                }

                //结束符
                byte[] bytes = "@".getBytes();

                if (AppConfig.getInstance() == null) {
                    throw null;
                }
                // The "@" end marker is sent unscrambled, even when encryption is on, over the
                // same link choice as the data.
                if (AppConfig.useBluetooth) {
                    if (BluetoothLink.getInstance() == null) {
                        throw null;
                    }
                    if (BluetoothLink.btOutput != null) {
                        if (BluetoothLink.getInstance() == null) {
                            throw null;
                        }
                        BluetoothLink.btOutput.write(bytes, 0, bytes.length);
                        if (BluetoothLink.getInstance() == null) {
                            throw null;
                        }
                        BluetoothLink.btOutput.flush();
                    }
                } else {
                    if (BluetoothLink.getInstance() == null) {
                        throw null;
                    }
                    if (BluetoothLink.socketOutput != null) {
                        if (BluetoothLink.getInstance() == null) {
                            throw null;
                        }
                        BluetoothLink.socketOutput.write(bytes, 0, bytes.length);
                        if (BluetoothLink.getInstance() == null) {
                            throw null;
                        }
                        BluetoothLink.socketOutput.flush();
                    }
                }
                //关闭文件File 的IO流
                is.close();
                // Reached only when every read, write and sleep succeeded; an IOException cancels
                // the dialog in its catch, an interruption leaves it as it is.
                dialog.cancel();

            } catch (IOException e1) {
                e1.printStackTrace();
                dialog.cancel();
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the transfer here without sending the end
                // marker.
                e.printStackTrace();
            } finally {
                // Clearing sendThread lets the activity start a new send. If this task runs on
                // that same thread, interrupt() only sets the thread's own interrupt flag.
                if (activity.sendThread != null) {
                    activity.sendThread.interrupt();
                    activity.sendThread = null;
                }
                Util.closeQuietly(is);
            }
        }
    }
}
