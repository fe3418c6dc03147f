/*
 * Turns a loaded image into the print-server preview. The Bitmap handed to a is first scaled to
 * the activity's view height. When the model has a usable Y size and the view is measured, it is
 * then recoloured red and scaled again by a ratio taken from ModelY. Every result is written
 * straight into activity fields. The activity is registered as a pre-draw listener on previewImage
 * only after previewBitmap and its size are set.
 */
package app.ui.listener;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.ixderex.phonecut_t.CustomPicPrintServerActivity;

import java.text.NumberFormat;

// Принимает загруженное изображение для печати
public class PrintServerImageTarget extends SimpleTarget<Bitmap> {
    /**
     * Activity whose public fields this target both reads (view size, modelData) and writes; the
     * target keeps no state of its own.
     */
    public final CustomPicPrintServerActivity activity;

    public PrintServerImageTarget(CustomPicPrintServerActivity activity) {
        this.activity = activity;
    }

    /**
     * Receives the loaded Bitmap (the target is typed SimpleTarget<Bitmap>, so no cast is needed);
     * the transition argument is never read.
     */
    @Override
    public void onResourceReady(@NonNull Bitmap object, @Nullable Transition<? super Bitmap> transition) {
        Bitmap bitmap = object;

        // A zero viewHeight means the view is not measured yet, so the scale from an earlier call
        // is reused; e.g. viewHeight 800 and bitmap height 400 give scale 2.0.
        if (activity.viewHeight != 0) {
            activity.scale = (float) activity.viewHeight / bitmap.getHeight();
        }
        bitmap = CustomPicPrintServerActivity.scaleBitmap(bitmap, activity.scale);

        // Zero marks that no model sizing has been applied to this image yet.
        activity.heightRatio = 0;

        if (activity.modelData.getModelY() != null
                && !activity.modelData.getModelY().equals("") && !activity.modelData.getModelY().equals("null")
                && activity.viewWidth != 0 && activity.viewHeight != 0) {

            try {
                String h;
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMaximumFractionDigits(4);
                // Heights are capped at 172: anything larger gives heightRatio 1.0, otherwise e.g.
                // ModelY "86" gives 0.5; width is ModelX over 100, so "50" gives 0.5.
                if (Float.parseFloat(activity.modelData.getModelY()) > 172.0) {
                    h = String.valueOf(Float.parseFloat("172.0") / 172.0f);
                    activity.heightRatio = Float.parseFloat(h);
                    h = String.valueOf(Float.parseFloat(activity.modelData.getModelX()) / 100.0f);
                    activity.widthRatio = Float.parseFloat(h);
                } else {
                    h = String.valueOf(Float.parseFloat(activity.modelData.getModelY()) / 172.0f);
                    activity.heightRatio = Float.parseFloat(h);
                    h = String.valueOf(Float.parseFloat(activity.modelData.getModelX()) / 100.0f);
                    activity.widthRatio = Float.parseFloat(h);
                }
                // The final preview size is recorded before the activity is registered, so its
                // pre-draw callback sees previewWidth and previewHeight already filled in.
                bitmap = CustomPicPrintServerActivity.recolorBitmap(bitmap, Color.RED);
                activity.previewBitmap = CustomPicPrintServerActivity.scaleBitmap(bitmap, activity.heightRatio);
                activity.previewWidth = activity.previewBitmap.getWidth();
                activity.previewHeight = activity.previewBitmap.getHeight();
                activity.previewImage.setImageBitmap(activity.previewBitmap);
                ViewTreeObserver viewTreeObserver = activity.previewImage.getViewTreeObserver();
                viewTreeObserver.addOnPreDrawListener(activity);

            } catch (NumberFormatException e) {
                activity.previewBitmap = bitmap;
                activity.previewImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                String h;
                if (Float.parseFloat(activity.modelData.getModelY()) > 172.0) {
                    h = String.valueOf(Float.parseFloat("172.0") / 172.0f);
                    activity.heightRatio = Float.parseFloat(h);
                    h = StringUtils.divideModelX(activity.modelData, 100.0f);
                    activity.widthRatio = Float.parseFloat(h);
                } else {
                    h = String.valueOf(Float.parseFloat(activity.modelData.getModelY()) / 172.0f);
                    activity.heightRatio = Float.parseFloat(h);
                    h = StringUtils.divideModelX(activity.modelData, 100.0f);
                    activity.widthRatio = Float.parseFloat(h);
                }
                Bitmap bitmap2 = CustomPicPrintServerActivity.recolorBitmap(bitmap, Color.RED);
                activity.previewBitmap = CustomPicPrintServerActivity.scaleBitmap(bitmap2, activity.heightRatio);
                activity.previewWidth = activity.previewBitmap.getWidth();
                activity.previewHeight = activity.previewBitmap.getHeight();
                activity.previewImage.setImageBitmap(activity.previewBitmap);
                ViewTreeObserver viewTreeObserver = activity.previewImage.getViewTreeObserver();
                viewTreeObserver.addOnPreDrawListener(activity);
            }
        } else {
            // Without a usable ModelY or a measured view, the view-scaled bitmap is shown as is.
            activity.previewBitmap = bitmap;
            activity.previewImage.setImageBitmap(bitmap);
        }
    }
}
