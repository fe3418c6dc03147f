/*
 * Handles the buttons of a confirm dialog on HomeFragment. Confirming sends "ZMTT;" through the
 * fragment's toaster when a Bluetooth or Wi-Fi link is up. Otherwise it shows a disconnect tip and
 * reopens the connect dialog.
 */
package app.ui.listener;

import app.config.AppConfig;
import app.dialog.ConfirmDialog;

import com.ixderex.phonecut_t.R;

public class ConnectDialogListener implements ConfirmDialog.ButtonListener {
    public final HomeFragment activity;
    public final ConfirmDialog dialog;

    public ConnectDialogListener(HomeFragment activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // app.dialog.ConfirmDialog.ButtonListener
    public void onCancel() {
        this.dialog.dismiss();
    }

    @Override // app.dialog.ConfirmDialog.ButtonListener
    public void onConfirm() {
        this.dialog.dismiss();
        // Either link counts as connected here, whatever useBluetooth says.
        if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
            this.activity.toaster.runTask("ZMTT;");
            return;
        }
        if (AppConfig.getInstance().useBluetooth) {
            this.activity.toaster.showToast(this.activity.getString(R.string.tip_ble_disconnect));
        } else {
            this.activity.toaster.showToast(this.activity.getString(R.string.tip_wifi_disconnect));
        }
        // Reached only with no link up; both the tip above and this dialog follow useBluetooth.
        this.activity.toaster.showConnectDialog(AppConfig.getInstance().useBluetooth);
    }
}
