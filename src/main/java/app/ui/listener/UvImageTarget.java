/*
 * Glide delivers the loaded bitmap here. It is first scaled so its height fits the view. If the
 * model's Y value is usable and the view has been measured, heightRatio becomes modelY / 172,
 * capped at 1, and widthRatio becomes modelX / 100. The bitmap is then tinted red, scaled by
 * heightRatio and shown, and its size is stored on the activity. The activity is registered as a
 * pre-draw listener. In every other case the view-fitted bitmap is shown untinted.
 */
package app.ui.listener;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.ixderex.phonecut_t.CustomPicUvActivity;

import java.text.NumberFormat;

//自定义UV打印--imgUrl设置监听图片
public class UvImageTarget extends SimpleTarget<Bitmap> {
    public final CustomPicUvActivity activity;

    public UvImageTarget(CustomPicUvActivity activity) {
        this.activity = activity;
    }

    /**
     * The loaded resource arrives as a Bitmap (the target is typed SimpleTarget<Bitmap>), so no
     * cast is needed.
     */
    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        Bitmap bmp = resource;
        // With viewHeight still 0, the activity's previous scale is reused. Example: a view 800
        // high and a bitmap 400 high give a scale of 2.0.
        if (activity.viewHeight != 0) {
            activity.scale = (float) activity.viewHeight / bmp.getHeight();
        }
        bmp = CustomPicUvActivity.scaleBitmap(bmp, activity.scale);
        // The reset means every path that skips the ratio computation leaves heightRatio at 0.
        activity.heightRatio = 0;
        // Both view sizes must be non-zero, and modelY must be non-null and neither "" nor "null".
        if (activity.modelInfo.getModelY() != null
                && !activity.modelInfo.getModelY().equals("") && !activity.modelInfo.getModelY().equals("null")
                && activity.viewWidth != 0 && activity.viewHeight != 0 && activity.modelInfo.getModelY() != null) {
            try {
                NumberFormat numberFormat = NumberFormat.getInstance();
                numberFormat.setMaximumFractionDigits(4);
                // Any modelY above 172 sets heightRatio to exactly 1.0.
                if (Float.parseFloat(activity.modelInfo.getModelY()) > 172.0) {
                    String result = String.valueOf(Float.parseFloat("172.0") / 172.0f);
                    activity.heightRatio = Float.parseFloat(result);
                    // If modelX does not parse, NumberFormatException goes to the handler below,
                    // with heightRatio already set.
                    String result2 = String.valueOf(Float.parseFloat(activity.modelInfo.getModelX()) / 100.0f);
                    activity.widthRatio = Float.parseFloat(result2);
                } else {
                    // Example: a modelY of 150 gives about 0.872, and a modelX of 70 gives a
                    // widthRatio of 0.7.
                    String result = String.valueOf(Float.parseFloat(activity.modelInfo.getModelY()) / 172.0f);
                    activity.heightRatio = Float.parseFloat(result);
                    String result2 = String.valueOf(Float.parseFloat(activity.modelInfo.getModelX()) / 100.0f);
                    activity.widthRatio = Float.parseFloat(result2);
                }
                // The tint is applied to the view-fitted bitmap before the ratio scaling.
                bmp = CustomPicUvActivity.colorBitmap(bmp, 0xffff0000);//ff0000
                //第三步压缩调整大小
                activity.displayBitmap = CustomPicUvActivity.scaleBitmap(bmp, activity.heightRatio);
                // The width and height stored here are those of the final scaled bitmap.
                activity.bitmapWidth = activity.displayBitmap.getWidth();
                activity.bitmapHeight = activity.displayBitmap.getHeight();
                activity.imageView.setImageBitmap(activity.displayBitmap);
                //要在布局显示完毕以后才进行绘制，这样才可以获取到宽度与高度
                activity.imageView.getViewTreeObserver().addOnPreDrawListener(activity);
            } catch (NumberFormatException e) {
                // The fallback shows the view-fitted bitmap without tint or ratio scaling, and no
                // pre-draw listener is added.
                activity.displayBitmap = bmp;
                activity.imageView.setImageBitmap(bmp);
            } catch (Exception e) {
                // Repeats the same steps with widthRatio from StringUtils.divideModelX; anything thrown in here is
                // not caught and leaves this callback.
                if (Float.parseFloat(activity.modelInfo.getModelY()) > 172.0) {
                    String result = String.valueOf(Float.parseFloat("172.0") / 172.0f);
                    activity.heightRatio = Float.parseFloat(result);
                    String result2 = StringUtils.divideModelX(activity.modelInfo, 100.0f);
                    activity.widthRatio = Float.parseFloat(result2);
                } else {
                    String result = String.valueOf(Float.parseFloat(activity.modelInfo.getModelY()) / 172.0f);
                    activity.heightRatio = Float.parseFloat(result);
                    String result2 = StringUtils.divideModelX(activity.modelInfo, 100.0f);
                    activity.widthRatio = Float.parseFloat(result2);
                }
                bmp = CustomPicUvActivity.colorBitmap(bmp, 0xffff0000);//ff0000
                //第三步压缩调整大小
                activity.displayBitmap = CustomPicUvActivity.scaleBitmap(bmp, activity.heightRatio);
                activity.bitmapWidth = activity.displayBitmap.getWidth();
                activity.bitmapHeight = activity.displayBitmap.getHeight();

                activity.imageView.setImageBitmap(activity.displayBitmap);
                //要在布局显示完毕以后才进行绘制，这样才可以获取到宽度与高度
                activity.imageView.getViewTreeObserver().addOnPreDrawListener(activity);
            }
        } else {
            // Without usable model data or a measured view, only the height-fitted bitmap is
            // shown.
            activity.displayBitmap = bmp;
            activity.imageView.setImageBitmap(bmp);
        }
    }
}
