package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.dialog.PopupDialog;

import com.ixderex.phonecut_t.CustomPicCloudBoxActivity;
import com.ixderex.phonecut_t.R;

/**
 * OK of the box-id dialog: sends the typed id to the cloud box (1018); the handler keeps it when
 * the box takes it.
 */
public class DeviceIdConfirmListener implements View.OnClickListener {
    public final CustomPicCloudBoxActivity activity;
    public final PopupDialog dialog;
    public final EditText inputText;

    public DeviceIdConfirmListener(CustomPicCloudBoxActivity activity, PopupDialog popupDialog, EditText editText) {
        this.activity = activity;
        this.dialog = popupDialog;
        this.inputText = editText;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.tipHelper.hideKeyboard();
        String id = inputText.getText().toString().trim();
        if (id.length() > 0) {
            activity.boxId = id;
            activity.deviceCommandSender.sendDeviceId(activity.handler, id);
        } else {
            activity.tipHelper.showToast(activity.getString(R.string.tip_input_empty));
        }
    }
}
