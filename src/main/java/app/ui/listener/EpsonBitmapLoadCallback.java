/*
 * Glide target that receives a loaded bitmap and stores it on the activity as the source. From it,
 * it derives two scaled copies: an output-sized one kept in scaledBitmap and a preview shown in
 * the image view. The rotation chooses whether width or height drives both scale factors.
 */
package app.ui.listener;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.ixderex.phonecut_t.CustomPicEsponActivity;

/**
 * 位图加载回调
 * 按旋转角度将图片缩放为输出尺寸和预览尺寸，并显示预览
 */
public class EpsonBitmapLoadCallback extends SimpleTarget<Bitmap> {

    private final CustomPicEsponActivity activity;
    private final int rotation;

    public EpsonBitmapLoadCallback(CustomPicEsponActivity activity, int rotation) {
        this.activity = activity;
        this.rotation = rotation;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        Bitmap loadedBitmap = resource;
        activity.sourceBitmap = loadedBitmap;

        float scaleFactor;
        Bitmap previewBitmap;

        // For 90 or 270 degrees the factors come from the width: the output factor is 1181 divided
        // by width, so a 2362-wide image gets 0.5. Otherwise the height is used with 2126 and the
        // activity's target height.
        if (rotation == 90 || rotation == 270) {
            scaleFactor = 1181.0f / loadedBitmap.getWidth();
            activity.scaledBitmap = CustomPicEsponActivity.scaleBitmap(loadedBitmap, scaleFactor);
            scaleFactor = (float) activity.targetWidth / loadedBitmap.getWidth();
            previewBitmap = CustomPicEsponActivity.scaleBitmap(loadedBitmap, scaleFactor);
        } else {
            scaleFactor = 2126.0f / loadedBitmap.getHeight();
            activity.scaledBitmap = CustomPicEsponActivity.scaleBitmap(loadedBitmap, scaleFactor);
            scaleFactor = (float) activity.targetHeight / loadedBitmap.getHeight();
            previewBitmap = CustomPicEsponActivity.scaleBitmap(loadedBitmap, scaleFactor);
        }

        activity.imageView.setImageBitmap(previewBitmap);
    }
}
