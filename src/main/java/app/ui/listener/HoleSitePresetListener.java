package app.ui.listener;

import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixderex.phonecut_t.HoleSiteAdjustActivity;

import app.config.AppConfig;

/**
 * Fills the hole-site parameters from the picked preset list item and mirrors them into the input
 * fields.
 */
public class HoleSitePresetListener implements DialogInterface.OnClickListener {
    public final HoleSiteAdjustActivity activity;

    public HoleSitePresetListener(HoleSiteAdjustActivity holeSiteAdjustActivity) {
        this.activity = holeSiteAdjustActivity;
    }

    @Override
    public void onClick(DialogInterface dia, int which) {
        try {
            // Item 0 is the built-in preset. Item n reads holeSitePresets[n - 1], so list items
            // are offset by one.
            if (which == 0) {
                this.activity.params.setXHoleTension(-16);
                this.activity.params.setYHoleTension(0);
                this.activity.params.setAYOffset(20);
                this.activity.params.setBYOffset(12);
                this.activity.params.setXClampingOffset(-4);
                this.activity.params.setYClampingOffset(0);
                this.activity.params.setHoleSiteForce(200);
            } else {
                AppConfig ensureInit = AppConfig.getInstance();
                // A missing key makes intValue() throw. The catch then skips the remaining setters
                // and field updates, and the error is only logged.
                JSONObject obj = JSON.parseObject(ensureInit.adjustNameList.get(which - 1));
                this.activity.params.setXHoleTension(obj.getInteger("x_hole_position_tension").intValue());
                this.activity.params.setYHoleTension(obj.getInteger("y_hole_position_tension").intValue());
                this.activity.params.setAYOffset(obj.getInteger("a_y_offset").intValue());
                this.activity.params.setBYOffset(obj.getInteger("b_y_offset").intValue());
                this.activity.params.setXClampingOffset(obj.getInteger("x_clamping_offset").intValue());
                this.activity.params.setYClampingOffset(obj.getInteger("y_clamping_offset").intValue());
                this.activity.params.setHoleSiteForce(obj.getInteger("hole_site_force").intValue());
            }
            // Offsets and tensions show as raw value / 40. For example, AYOffset 20 shows "0.5"
            // and XHoleTension -16 shows "-0.4". Force is shown unscaled.
            this.activity.tempValue = String.valueOf(((float) this.activity.params.getYClampingOffset()) / 40.0f);
            this.activity.yClampingInput.setText(this.activity.tempValue);
            this.activity.tempValue = String.valueOf(((float) this.activity.params.getXClampingOffset()) / 40.0f);
            this.activity.xClampingInput.setText(this.activity.tempValue);
            this.activity.tempValue = String.valueOf(((float) this.activity.params.getAYOffset()) / 40.0f);
            this.activity.aOffsetInput.setText(this.activity.tempValue);
            this.activity.tempValue = String.valueOf(((float) this.activity.params.getBYOffset()) / 40.0f);
            this.activity.bOffsetInput.setText(this.activity.tempValue);
            this.activity.tempValue = String.valueOf(((float) this.activity.params.getXHoleTension()) / 40.0f);
            this.activity.xHoleInput.setText(this.activity.tempValue);
            this.activity.tempValue = String.valueOf(((float) this.activity.params.getYHoleTension()) / 40.0f);
            this.activity.yHoleInput.setText(this.activity.tempValue);
            this.activity.forceInput.setText("" + this.activity.params.getHoleSiteForce());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
