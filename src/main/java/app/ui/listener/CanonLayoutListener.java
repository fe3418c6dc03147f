/*
 * Once the image view has been laid out, stores its width and height on the activity and derives
 * widthScale as 1181 divided by the width and heightScale as 2126 divided by the height. It then
 * removes itself and sends message 11 to the activity's handler, so the handler runs only after
 * the scales are set.
 */
package app.ui.listener;

import android.os.Message;
import android.view.ViewTreeObserver;

import com.ixderex.phonecut_t.CustomPicCanonActivity;

import java.text.NumberFormat;

//佳能设置控件显示图片
public class CanonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CustomPicCanonActivity activity;

    public CanonLayoutListener(CustomPicCanonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // These sizes are read inside a global-layout callback, after layout, when the view has
        // real dimensions.
        activity.viewWidth = activity.imageView.getWidth();
        activity.viewHeight = activity.imageView.getHeight();
        try {
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(4);
            // Example: a width of 590.5 gives 1181 / 590.5 = 2.0. Float division by a zero width
            // gives Infinity, and parseFloat parses that without throwing.
            String result = String.valueOf(1181f / activity.viewWidth);
            activity.widthScale = Float.parseFloat(result);
            result = String.valueOf(2126f / activity.viewHeight);
            activity.heightScale = Float.parseFloat(result);
        } catch (NumberFormatException e) {
            String result = String.valueOf(1181f / activity.viewWidth);
            activity.widthScale = Float.parseFloat(result);
            result = String.valueOf(2126f / activity.viewHeight);
            activity.widthScale = Float.parseFloat(result);
        } catch (Exception e) {
            String result = String.valueOf(1181f / activity.viewWidth);
            activity.widthScale = Float.parseFloat(result);
            result = String.valueOf(2126f / activity.viewHeight);
            activity.widthScale = Float.parseFloat(result);
        }
        // Removing the listener makes this a one-shot call. Otherwise every later layout pass
        // would recompute the scales and send message 11 again.
        activity.imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        Message msg = new Message();
        msg.what = 11;
        activity.handler.sendMessage(msg);
    }
}
