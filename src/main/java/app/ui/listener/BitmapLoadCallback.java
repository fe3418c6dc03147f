/*
 * Receives a bitmap loaded through Glide for CustomPicCloudBoxActivity, keeps it as sourceBitmap
 * and makes two scaled copies: cutBitmap at a fixed pixel size, and a display copy fitted to the
 * activity's measured view, which is put in imageView.
 */
package app.ui.listener;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.ixderex.phonecut_t.CustomPicCloudBoxActivity;

public class BitmapLoadCallback extends SimpleTarget<Bitmap> {
    public final CustomPicCloudBoxActivity activity;
    public final int rotation;

    public BitmapLoadCallback(CustomPicCloudBoxActivity activity, int rotation) {
        this.activity = activity;
        this.rotation = rotation;
    }

    @Override
    public void onResourceReady(Bitmap obj, Transition<? super Bitmap> transition) {
        Bitmap bitmap = obj;
        activity.sourceBitmap = bitmap;
        Bitmap bT = null;
        int i = rotation;
        // With rotation 90 or 270 both copies are scaled by width, otherwise by height; e.g. a
        // bitmap 2362 pixels wide at rotation 90 gives scal 1181/2362 = 0.5.
        if (i == 90 || i == 270) {
            float scal = 1181.0F / bitmap.getWidth();
            activity.cutBitmap = activity.scaleBitmap(bitmap, scal);
            // viewWidth and viewHeight come from imageLayout's measured size, which
            // ImageScaleLayoutListener stores.
            bT = activity.scaleBitmap(bitmap, 1f * activity.viewWidth / bitmap.getWidth());
        } else {
            float scal = 2126.0F / bitmap.getHeight();
            activity.cutBitmap = activity.scaleBitmap(bitmap, scal);
            bT = activity.scaleBitmap(bitmap, 1f * activity.viewHeight / bitmap.getHeight());
        }

        activity.imageView.setImageBitmap(bT);
    }
}
