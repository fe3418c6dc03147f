/*
 * Glide target that stores a loaded bitmap as the activity's sourceBitmap and derives two scaled
 * copies from it: printBitmap for output and a smaller preview shown in previewView.
 */
package app.ui.listener;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.ixderex.phonecut_t.CustomPicPrintServerActivity;

public class PreviewBitmapTarget extends SimpleTarget<Bitmap> {

    public final CustomPicPrintServerActivity activity;
    public final int rotation;

    public PreviewBitmapTarget(CustomPicPrintServerActivity activity, int rotation) {
        this.activity = activity;
        this.rotation = rotation;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> request) {
        Bitmap loadedBitmap = resource;

        activity.sourceBitmap = loadedBitmap;

        Bitmap previewBitmap = null;
        // For rotation 90 or 270 both copies are fitted by width; any other value, including 0 or
        // 180, takes the height branch.
        if (rotation == 90 || rotation == 270) {
            // Example: a 2362-pixel-wide bitmap at rotation 90 gets scale 1181/2362 = 0.5 for
            // printBitmap.
            float scale = (float) 1181 / loadedBitmap.getWidth();
            activity.printBitmap = CustomPicPrintServerActivity.scaleBitmap(loadedBitmap, scale);
            float previewScale = (float) activity.previewWidth / loadedBitmap.getWidth();
            previewBitmap = CustomPicPrintServerActivity.scaleBitmap(loadedBitmap, previewScale);
        } else {
            float scale = (float) 2126 / loadedBitmap.getHeight();
            activity.printBitmap = CustomPicPrintServerActivity.scaleBitmap(loadedBitmap, scale);
            float previewScale = (float) activity.previewHeight / loadedBitmap.getHeight();
            previewBitmap = CustomPicPrintServerActivity.scaleBitmap(loadedBitmap, previewScale);
        }
        activity.previewView.setImageBitmap(previewBitmap);
    }
}
