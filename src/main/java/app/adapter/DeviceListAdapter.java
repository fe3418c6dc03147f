package app.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixderex.phonecut_t.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of SearchBleActivity's device list: name and address of each machine found. The activity
 * assigns its own list to deviceList after construction, changes it in place and then calls
 * notifyDataSetChanged. getName needs BLUETOOTH_CONNECT on API 31+.
 */
public class DeviceListAdapter extends BaseAdapter {
    public final Context context;
    public List<BluetoothDevice> deviceList = new ArrayList<>();

    public DeviceListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return deviceList == null ? 0 : deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ble_device, parent, false);
        }
        BluetoothDevice device = deviceList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_device_name)).setText(device.getName());
        ((TextView) convertView.findViewById(R.id.tv_device_address)).setText(device.getAddress());
        return convertView;
    }
}
