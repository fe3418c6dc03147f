/*
 * Holds one shared set of Bluetooth and TCP socket handles in static fields behind a lazily
 * created singleton, and can close the Bluetooth side.
 */
package app.config;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class BluetoothLink {

    public static volatile BluetoothLink instance = null;

    public static BluetoothDevice device;
    public static BluetoothSocket bluetoothSocket;
    public static InputStream btInput;
    public static OutputStream btOutput;
    public static Socket socket;
    public static InputStream socketInput;
    public static OutputStream socketOutput;

    public static synchronized BluetoothLink getInstance() {
        if (instance == null) {
            instance = new BluetoothLink();
        }
        return instance;
    }

    // 断开蓝牙 Socket 连接
    public void disconnect() {
        // Closes input, then output, then the socket; if any close throws, later steps are skipped
        // and the fields keep their old references. The TCP socket fields are left untouched.
        if (bluetoothSocket != null) {
            try {
                if (btInput != null) btInput.close();
                if (btOutput != null) btOutput.close();
                bluetoothSocket.close();
                bluetoothSocket = null;
                btInput = null;
                btOutput = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
