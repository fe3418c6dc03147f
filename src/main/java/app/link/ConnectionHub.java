/*
 * Receive thread for machine replies. SocketConnector starts a new one after each connect; it reads
 * the link's input stream (Bluetooth or Wi-Fi, after AppConfig.useBluetooth), decodes each read as
 * GBK text and posts it as what 6 to the handler of the current screen. End of stream or a read
 * error is posted as "BREAK;" (link lost) and ends the thread.
 */
package app.link;

import android.os.Handler;
import android.os.Message;

import app.config.AppConfig;
import app.config.BluetoothLink;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

public class ConnectionHub extends Thread {

    public static ConnectionHub receiver;

    /**
     * Set by each screen in onResume (and by SocketConnector for Bluetooth); read at each post.
     */
    public volatile Handler handler;

    public static synchronized ConnectionHub getInstance() {
        if (receiver == null) {
            receiver = new ConnectionHub();
        }
        return receiver;
    }

    @Override
    public void run() {
        InputStream input = AppConfig.getInstance().useBluetooth ? BluetoothLink.btInput : BluetoothLink.socketInput;
        if (input == null) {
            return;
        }
        byte[] buffer = new byte[1024];
        // A newer receiver replaces this one on every connect; the old one then stops reading.
        while (this == receiver) {
            try {
                int length = input.read(buffer);
                if (length == -1) {
                    post("BREAK;");
                    break;
                }
                if (length > 0) {
                    post(new String(buffer, 0, length, "GBK"));
                }
            } catch (SocketTimeoutException e) {
                // Wi-Fi read timeout (1 s): nothing arrived, keep reading
            } catch (IOException e) {
                e.printStackTrace();
                post("BREAK;");
                break;
            }
        }
    }

    public void post(String text) {
        Handler target = handler;
        if (target != null) {
            Message msg = new Message();
            msg.what = 6;
            msg.obj = text;
            target.sendMessage(msg);
        }
    }
}
