/*
 * Both buttons dismiss the dialog first, and only confirm goes further. Confirm puts the cut info
 * as a Serializable in a Bundle under "MEMBRANE_CUT_DATA" and starts OtherFilmCuttingActivity from
 * the brand image activity.
 */
package app.ui.listener;

import android.content.Intent;
import android.os.Bundle;

import app.dialog.ConfirmDialog;

import com.ixderex.data.MembraneDataCutInfo;
import com.ixderex.phonecut_t.BrandImageActivity;
import com.ixderex.phonecut_t.OtherFilmCuttingActivity;

/**
 * 确认对话框回调
 * <p>
 * 取消时关闭对话框;确定时关闭对话框并携带裁切数据跳转到其他膜裁切页面
 * </p>
 */
public class OtherFilmChoiceCallback implements ConfirmDialog.ButtonListener {
    public final BrandImageActivity activity;
    public final ConfirmDialog dialog;
    public final MembraneDataCutInfo info;

    public OtherFilmChoiceCallback(BrandImageActivity context, ConfirmDialog dialog, MembraneDataCutInfo info) {
        this.activity = context;
        this.dialog = dialog;
        this.info = info;
    }

    @Override
    public void onCancel() {
        this.dialog.dismiss();
    }

    @Override
    public void onConfirm() {
        this.dialog.dismiss();
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this.activity, OtherFilmCuttingActivity.class);
        // The key string must match wherever this extra is read back, so changing it here means
        // changing the reader too.
        bundle.putSerializable("MEMBRANE_CUT_DATA", this.info);
        intent.putExtras(bundle);
        this.activity.startActivity(intent);
    }
}
