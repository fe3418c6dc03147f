package app.config;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

/**
 * Turns the machine's ACL disconnect broadcasts into a message with what 0 on the handler. Each
 * register must be matched by one unregister.
 */
public class BluetoothDisconnectWatcher {
    public BroadcastReceiver disconnectReceiver;
    public Activity activity;
    public Handler handler;

    public BluetoothDisconnectWatcher(Activity activity, Handler handler) {
        disconnectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {// 蓝牙断开
                    // The field is read at receive time, so a handler set later is used. With a
                    // null handler the event is dropped, and so is another device's disconnect
                    // while the machine is linked.
                    if (BluetoothDisconnectWatcher.this.handler != null && isMachineDisconnect(intent)) {
                        Message message = new Message();
                        message.what = 0;
                        BluetoothDisconnectWatcher.this.handler.sendMessage(message);
                    }
                }
            }
        };
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * True unless the broadcast names another device while the machine is linked over Bluetooth.
     */
    public static boolean isMachineDisconnect(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        return device == null || !AppConfig.getInstance().bleConnected
                || device.getAddress().equals(AppConfig.getInstance().deviceAddress);
    }

    public void register() {
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        activity.registerReceiver(disconnectReceiver, intent);
    }

    /**
     * Android throws IllegalArgumentException if the receiver is not currently registered.
     */
    public void unregister() {
        if (disconnectReceiver != null) {
            activity.unregisterReceiver(disconnectReceiver);
        }
    }
}
