/*
 * Turns a loaded image into the Canon print preview. The Bitmap handed to a is first scaled to the
 * activity's view height. When the model has a usable Y size and the view is measured, it is then
 * recoloured red and scaled again by a ratio from ModelY capped at 169. Every result is written
 * into activity fields before the activity is registered as a pre-draw listener on previewImage.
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

import com.ixderex.phonecut_t.CustomPicCanonActivity;

import java.text.NumberFormat;

//佳能打印
public class CanonImageTarget extends SimpleTarget<Bitmap> {
    /**
     * Activity whose public fields this target reads (view size, modelData) and writes; nothing is
     * kept here.
     */
    public final CustomPicCanonActivity activity;

    public CanonImageTarget(CustomPicCanonActivity activity) {
        this.activity = activity;
    }

    /**
     * Receives the loaded Bitmap (the target is typed SimpleTarget<Bitmap>, so no cast is needed);
     * the transition argument is never read.
     */
    @Override
    public void onResourceReady(@NonNull Bitmap object, @Nullable Transition<? super Bitmap> transition) {
        Bitmap bitmap = object;
        // An unmeasured view (viewHeight 0) keeps the previous scale; e.g. viewHeight 600 and
        // bitmap height 300 give 2.0.
        if (activity.viewHeight != 0) {
            activity.scale = (float) Integer.valueOf(activity.viewHeight) / (float) bitmap.getHeight();
        }
        bitmap = CustomPicCanonActivity.scaleBitmap(bitmap, activity.scale);
        // Zero marks that no model sizing has been applied to this image yet.
        activity.heightRatio = 0;
        if (activity.modelData.getModelY() != null && !activity.modelData.getModelY().equals("") && !activity.modelData.getModelY().equals("null") && activity.viewWidth != 0 && activity.viewHeight != 0) {
            try {
                String h;
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMaximumFractionDigits(4);//设置保留小数位
                // Heights above 169 give heightRatio 1.0, otherwise e.g. ModelY "84.5" gives 0.5;
                // widthRatio is ModelX over 100, so "25" gives 0.25.
                if (Float.parseFloat(activity.modelData.getModelY()) > 169) {
                    h = String.valueOf(Float.parseFloat("169.0") / 169f);
                    activity.heightRatio = Float.parseFloat(h);
                    h = String.valueOf(Float.parseFloat(activity.modelData.getModelX()) / 100);
                    activity.widthRatio = Float.parseFloat(h);
                } else {
                    h = String.valueOf(Float.parseFloat(activity.modelData.getModelY()) / 169f);
                    activity.heightRatio = Float.parseFloat(h);
                    h = String.valueOf(Float.parseFloat(activity.modelData.getModelX()) / 100);
                    activity.widthRatio = Float.parseFloat(h);
                }
                // Recolour, scale and record the preview size first, so the activity's pre-draw
                // callback finds previewWidth and previewHeight set.
                bitmap = CustomPicCanonActivity.recolorBitmap(bitmap, Color.RED);
                activity.previewBitmap = CustomPicCanonActivity.scaleBitmap(bitmap, activity.heightRatio);
                activity.previewWidth = activity.previewBitmap.getWidth();
                activity.previewHeight = activity.previewBitmap.getHeight();
                activity.previewImage.setImageBitmap(activity.previewBitmap);
                ViewTreeObserver vto = activity.previewImage.getViewTreeObserver();
                vto.addOnPreDrawListener(activity);
            } catch (NumberFormatException nfe) {
                activity.previewBitmap = bitmap;
                activity.previewImage.setImageBitmap(bitmap);
            } catch (Exception ex) {
                String h;
                if (Float.parseFloat(activity.modelData.getModelY()) > 169) {
                    h = String.valueOf(Float.parseFloat("169.0") / 169f);
                    activity.heightRatio = Float.parseFloat(h);
                    h = StringUtils.divideModelX(activity.modelData, 100f);
                    activity.widthRatio = Float.parseFloat(h);


                } else {
                    h = String.valueOf(Float.parseFloat(activity.modelData.getModelY()) / 169f);
                    activity.heightRatio = Float.parseFloat(h);
                    h = StringUtils.divideModelX(activity.modelData, 100f);
                    activity.widthRatio = Float.parseFloat(h);
                }
                bitmap = CustomPicCanonActivity.recolorBitmap(bitmap, Color.RED);
                activity.previewBitmap = CustomPicCanonActivity.scaleBitmap(bitmap, activity.heightRatio);
                activity.previewWidth = activity.previewBitmap.getWidth();
                activity.previewHeight = activity.previewBitmap.getHeight();
                activity.previewImage.setImageBitmap(activity.previewBitmap);
                ViewTreeObserver vto = activity.previewImage.getViewTreeObserver();
                vto.addOnPreDrawListener(activity);
            }
        } else {
            // Without a usable ModelY or a measured view, the view-scaled bitmap is shown
            // unchanged.
            activity.previewBitmap = bitmap;
            activity.previewImage.setImageBitmap(bitmap);
        }
    }
}
