/*
 * Fits a loaded bitmap to the activity's view height. When the phone model gives a usable height,
 * it also tints the bitmap red, scales it again by a factor taken from the model, and shows it.
 * All results go back into CustomPicEsponActivity fields (scale, heightScale, widthScale,
 * displayBitmap, bitmapWidth, bitmapHeight) and its imageView, so the method's whole effect is the
 * state it leaves on the activity.
 */
package app.ui.listener;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.ixderex.phonecut_t.CustomPicEsponActivity;

import java.text.NumberFormat;

public class ScaledBitmapTarget extends SimpleTarget<Bitmap> {
    public final CustomPicEsponActivity activity;

    public ScaledBitmapTarget(CustomPicEsponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        // The target is typed SimpleTarget<Bitmap>, so Glide hands over the Bitmap
        // directly; no cast is needed.
        Bitmap bitmap = resource;
        int mHeight = 0;

        int h = activity.viewHeight;
        // A view height of zero leaves activity.scale at its earlier value. Otherwise the scale
        // makes the bitmap exactly as tall as the view; for example, a view height of 800 and a
        // bitmap height of 400 give 800 / 400 = 2.0.
        if (h != mHeight) {
            activity.scale = h / (bitmap.getHeight() * 1.0f);
        }
        Bitmap resizeBmp = CustomPicEsponActivity.scaleBitmap(bitmap, activity.scale);
        // This is reset before the model check, so the fallback paths, which never assign it,
        // leave heightScale at 0.
        activity.heightScale = 0;
        // The model path runs only when modelY is neither empty nor the text null, and both view
        // sizes are nonzero.
        if (activity.phoneModel.getModelY() != null && !activity.phoneModel.getModelY().equals("") && !activity.phoneModel.getModelY().equals("null") && activity.viewWidth != 0 && activity.viewHeight != 0) {
            try {
                NumberFormat numberFormat = NumberFormat.getInstance();
                numberFormat.setMaximumFractionDigits(4);
                Float sourceHeight = Float.parseFloat(activity.phoneModel.getModelY());
                // heights above 173 give a height scale of 1
                if (sourceHeight.floatValue() > 173.0f) {
                    String scalePic = String.valueOf((Float.parseFloat("173.0") / 173.0f));
                    activity.heightScale = Float.parseFloat(scalePic);
                    String scalePicWidth = String.valueOf(Float.parseFloat(activity.phoneModel.getModelX()) / 100.0f);
                    activity.widthScale = Float.parseFloat(scalePicWidth);
                } else {
                    // Model heights up to 173 scale in proportion; for example, 86.5 / 173 = 0.5.
                    // The width factor is modelX / 100, so a modelX of 50 also gives 0.5.
                    String scalePic = String.valueOf(Float.parseFloat(activity.phoneModel.getModelY()) / 173.0f);
                    activity.heightScale = Float.parseFloat(scalePic);
                    String scalePicWidth = String.valueOf(Float.parseFloat(activity.phoneModel.getModelX()) / 100.0f);
                    activity.widthScale = Float.parseFloat(scalePicWidth);

                }

                // The red tint is applied before the model scaling, and only heightScale drives
                // that scaling; widthScale is only stored on the activity.
                resizeBmp = CustomPicEsponActivity.colorBitmap(resizeBmp, Color.RED);
                activity.displayBitmap = CustomPicEsponActivity.scaleBitmap(resizeBmp, activity.heightScale);

                activity.bitmapWidth = activity.displayBitmap.getWidth();
                activity.bitmapHeight = activity.displayBitmap.getHeight();

                activity.imageView.setImageBitmap(activity.displayBitmap);
                // The activity itself is registered for the next pre-draw callback, by which time
                // displayBitmap and its size fields are already set.
                activity.imageView.getViewTreeObserver().addOnPreDrawListener(activity);
            } catch (NumberFormatException e) {
                // A non-numeric modelY or modelX shows the view-height-scaled bitmap untinted, and
                // any scale field assigned before the failing parse keeps that value.
                activity.displayBitmap = resizeBmp;
                activity.imageView.setImageBitmap(resizeBmp);
            } catch (Exception e) {
                // Any other failure repeats the model calculation, but takes the width factor from
                // StringUtils.divideModelX instead of parsing modelX directly.
                if (Float.parseFloat(activity.phoneModel.getModelY()) > 173.0f) {
                    String scalePic = String.valueOf((Float.parseFloat("173.0") / 173.0f));
                    activity.heightScale = Float.parseFloat(scalePic);
                    String scalePicWidth = StringUtils.divideModelX(activity.phoneModel, 100.0f);
                    activity.widthScale = Float.parseFloat(scalePicWidth);
                } else {
                    String scalePic = String.valueOf(Float.parseFloat(activity.phoneModel.getModelY()) / 173.0f);
                    activity.heightScale = Float.parseFloat(scalePic);
                    String scalePicWidth = StringUtils.divideModelX(activity.phoneModel, 100.0f);
                    activity.widthScale = Float.parseFloat(scalePicWidth);

                }

                Bitmap bitmapx = CustomPicEsponActivity.colorBitmap(resizeBmp, Color.RED);
                activity.displayBitmap = CustomPicEsponActivity.scaleBitmap(bitmapx, activity.heightScale);

                activity.bitmapWidth = activity.displayBitmap.getWidth();
                activity.bitmapHeight = activity.displayBitmap.getHeight();
                activity.imageView.setImageBitmap(activity.displayBitmap);
                activity.imageView.getViewTreeObserver().addOnPreDrawListener(activity);
            }
        } else {
            // Without usable model data, the bitmap is shown only scaled to the view height, and
            // no pre-draw listener is added.
            activity.displayBitmap = resizeBmp;
            activity.imageView.setImageBitmap(resizeBmp);
        }
    }
}
