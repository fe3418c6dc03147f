/*
 * Measures the preview view once it has been laid out and derives scale factors from its pixel
 * size to a fixed 1275 by 2244 size. It then notifies the activity's handler with message 11. The
 * listener removes itself after the first call, so later layout passes do not repeat the work.
 */
package app.ui.listener;

import android.os.Message;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.ixderex.phonecut_t.CustomPicUvActivity;

import java.text.NumberFormat;

public class LayoutSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CustomPicUvActivity activity;

    public LayoutSizeListener(CustomPicUvActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.previewWidth = activity.previewView.getWidth();
        activity.previewHeight = activity.previewView.getHeight();

        Log.e("width==", "" + activity.previewWidth);
        Log.e("height==", "" + activity.previewHeight);

        // Scale factors from the measured view size to 1275 x 2244
        try {
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(4);
            // Example: a preview 425 px wide gives widthScale 1275 / 425 = 3.0. A zero width gives
            // Infinity rather than an exception, because the division is done in float.
            String hs = String.valueOf(1275 / (float) activity.previewWidth);
            activity.widthScale = Float.parseFloat(hs);
            String as = String.valueOf(2244 / (float) activity.previewHeight);
            activity.heightScale = Float.parseFloat(as);
        } catch (NumberFormatException nfe) {
            String hs = String.valueOf(1275 / (float) activity.previewWidth);
            activity.widthScale = Float.parseFloat(hs);
            String as = String.valueOf(2244 / (float) activity.previewHeight);
            activity.widthScale = Float.parseFloat(as);
        } catch (Exception e) {
            String hs = String.valueOf(1275 / (float) activity.previewWidth);
            activity.widthScale = Float.parseFloat(hs);
            String as = String.valueOf(2244 / (float) activity.previewHeight);
            activity.widthScale = Float.parseFloat(as);
        }

        // Removing the listener here stops onGlobalLayout from firing on every later layout
        // change.
        activity.previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        Message msg = new Message();
        msg.what = 11;
        activity.handler.sendMessage(msg);
    }

}
