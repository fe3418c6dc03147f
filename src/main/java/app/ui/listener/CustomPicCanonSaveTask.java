/*
 * Builds a print image on the canon picture screen and hands it back for sharing. It renders the
 * user's picture through the activity's transform matrix onto a 1181x2126 white page. A scaled
 * left template strip and the picture are placed side by side on a 1417x2126 canvas, which is
 * rotated 180 degrees and written as JPEG to the save directory. It then dismisses the progress
 * dialog, stores a Uri for the file on the activity and signals the handler with message 1026.
 */
package app.ui.listener;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.FileProvider;

import app.util.StringUtils;

import com.ixderex.phonecut_t.CustomPicCanonActivity;
import com.ixderex.phonecut_t.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 后台任务：合成图片、旋转后保存到文件
 */
public class CustomPicCanonSaveTask implements Runnable {
    private final CustomPicCanonActivity activity;

    public CustomPicCanonSaveTask(CustomPicCanonActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Bitmap bmp;
        // Without a transform matrix, the source bitmap is used at its own size. With one, a null
        // source gives no picture and only the template is drawn.
        if (this.activity.transformMatrix != null) {
            Bitmap temp = this.activity.sourceBitmap;
            if (temp != null) {
                Paint paint = StringUtils.createPaint(true);
                bmp = Bitmap.createBitmap(1181, 2126, Bitmap.Config.ARGB_8888);
                StringUtils.drawTransformed(bmp, Color.WHITE, temp, this.activity.transformMatrix, paint);
            } else {
                bmp = null;
            }
        } else {
            bmp = this.activity.sourceBitmap;
        }

        Paint paint2 = StringUtils.createPaint(true);
        Canvas canvas2 = new Canvas();
        Bitmap combined = Bitmap.createBitmap(1417, 2126, Bitmap.Config.ARGB_8888);
        canvas2 = new Canvas(combined);
        canvas2.drawColor(Color.WHITE);

        Resources res = this.activity.getResources();
        TypedValue value = StringUtils.getResourceValue(res, R.mipmap.left_box180);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        Bitmap template = BitmapFactory.decodeResource(res, R.mipmap.left_box180, opts);

        // Scales the template so its height fills the 2126 px page. The target bitmap is 236 px
        // wide, so anything wider after scaling is cropped.
        float scale = (1.0f * 2126) / (float) template.getHeight();
        Matrix matrix1 = new Matrix();
        matrix1.postScale(scale, scale, 0.0f, 0.0f);

        Bitmap scaledTemplate = Bitmap.createBitmap(236, 2126, Bitmap.Config.ARGB_8888);
        StringUtils.drawScaled(true, new Canvas(scaledTemplate), template, matrix1);

        // The strip is drawn at x -14 and is 236 px wide, so it ends at x 222, exactly where the
        // picture starts. Both are raised 42 px, which crops their top rows and leaves a white
        // band at the bottom.
        canvas2.drawBitmap(scaledTemplate, -14.0f, -42.0f, paint2);

        if (bmp != null) {
            canvas2.drawBitmap(bmp, 222.0f, -42.0f, paint2);
        }

        String dirPath = this.activity.getSaveDirectory(this.activity.getApplicationContext());
        String fullPath = dirPath + "/svae_img.jpg";
        File saveFile = new File(fullPath);
        // Any existing file with this name is deleted first, so each run replaces the previous
        // output.
        if (saveFile.exists()) {
            saveFile.delete();
        }

        Bitmap finalBitmap = null;
        if (combined != null) {
            int width = combined.getWidth();
            int height = combined.getHeight();
            Matrix mat = new Matrix();
            mat.setRotate(180.0f);

            finalBitmap = Bitmap.createBitmap(combined, 0, 0, width, height, mat, false);
            // createBitmap can return the same object, so combined is recycled here only when a
            // new rotated bitmap was made.
            if (!finalBitmap.equals(combined)) {
                combined.recycle();
            }
        }

        boolean saved = false;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageData = baos.toByteArray();
            baos.close();
            FileOutputStream fos = new FileOutputStream(saveFile);
            fos.write(imageData);
            fos.close();
            saved = true;
            Log.e("aaa", "saved");
        } catch (Exception e) {
            Log.e("aaa", "Wrong in Class 'BitmapToPng'", e);
        }

        Dialog dialog = this.activity.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            this.activity.progressDialog.cancel();
        }

        combined.recycle();

        if (!saved) {
            // nothing to print: the send button is given back for another try
            this.activity.runOnUiThread(() -> activity.findViewById(R.id.bt_send_file).setEnabled(true));
            return;
        }

        Context ctx = this.activity.getApplicationContext();
        Uri shareUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later, a FileProvider content Uri is built with the authority
            // packageName plus ".fileprovider"; older versions use a plain file Uri.
            shareUri = FileProvider.getUriForFile(ctx,
                    StringUtils.concat(new StringBuilder(), ctx.getApplicationInfo().packageName, ".fileprovider"),
                    new File(fullPath));
        } else {
            shareUri = Uri.fromFile(new File(fullPath));
        }

        this.activity.shareUri = shareUri;
        this.activity.handler.sendEmptyMessage(1026);
    }
}
