/*
 * One-shot layout listener for CustomPicCloudBoxActivity. Once imageLayout is laid out it stores
 * its size and sets widthScale and heightScale to fixed pixel sizes divided by that size. It then
 * unregisters itself and posts message 11 to the activity's handler.
 */
package app.ui.listener;

import android.os.Message;
import android.view.ViewTreeObserver;

import com.ixderex.phonecut_t.CustomPicCloudBoxActivity;

import java.text.NumberFormat;

public class ImageScaleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    public final CustomPicCloudBoxActivity activity;

    public ImageScaleLayoutListener(CustomPicCloudBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.viewWidth = activity.imageLayout.getWidth();
        activity.viewHeight = activity.imageLayout.getHeight();
        try {
            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(4);
            //求得缩放比例
            String llongs = String.valueOf(1181.0F/activity.viewWidth);
            activity.widthScale = Float.parseFloat(llongs);

            String llongs2 = String.valueOf(2126.0F/activity.viewHeight);
            activity.heightScale = Float.parseFloat(llongs2);
        } catch (NumberFormatException e) {
            String llongs = String.valueOf(1181.0F/activity.viewWidth);
            activity.widthScale = Float.parseFloat(llongs);

            String llongs2 = String.valueOf(2126.0F/activity.viewHeight);
            activity.widthScale = Float.parseFloat(llongs2);
        }catch(Exception e){
            String llongs = String.valueOf(1181.0F/activity.viewWidth);
            activity.widthScale = Float.parseFloat(llongs);

            String llongs2 = String.valueOf(2126.0F/activity.viewHeight);
            activity.widthScale = Float.parseFloat(llongs2);
        }

        ViewTreeObserver observer = activity.imageLayout.getViewTreeObserver();
        // Global layout fires on every layout pass, so removing the listener here makes the scales
        // and message 11 happen once per registration.
        observer.removeGlobalOnLayoutListener(this);
        // Sent only after the sizes and scales are stored, so the handler reads the new values.
        Message m = new Message();
        m.what = 11;
        activity.handler.sendMessage(m);
    }
}
