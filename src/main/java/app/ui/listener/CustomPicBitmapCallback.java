/*
 * Receives a bitmap loaded through Glide and stores three versions on the activity: the original,
 * a scaled copy kept for later use, and a preview shown in the image view. The scale factors
 * depend on the rotation angle given at construction. The copy and the preview use different
 * factors, the second based on the activity's target width or height.
 */
package app.ui.listener;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.ixderex.phonecut_t.CustomPicCanonActivity;

public class CustomPicBitmapCallback extends SimpleTarget<Bitmap> {
    public final CustomPicCanonActivity activity;
    public final int rotation;

    public CustomPicBitmapCallback(CustomPicCanonActivity activity, int rotation) {
        this.activity = activity;
        this.rotation = rotation;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        Bitmap bitmap = resource;
        this.activity.originalBitmap = bitmap;
        float scaleHeight;
        float scaleWidth;
        int i = this.rotation;
        // For 90 or 270 degrees both factors come from the source width, otherwise from the
        // height. For example, a 2362-pixel-wide bitmap at 90 degrees gets 1181 / 2362 = 0.5 for
        // the stored copy.
        if (i == 90 || i == 270) {
            scaleHeight = 1181.0f / bitmap.getWidth();
            this.activity.scaledBitmap = CustomPicCanonActivity.scaleBitmap(bitmap, scaleHeight);
            scaleHeight = ((float) this.activity.targetWidth) / ((float) bitmap.getWidth());
        } else {
            scaleWidth = 2126.0f / ((float) bitmap.getHeight());
            this.activity.scaledBitmap = CustomPicCanonActivity.scaleBitmap(bitmap, scaleWidth);
            scaleHeight = ((float) this.activity.targetHeight) / ((float) bitmap.getHeight());
        }
        this.activity.imageView.setImageBitmap(CustomPicCanonActivity.scaleBitmap(bitmap, scaleHeight));
    }
}
