/*
 * Builds the final print image and saves it as a JPEG. printBitmap is rendered through the
 * activity's imageMatrix and pasted beside the left_box180 strip on a white 1417 by 2126 canvas.
 * The result is rotated 180 degrees and written to svae_img.jpg in the activity's image directory,
 * after which the task dismisses loadingDialog, clears saveThread and opens
 * UploadPictureWebActivity.
 */
package app.ui.listener;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;

import app.util.StringUtils;

import com.ixderex.phonecut_t.CustomPicPrintServerActivity;
import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.UploadPictureWebActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SaveImageTask implements Runnable {
    public final CustomPicPrintServerActivity activity;

    public SaveImageTask(CustomPicPrintServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Bitmap finalBitmap = null;
        Matrix currentMatrix = activity.imageMatrix;
        
        // With both imageMatrix and printBitmap present, printBitmap is redrawn through the matrix
        // onto a 1181 by 2126 bitmap; otherwise printBitmap is used as is and may be null.
        if (currentMatrix != null && activity.printBitmap != null) {
            Paint paint = StringUtils.createPaint(true);
            finalBitmap = Bitmap.createBitmap(1181, 2126, Bitmap.Config.ARGB_8888);
            StringUtils.drawTransformed(finalBitmap, -1, activity.printBitmap, currentMatrix, paint);
        } else {
            finalBitmap = activity.printBitmap;
        }

        Paint paint = StringUtils.createPaint(true);
        
        // 2. 创建最终合成图
        Canvas canvas = new Canvas();
        Bitmap bmBackground = Bitmap.createBitmap(1417, 2126, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bmBackground);
        canvas.drawColor(Color.WHITE);

        // 3. 左侧图片按整张高度缩放
        Resources res = activity.getResources();
        TypedValue value = StringUtils.getResourceValue(res, R.mipmap.left_box180);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Matching inTargetDensity to the resource's own density keeps decodeResource from
        // rescaling the strip for the screen.
        options.inTargetDensity = value.density;

        activity.leftBoxBitmap = BitmapFactory.decodeResource(res, R.mipmap.left_box180, options);
        activity.leftBoxBitmap.getWidth();
        // The strip is scaled uniformly to height 2126, so a 1063-pixel-tall source gets scale
        // 2.0; anything wider than 236 after scaling is cut off by the 236-wide bitmap.
        float scaleValue = (1.0f * 2126) / activity.leftBoxBitmap.getHeight();
        Matrix rulerMat = new Matrix();
        rulerMat.postScale(scaleValue, scaleValue, 0.0F, 0.0F);

        Bitmap scaledLeftRuleBitmap = Bitmap.createBitmap(236, 2126, Bitmap.Config.ARGB_8888);
        Canvas paintRuleCanvas = new Canvas(scaledLeftRuleBitmap);
        StringUtils.drawScaled(true, paintRuleCanvas, activity.leftBoxBitmap, rulerMat);
        
        canvas.drawBitmap(scaledLeftRuleBitmap, 0.0F, 0.0F, paint);

        // 4. 图片摆放区
        if (finalBitmap != null) {
            // The image is scaled to full height and drawn at x = 236, right of the strip; a
            // 1181-wide result fills the canvas exactly, since 236 + 1181 = 1417.
            float s = (float) 2126 / finalBitmap.getHeight();
            Bitmap imgScaledBitmap = CustomPicPrintServerActivity.scaleBitmap(finalBitmap, s);
            canvas.drawBitmap(imgScaledBitmap, 236.0F, 0.0F, paint);
        }

        // 5. 旋转 180 度后保存为 jpg
        File file = new File(activity.getImageDir(activity.getApplicationContext()) + "/svae_img.jpg");
        if (file.exists()) file.delete();
        
        Bitmap rotatedBitmap = null;
        if (bmBackground != null) {
            int w = bmBackground.getWidth();
            int h = bmBackground.getHeight();
            Matrix matrix = new Matrix();
            matrix.setRotate(180.0f);
            rotatedBitmap = Bitmap.createBitmap(bmBackground, 0, 0, w, h, matrix, false);
            // The unrotated background is recycled only when createBitmap returned a new object,
            // since recycling the returned instance would destroy the rotated copy.
            if (!rotatedBitmap.equals(bmBackground)) {
                bmBackground.recycle();
            }
        }

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Any exception while compressing or writing is only logged, and the steps below still
            // run.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            bos.close();
            
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bitmapdata);
            } finally {
                fos.close();
            }
            Log.e("aaa", "saved");
        } catch (Exception e) {
            Log.e("aaa", "Wrong in Class 'BitmapToPng'", e);
        }

        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        
        if (activity.saveThread != null) {
            activity.saveThread.interrupt();
            activity.saveThread = null;
        }
        
        bmBackground.recycle();

        // The upload screen opens even when saving failed, because the catch above does not
        // return.
        activity.startActivity(new Intent(activity, UploadPictureWebActivity.class));
    }
}
