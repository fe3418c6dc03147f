/*
 * Handles a tap on a device in the Bluetooth search list. It stops discovery, then, if no
 * connection attempt is marked, sets activity.connecting and acts on the device's bond state. A
 * bonded device becomes BluetoothLink.device, and its address and name go into AppConfig and are
 * saved through bleConnector. After that the listener either resets an existing connection or
 * shows a loading dialog and connects. An unbonded device gets createBond called through
 * reflection.
 */
package app.ui.listener;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;

import app.config.AppConfig;
import app.config.BluetoothLink;
import app.util.DateUtils;

import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.SearchBleActivity;

import java.lang.reflect.Method;

public class ItemClickListener implements AdapterView.OnItemClickListener {

    public final SearchBleActivity activity;

    public ItemClickListener(SearchBleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Discovery is cancelled before anything else, even when the tap is ignored below.
        if (activity.bluetoothAdapter != null && activity.bluetoothAdapter.isDiscovering()) {
            //停止搜索设备
            activity.bluetoothAdapter.cancelDiscovery();
        }
        //获取到设备
        BluetoothDevice device = activity.devices.get(position);
        // connecting acts as a guard: while it is true, further taps are ignored. This listener
        // only ever sets it.
        if (!activity.connecting) {
            //标记连接状态
            activity.connecting = true;
            int bondState = device.getBondState();
            // BOND_BONDING matches no case, so a device still in the middle of bonding gets no
            // further action from this tap.
            switch (bondState) {
                case BluetoothDevice.BOND_NONE:
                case BluetoothDevice.BOND_BONDED:
                    if (BluetoothDevice.BOND_BONDED == bondState) {
                        if (BluetoothLink.getInstance() == null) {
                            throw null;
                        }
                        // The chosen device is stored in BluetoothLink before any connection is
                        // made.
                        BluetoothLink.device = device;

                        AppConfig addressConfig = AppConfig.getInstance();
                        String address = device.getAddress();
                        if (addressConfig == null) {
                            throw null;
                        }
                        AppConfig.deviceAddress = address;

                        AppConfig nameConfig = AppConfig.getInstance();
                        String name = device.getName();
                        if (nameConfig == null) {
                            throw null;
                        }
                        AppConfig.deviceName = name;
                        // 保存选择的参数
                        activity.bleConnector.savePreference(activity.getApplicationContext(), "deviceAddress", device.getAddress());
                        activity.bleConnector.savePreference(activity.getApplicationContext(), "deviceName", device.getName());

                        if (activity.connecting) {
                            if (AppConfig.getInstance() == null) {
                                throw null;
                            }
                            // When a link is already up, pendingConnect is set before
                            // disconnectBle; the loading dialog and connect call are made only
                            // in the disconnected branch.
                            if (AppConfig.bleConnected) {
                                activity.pendingConnect = true;
                                activity.disconnectBle();

                            } else {
                                activity.progressDialog = DateUtils.createLoadingDialog(activity, activity.getString(R.string.tip_connect_device) + "...", true);
                                activity.progressDialog.show();
                                // connect is given activity.handler.
                                activity.bleConnector.runHandlerTask(activity.handler);
                            }
                        }
                    } else {
                        try {
                            // Bonding is requested through the createBond method looked up by
                            // reflection; any failure is only logged. This branch does not
                            // connect, so connecting still requires a later tap once the device is
                            // bonded.
                            Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                            createBondMethod.invoke(device);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }
}
