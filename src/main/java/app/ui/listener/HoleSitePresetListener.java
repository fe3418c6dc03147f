/*
 * Applies a hole site preset chosen from a dialog list. Entry 0 loads built-in values, and any
 * other entry loads a JSON record from the app config. The seven values are first written to the
 * activity's settings object, then read back from settings to refill the input fields. Any failure
 * is caught and printed.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixderex.phonecut_t.HoleSiteAdjustActivity;

import app.config.AppConfig;

public class HoleSitePresetListener implements DialogInterface.OnClickListener {
    public final HoleSiteAdjustActivity activity;

    public HoleSitePresetListener(HoleSiteAdjustActivity holeSiteAdjustActivity) {
        this.activity = holeSiteAdjustActivity;
    }

    @Override
    public void onClick(DialogInterface dia, int which) {
        try {
            // Index 0 is the built-in preset, so stored presets start at index 1.
            if (which == 0) {
                this.activity.settings.setXHolePositionTension(-16);
                this.activity.settings.setYHolePositionTension(0);
                this.activity.settings.setAYOffset(20);
                this.activity.settings.setBYOffset(12);
                this.activity.settings.setXClampingOffset(-4);
                this.activity.settings.setYClampingOffset(0);
                this.activity.settings.setHoleSiteForce(200);
            } else {
                AppConfig ensureInit = AppConfig.getInstance();
                // Entry which - 1 is parsed, so choosing item 2 reads adjustNameList[1]. A missing
                // key makes getInteger return null and intValue throw. Settings written before
                // that stay changed, and the fields are not refreshed.
                JSONObject obj = JSON.parseObject(ensureInit.adjustNameList.get(which - 1));
                this.activity.settings.setXHolePositionTension(obj.getInteger("x_hole_position_tension").intValue());
                this.activity.settings.setYHolePositionTension(obj.getInteger("y_hole_position_tension").intValue());
                this.activity.settings.setAYOffset(obj.getInteger("a_y_offset").intValue());
                this.activity.settings.setBYOffset(obj.getInteger("b_y_offset").intValue());
                this.activity.settings.setXClampingOffset(obj.getInteger("x_clamping_offset").intValue());
                this.activity.settings.setYClampingOffset(obj.getInteger("y_clamping_offset").intValue());
                this.activity.settings.setHoleSiteForce(obj.getInteger("hole_site_force").intValue());
            }
            // Offsets are shown divided by 40, so the built-in -16 appears as -0.4 and 20 as 0.5.
            // lastText is reused for each value and ends up holding the y1 value.
            this.activity.lastText = String.valueOf(((float) this.activity.settings.getYClampingOffset()) / 40.0f);
            this.activity.y2Text.setText(this.activity.lastText);
            this.activity.lastText = String.valueOf(((float) this.activity.settings.getXClampingOffset()) / 40.0f);
            this.activity.x2Text.setText(this.activity.lastText);
            this.activity.lastText = String.valueOf(((float) this.activity.settings.getAYOffset()) / 40.0f);
            this.activity.aYOffsetText.setText(this.activity.lastText);
            this.activity.lastText = String.valueOf(((float) this.activity.settings.getBYOffset()) / 40.0f);
            this.activity.bYOffsetText.setText(this.activity.lastText);
            this.activity.lastText = String.valueOf(((float) this.activity.settings.getXHolePositionTension()) / 40.0f);
            this.activity.x1Text.setText(this.activity.lastText);
            this.activity.lastText = String.valueOf(((float) this.activity.settings.getYHolePositionTension()) / 40.0f);
            this.activity.y1Text.setText(this.activity.lastText);
            // The force is shown as the raw integer, for example 200, with no scaling.
            this.activity.forceText.setText("" + this.activity.settings.getHoleSiteForce());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
