/*
 * Turns a tap on a row of the device picker into a call to CustomPicCanonActivity.selectDevice
 * with that row's deviceId. The row index is used directly as an index into activity.deviceList,
 * so the dialog's items must be in the same order.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ixderex.phonecut_t.CustomPicCanonActivity;

public class CustomPicCanonSelectListener implements DialogInterface.OnClickListener {
    public final CustomPicCanonActivity activity;

    public CustomPicCanonSelectListener(CustomPicCanonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CustomPicCanonActivity.CanonDeviceSession selectedDevice = activity.deviceList.get(which);
        CustomPicCanonActivity.selectDevice(activity, selectedDevice.deviceId);
    }
}
