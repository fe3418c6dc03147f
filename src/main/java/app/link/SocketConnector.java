/*
 * Opens the device link either over TCP or over Bluetooth RFCOMM, depending on
 * AppConfig.useBluetooth. It stores the socket and its streams in the BluetoothLink singleton,
 * restarts ConnectionHub, and reports the outcome to the Handler as what codes: 4 or 5 for TCP, 1
 * or 2 for Bluetooth. On the TCP path, updateHeartbeat then writes "TEST;" every 30 seconds; a
 * failed write sends 3 and shuts the timer down. Because connecting blocks, run belongs on a
 * worker thread.
 */
package app.link;

import android.os.Handler;
import android.os.Message;

import app.config.AppConfig;
import app.config.BluetoothLink;

import java.io.IOException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SocketConnector implements Runnable {

    public Handler handler = null;

    /**
     * Created up front, but set to null on every teardown; updateHeartbeat builds a new one
     * because a cancelled Timer cannot schedule again.
     */
    public Timer timer = new Timer();
    public TimerTask heartbeatTask;
    public final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public SocketConnector(Handler handler) {
        this.handler = handler;
    }

    // 网络socket存在时每30秒发送一次心跳，否则停止心跳
    public final void updateHeartbeat() {
        if (BluetoothLink.getInstance().socket != null) {
            if (timer == null) {
                timer = new Timer();
            }
            if (heartbeatTask == null) {
                heartbeatTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Skips silently while no output stream is set, so the task keeps running
                        // without writing.
                        if (BluetoothLink.getInstance().socketOutput != null) {
                            try {
                                BluetoothLink.getInstance().socketOutput.write("TEST;".getBytes("gbk"));
                                BluetoothLink.getInstance().socketOutput.flush();
                            } catch (Exception e) {
                                // A failed write means the link is broken: code 3 is reported, and
                                // then the task and the timer are cancelled from inside the timer
                                // thread.
                                Message msg = new Message();
                                msg.what = 3;
                                handler.sendMessage(msg);
                                if (heartbeatTask != null) {
                                    heartbeatTask.cancel();
                                    heartbeatTask = null;
                                }
                                if (timer != null) {
                                    timer.purge();
                                    timer.cancel();
                                    timer = null;
                                }
                                e.printStackTrace();
                            }
                        }
                    }
                };
            }
            // With a zero delay, the first heartbeat is sent at once and then every 30000 ms.
            timer.schedule(heartbeatTask, 0, 30000);
        } else {
            // With no network socket, any running heartbeat is stopped and both fields are
            // cleared.
            if (heartbeatTask != null) {
                heartbeatTask.cancel();
                heartbeatTask = null;
            }
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }
        }
    }

    public void run() {
        // 是否使用网络连接
        if (!AppConfig.getInstance().useBluetooth) {
            try {
                // 获取端口信息
                int port = Integer.parseInt(AppConfig.getInstance().port);
                // A host of four characters or fewer skips the connection entirely and sends no
                // message; a port that does not parse as an int goes to the catch and yields 5.
                if (AppConfig.getInstance().host != null && AppConfig.getInstance().host.length() > 4) {
                    BluetoothLink.getInstance().socket = new Socket(AppConfig.getInstance().host, port);
                    // 设置socket读取超时 单位毫秒
                    BluetoothLink.getInstance().socket.setSoTimeout(1000);
                    if (BluetoothLink.getInstance().socket != null && BluetoothLink.getInstance().socket.isConnected()) {
                        // 获取socket的输出流
                        BluetoothLink.getInstance().socketOutput = BluetoothLink.getInstance().socket.getOutputStream();
                        // 获取socket的输入流
                        BluetoothLink.getInstance().socketInput = BluetoothLink.getInstance().socket.getInputStream();
                        // On both paths the static receiver is cleared before ConnectionHub.start
                        // is called.
                        if (ConnectionHub.receiver != null) {
                            ConnectionHub.receiver = null;
                        }
                        ConnectionHub.getInstance().start();

                        Message msg = new Message();
                        msg.what = 4;
                        handler.sendMessage(msg);
                        // Only the TCP path starts a heartbeat; the Bluetooth path has none.
                        updateHeartbeat();
                    }
                }
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 5;
                handler.sendMessage(msg);
            }
        } else {
            try {
                if (BluetoothLink.getInstance().device != null) {
                    // 获取已配对的设备蓝牙套接字
                    BluetoothLink.getInstance().bluetoothSocket = BluetoothLink.getInstance().device
                            .createRfcommSocketToServiceRecord(sppUuid);
                    // 建立连接
                    BluetoothLink.getInstance().bluetoothSocket.connect();
                    // Waits briefly after connect before the connection state is checked.
                    Thread.sleep(100);
                    if (BluetoothLink.getInstance().bluetoothSocket != null && BluetoothLink.getInstance().bluetoothSocket.isConnected()) {
                        // 输出流
                        BluetoothLink.getInstance().btOutput = BluetoothLink.getInstance().bluetoothSocket.getOutputStream();
                        // 输入流
                        BluetoothLink.getInstance().btInput = BluetoothLink.getInstance().bluetoothSocket.getInputStream();
                        if (ConnectionHub.receiver != null) {
                            ConnectionHub.receiver = null;
                        }
                        ConnectionHub.getInstance().start();
                        // Only the Bluetooth path gives ConnectionHub this Handler, and only after
                        // start has been called.
                        ConnectionHub.getInstance().handler = handler;

                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }
            } catch (IOException e1) {
                // IOExceptions and all other exceptions both report code 2, so the Handler cannot
                // tell them apart.
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
    }
}
