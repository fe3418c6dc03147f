/*
 * Dialog button handler that does nothing when pressed; the activity passed to the constructor is
 * not kept.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ixderex.phonecut_t.BrandImageActivity;

/**
 * 空操作监听器 - 点击后不做任何处理
 */
public class BrandImageNoOpListener implements DialogInterface.OnClickListener {

    public BrandImageNoOpListener(BrandImageActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
