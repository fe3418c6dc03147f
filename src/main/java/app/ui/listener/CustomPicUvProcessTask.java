/*
 * Composes the UV picture screen's print image and uploads it. The user's picture is rendered
 * through the activity's transform matrix onto a 1275x2244 page and stored as resultBitmap. It is
 * then rescaled to 2185 px high and placed beside a scaled template strip on a 1476x2244 white
 * canvas. The canvas is JPEG-encoded and its JFIF density fields are patched. The Base64 text is
 * then submitted through apiRequests, with uploadHandler receiving the reply: type 2 when saveOnly
 * is set, 1 otherwise.
 */
package app.ui.listener;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;

import app.util.StringUtils;

import app.config.AppConfig;

import com.ixderex.phonecut_t.CustomPicUvActivity;
import com.ixderex.phonecut_t.R;

import java.io.ByteArrayOutputStream;

/**
 * 后台任务：合成图片，准备上传
 */
public class CustomPicUvProcessTask implements Runnable {
    private final CustomPicUvActivity activity;

    public CustomPicUvProcessTask(CustomPicUvActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (this.activity.transformMatrix != null) {
            Bitmap source = this.activity.sourceBitmap;
            Bitmap transformed;
            if (source == null) {
                transformed = null;
            } else {
                Paint paint = StringUtils.createPaint(true);
                transformed = Bitmap.createBitmap(1275, 2244, Bitmap.Config.ARGB_8888);
                StringUtils.drawTransformed(transformed, Color.WHITE, source, this.activity.transformMatrix, paint);
            }
            // resultBitmap is a field of the activity, so this task's intermediate picture is
            // visible to the activity as soon as it is written.
            this.activity.resultBitmap = transformed;
        } else {
            this.activity.resultBitmap = this.activity.sourceBitmap;
        }

        Paint paint2 = StringUtils.createPaint(true);
        Canvas canvas2 = new Canvas();
        Bitmap combined = Bitmap.createBitmap(1476, 2244, Bitmap.Config.ARGB_8888);
        canvas2 = new Canvas(combined);
        canvas2.drawColor(Color.WHITE);

        Resources res = this.activity.getResources();
        TypedValue value = StringUtils.getResourceValue(res, R.mipmap.left_box190);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        Bitmap template = BitmapFactory.decodeResource(res, R.mipmap.left_box190, opts);

        // The template is scaled to the 2244 px page height and drawn into a 191 px wide strip.
        // Placed at x 5, the strip ends at x 196.
        float scale = (1.0f * 2244) / (float) template.getHeight();
        Matrix matrix1 = new Matrix();
        matrix1.postScale(scale, scale, 0.0f, 0.0f);

        Bitmap scaledTemplate = Bitmap.createBitmap(191, 2244, Bitmap.Config.ARGB_8888);
        StringUtils.drawScaled(true, new Canvas(scaledTemplate), template, matrix1);

        canvas2.drawBitmap(scaledTemplate, 5.0f, 0.0f, paint2);

        if (this.activity.resultBitmap != null) {
            // Scales the picture so its height becomes 2185 px; a 2244 px tall page gives a factor
            // of about 0.974. It is drawn at x 201, 5 px after the strip.
            this.activity.scaleFactor = ((float) 2185) / (float) this.activity.resultBitmap.getHeight();
            this.activity.resultBitmap = CustomPicUvActivity.scaleBitmap(this.activity.resultBitmap, this.activity.scaleFactor);
            canvas2.drawBitmap(this.activity.resultBitmap, 201.0f, 0.0f, paint2);
        }

        // Interrupts the activity's worker thread and drops the reference to it. Nothing in this
        // method checks the interrupt flag, so encoding and upload still run.
        if (this.activity.workerThread != null) {
            this.activity.workerThread.interrupt();
            this.activity.workerThread = null;
        }

        byte[] imageData = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            combined.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            imageData = baos.toByteArray();
            baos.close();

            // 修改JPEG的DPI元数据（JFIF段，设为300 DPI）
            int jfifPos = -1;
            // Finds the first FF E0 marker whose bytes at offsets 4 to 7 match the identifier.
            // Stopping before length - 8 keeps i + 7 inside the array.
            for (int i = 0; i < imageData.length - 8; i++) {
                if ((imageData[i] & 0xFF) == 0xFF &&
                        (imageData[i + 1] & 0xFF) == 0xE0 &&
                        imageData[i + 4] == 0x4A &&
                        imageData[i + 5] == 0x46 &&
                        imageData[i + 6] == 0x49 &&
                        imageData[i + 7] == 0x46) {
                    jfifPos = i;
                    break;
                }
            }
            // Patches only when offset +15 lies inside the array, writing the bytes at offsets 11
            // through 15 from the marker. A JPEG without that segment is uploaded unchanged.
            if (jfifPos != -1 && jfifPos + 14 + 1 < imageData.length) {
                imageData[jfifPos + 11] = 0x01;
                imageData[jfifPos + 12] = 0x01;
                imageData[jfifPos + 12 + 1] = 0x2C;
                imageData[jfifPos + 14] = 0x01;
                imageData[jfifPos + 14 + 1] = 0x2C;
            }
        } catch (Exception ex) {
            // Any failure here discards the image data, so nothing is uploaded and no tip is
            // shown.
            Log.e("getBitmapDpi", "getBitmapDpi", ex);
            imageData = null;
        }

        if (imageData != null) {
            this.activity.encodedImage = Base64.encodeToString(imageData, Base64.DEFAULT);
            // Uploads only when printIp is non-empty; otherwise it shows only the
            // tip_auto_check_ip toast.
            if (this.activity.encodedImage != null &&
                    AppConfig.getInstance().printIp != null &&
                    AppConfig.getInstance().printIp.length() > 0) {

                if (this.activity.saveOnly) {
                    this.activity.apiRequests.submitImage(
                            this.activity.uploadHandler,
                            AppConfig.getInstance().lineType,
                            this.activity.encodedImage,
                            "2",
                            "save.jpg",
                            AppConfig.getInstance().printIp
                    );
                } else {
                    this.activity.apiRequests.submitImage(
                            this.activity.uploadHandler,
                            AppConfig.getInstance().lineType,
                            this.activity.encodedImage,
                            "1",
                            "save.jpg",
                            AppConfig.getInstance().printIp
                    );
                }
            } else {
                this.activity.runOnUiThread(() -> this.activity.tipHelper.showToast(this.activity.getString(R.string.tip_auto_check_ip)));
            }
        }
    }
}
