/*
 * Waits for the preview layout's measured size and derives the ratio between a fixed 1181 by 2126
 * source size and that layout. It stores both ratios on the activity, then unregisters itself and
 * posts message 11 to the activity's handler.
 */
package app.ui.listener;

import android.os.Message;
import android.view.ViewTreeObserver;

import com.ixderex.phonecut_t.CustomPicPrintServerActivity;

import java.text.NumberFormat;

public class ScreenSizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CustomPicPrintServerActivity activity;

    public ScreenSizeLayoutListener(CustomPicPrintServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.layoutWidth = activity.previewLayout.getWidth();
        activity.layoutHeight = activity.previewLayout.getHeight();
        float sourceWidth = 1181.0f;
        float sourceHeight = 2126.0f;

        try {
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(4);

            // Each scale is the source size divided by the layout size; for example, a layout
            // height of 1063 gives 2126 / 1063 = 2.0. A zero size gives Infinity rather than an
            // exception, since the division is done in float.
            String scalePicWidth = String.valueOf(sourceWidth / activity.layoutWidth);
            activity.widthScale = Float.parseFloat(scalePicWidth);

            String scalePicHeight = String.valueOf(sourceHeight / activity.layoutHeight);
            activity.heightScale = Float.parseFloat(scalePicHeight);
        } catch (NumberFormatException e) {
            String scalePicWidth = String.valueOf(sourceWidth / activity.layoutWidth);
            activity.widthScale = Float.parseFloat(scalePicWidth);

            String scalePicHeight = String.valueOf(sourceHeight / activity.layoutHeight);
            activity.widthScale = Float.parseFloat(scalePicHeight);
        } catch (Exception e) {
            String scalePicWidth = String.valueOf(sourceWidth / activity.layoutWidth);
            activity.widthScale = Float.parseFloat(scalePicWidth);

            String scalePicHeight = String.valueOf(sourceHeight / activity.layoutHeight);
            activity.widthScale = Float.parseFloat(scalePicHeight);
        }

        // Removing the listener makes this run only on the first layout pass, and the handler is
        // messaged only after both scales are stored.
        activity.previewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        Message message = new Message();
        message.what = 11;
        activity.handler.sendMessage(message);
    }
}
