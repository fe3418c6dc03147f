/*
 * Takes the bitmap Glide loads for the cloud box preview and scales it to the activity's area
 * height. When a usable model Y value and a non-zero area are known, it tints the bitmap, scales
 * it again by modelY / 172 (capped at 1) and shows it in picView; otherwise it shows the
 * once-scaled bitmap untinted. All results land in activity fields (baseScale, modelScaleX/Y,
 * picBitmap, picWidth/Height). The activity's pre-draw listener, registered here, can then use
 * them.
 */
package app.ui.listener;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.ixderex.phonecut_t.CustomPicCloudBoxActivity;

import java.text.NumberFormat;

public class CloudBoxImageTarget extends SimpleTarget<Bitmap> {
    private final CustomPicCloudBoxActivity activity;

    public CloudBoxImageTarget(CustomPicCloudBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap object, @Nullable Transition<? super Bitmap> imageLoadRequest) {
        Bitmap image = object;
        // With areaHeight 0 the earlier baseScale is kept; an area of 800 and an image 1600 high
        // give 0.5.
        if (this.activity.areaHeight != 0) {
            this.activity.baseScale = ((float) this.activity.areaHeight) / ((float) image.getHeight());
        }
        //缩放包膜
        image = CustomPicCloudBoxActivity.scaleBitmap(image, this.activity.baseScale);
        // Reset first, so the untinted branch leaves modelScaleY at 0 rather than a value from an
        // earlier load.
        this.activity.modelScaleY = 0.0F;
        // The text "null" counts as missing, like null or an empty string, and a zero area width
        // or height also skips the model scaling.
        if (this.activity.modelInfo.getModelY() != null && !this.activity.modelInfo.getModelY().equals("") &&
                !this.activity.modelInfo.getModelY().equals("null") &&
                this.activity.areaWidth != 0 &&
                this.activity.areaHeight != 0 &&
                this.activity.modelInfo.getModelY() != null) {

            try {
                NumberFormat numberFormat = NumberFormat.getInstance();
                numberFormat.setMaximumFractionDigits(4);
                // A Y above 172 caps the ratio at 172 / 172 = 1.0, while a Y of 86 gives 0.5; X is
                // divided by 100 on both paths, so an X of 75 gives 0.75.
                if (Float.parseFloat(this.activity.modelInfo.getModelY()) > 172.0d) {
                    String screenRatio = String.valueOf(Float.parseFloat("172.0") / 172.0f);
                    this.activity.modelScaleY = Float.parseFloat(screenRatio);

                    this.activity.modelScaleX = Float.parseFloat(String.valueOf(Float.parseFloat(this.activity.modelInfo.getModelX()) / 100.0f));
                } else {
                    String screenRatio = String.valueOf(Float.parseFloat(this.activity.modelInfo.getModelY()) / 172.0f);
                    this.activity.modelScaleY = Float.parseFloat(screenRatio);

                    this.activity.modelScaleX = Float.parseFloat(String.valueOf(Float.parseFloat(this.activity.modelInfo.getModelX()) / 100.0f));
                }
                // Tinting comes after the base scaling and before the model scaling, and picWidth
                // and picHeight are read from the final bitmap.
                image = CustomPicCloudBoxActivity.tintBitmap(image, -65536);
                this.activity.picBitmap = CustomPicCloudBoxActivity.scaleBitmap(image, this.activity.modelScaleY); //缩放pic图片

                this.activity.picWidth = this.activity.picBitmap.getWidth();
                this.activity.picHeight = this.activity.picBitmap.getHeight();
                this.activity.picView.setImageBitmap(this.activity.picBitmap);
                // The listener is added only after picWidth and picHeight are set, so they are
                // ready when the activity's pre-draw callback runs.
                this.activity.picView.getViewTreeObserver().addOnPreDrawListener(this.activity);

            } catch (NumberFormatException e) {
                this.activity.picBitmap = image;
                this.activity.picView.setImageBitmap(image);

            } catch (Exception e) {
                if (Float.parseFloat(this.activity.modelInfo.getModelY()) > 172.0d) {
                    String screenRatio = String.valueOf(Float.parseFloat("172.0") / 172.0f);
                    this.activity.modelScaleY = Float.parseFloat(screenRatio);
                    this.activity.modelScaleX = Float.parseFloat(StringUtils.divideModelX(this.activity.modelInfo, 100.0f));
                } else {
                    String screenRatio = String.valueOf(Float.parseFloat(this.activity.modelInfo.getModelY()) / 172.0f);
                    this.activity.modelScaleY = Float.parseFloat(screenRatio);
                    this.activity.modelScaleX = Float.parseFloat(StringUtils.divideModelX(this.activity.modelInfo, 100.0f));
                }

                image = CustomPicCloudBoxActivity.tintBitmap(image, -65536);
                this.activity.picBitmap = CustomPicCloudBoxActivity.scaleBitmap(image, this.activity.modelScaleY);

                this.activity.picWidth = this.activity.picBitmap.getWidth();
                this.activity.picHeight = this.activity.picBitmap.getHeight();

                this.activity.picView.setImageBitmap(this.activity.picBitmap);
                this.activity.picView.getViewTreeObserver().addOnPreDrawListener(this.activity);
            }
        } else {
            this.activity.picBitmap = image;
            this.activity.picView.setImageBitmap(image);
        }
    }
}
