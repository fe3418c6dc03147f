/*
 * Builds a composite image for CustomPicCloudBoxActivity and passes it to the device sender. The
 * source bitmap is drawn through the activity's transform onto a 1181x2126 bitmap, or used as is
 * when there is no transform. A box strip and that result are drawn onto a white 1417x2126 canvas,
 * rotated 180 degrees, and saved as a JPEG in the activity's save directory. Along the way it sets
 * resultBitmap, boxBitmap and savePath on the activity, and it clears saveThread. On failure it
 * posts message 1017 with an empty string; otherwise it sends a JSON request through
 * DeviceCommandSender.runAsync with the handler and 1017.
 */
package app.ui.listener;

import android.graphics.Color;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;

import app.util.StringUtils;
import app.config.AppConfig;
import app.config.DeviceCommandSender;

import com.ixderex.phonecut_t.CustomPicCloudBoxActivity;
import com.ixderex.phonecut_t.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewImageSaver implements Runnable {
    public final CustomPicCloudBoxActivity activity;

    public PreviewImageSaver(CustomPicCloudBoxActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public void run() {
        // With a transform but no source bitmap, resultBitmap becomes null and only the box strip
        // is drawn.
        if (this.activity.transform != null) {
            Bitmap bmpTmp = null;
            if (this.activity.sourceBitmap != null) {
                Paint paint = StringUtils.createPaint(true);
                bmpTmp = Bitmap.createBitmap(1181, 2126, Bitmap.Config.ARGB_8888);
                StringUtils.drawTransformed(bmpTmp, -1, this.activity.sourceBitmap, this.activity.transform, paint);
            }
            this.activity.resultBitmap = bmpTmp;
        } else {
            this.activity.resultBitmap = this.activity.sourceBitmap;
        }
        Paint paint2 = StringUtils.createPaint(true);
        new Canvas();
        Bitmap bmTmp = Bitmap.createBitmap(1417, 2126, Bitmap.Config.ARGB_8888);
        Canvas bmpCanvas = new Canvas(bmTmp);
        bmpCanvas.drawColor(Color.WHITE);
        Resources resources = this.activity.getResources();
        TypedValue TV = StringUtils.getResourceValue(resources, R.mipmap.left_box180);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Setting the target density to the resource's own density stops decoding from rescaling
        // for the screen, so the box keeps its stored pixel size.
        options.inTargetDensity = TV.density;
        Bitmap boxTmp = BitmapFactory.decodeResource(resources, R.mipmap.left_box180, options);
        this.activity.boxBitmap = boxTmp;
        boxTmp.getWidth();
        int boxHeight = boxTmp.getHeight();
        // Fits the box height to 2126; for example, a box 1063 pixels tall is scaled by 2.0.
        // Anything past 236 pixels wide is cut off by the strip bitmap.
        float scale = (2126 * 1.0f) / boxHeight;
        Matrix boxMatrix = new Matrix();
        boxMatrix.postScale(scale, scale, 0.0f, 0.0f);
        // the box strip on the left is 236 px wide, the image is drawn to its right
        Bitmap boxTmp1 = Bitmap.createBitmap(236, 2126, Bitmap.Config.ARGB_8888);
        Canvas boxCanvas = new Canvas(boxTmp1);
        StringUtils.drawScaled(true, boxCanvas, this.activity.boxBitmap, boxMatrix);
        bmpCanvas.drawBitmap(boxTmp1, 0.0f, 0.0f, paint2);
        if (this.activity.resultBitmap != null) {
            // Brings the result to the full height. A transformed result is already 2126 tall, so
            // the scale is 1.0 and its 1181 width exactly fills the space right of the strip (1417
            // − 236).
            float imgScale = 2126.0f / this.activity.resultBitmap.getHeight();
            // The activity keeps the scaled copy in resultBitmap.
            this.activity.resultBitmap = CustomPicCloudBoxActivity.scaleBitmap(this.activity.resultBitmap, imgScale);
            bmpCanvas.drawBitmap(this.activity.resultBitmap, 236.0f, 0.0f, paint2);
        }
        String saveDir = this.activity.getSaveDir(this.activity);
        CustomPicCloudBoxActivity customPicCloudBoxActivity = this.activity;
        customPicCloudBoxActivity.savePath = saveDir + "/svae_img.jpg";
        File saveFile = new File(this.activity.savePath);
        // The old file is removed first, so an older image cannot remain at savePath after a
        // failed write.
        if (saveFile.exists()) {
            saveFile.delete();
        }
        if (bmTmp != null) {
            Bitmap old = bmTmp;
            int width = bmTmp.getWidth();
            int height = bmTmp.getHeight();
            Matrix m = new Matrix();
            m.setRotate(180.0f);
            // A 180-degree rotation flips both axes. The unrotated bitmap is recycled only when
            // createBitmap returned a new object.
            bmTmp = Bitmap.createBitmap(bmTmp, 0, 0, width, height, m, false);
            if (!bmTmp.equals(old)) {
                old.recycle();
            }
        }
        boolean saved = false;
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // Quality 100; the whole JPEG is built in memory and then written to the file in one
            // call.
            bmTmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            byte[] stream1 = outStream.toByteArray();
            outStream.close();
            FileOutputStream fos = new FileOutputStream(saveFile);
            try {
                fos.write(stream1);
            } finally {
                fos.close();
            }
            Log.e("aaa", "saved");
            saved = true;
        } catch (Exception e) {
            Log.e("aaa", "Wrong in Class 'BitmapToPng'", e);
        }
        // The activity's saveThread is interrupted and cleared whether or not the save worked.
        if (this.activity.saveThread != null) {
            this.activity.saveThread.interrupt();
            this.activity.saveThread = null;
        }
        // A failed save sends the box nothing: an empty answer closes the dialog with the failure tip.
        if (!saved) {
            this.activity.handler.obtainMessage(1017, "").sendToTarget();
            return;
        }
        DeviceCommandSender sender = this.activity.deviceCommandSender;
        String deviceName = AppConfig.getInstance().deviceName;
        String deviceId = AppConfig.getInstance().deviceId;
        String deviceKey = AppConfig.getInstance().deviceKey;
        String filePath = this.activity.savePath;
        try {
            // The request carries the device name, id and key from AppConfig, the saved JPEG path,
            // a fixed header string and isLocaSendPc 1. A JSONException is only logged, and then
            // no message is posted.
            JSONObject object = new JSONObject();
            object.put("deviceName", deviceName);
            object.put("deviceId", deviceId);
            object.put("deviceKey", deviceKey);
            object.put("filePath", filePath);
            object.put("headerStr", "YOUR_HEADER_KEY");
            object.put("isLocaSendPc", 1);
            sender.runAsync(this.activity.handler, 1017, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
