/*
 * Builds a print page for the custom picture and sends it to the printer. It first sets the
 * activity's adjusted bitmap: when a picture matrix is set, the source is drawn through that
 * matrix onto a white 1181 by 2126 bitmap, otherwise the source is reused as is. It then lays out
 * a white 1417 by 2126 page with a scaled side image on the left and the slightly stretched
 * picture to its right. The page is rotated 180 degrees, saved as a JPEG in the temp directory,
 * and its path is handed to the print settings.
 */
package app.ui.listener;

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

import com.epson.isv.eprinterdriver.Ctrl.EPSetting;
import com.epson.isv.eprinterdriver.Ctrl.EPrintManager;
import com.epson.isv.eprinterdriver.Ctrl.PageAttribute;
import com.ixderex.phonecut_t.CustomPicEsponActivity;
import com.ixderex.phonecut_t.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 打印位图的任务
 */
public class PrintBitmapTask implements Runnable {
    private final CustomPicEsponActivity activity;

    public PrintBitmapTask(CustomPicEsponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 自定义图片片重新调整透明图层
        if (activity.picMatrix != null) {
            // Stays null when there is no source bitmap, so the page is then printed without a
            // picture.
            Bitmap adjusted = null;
            if (activity.sourceBitmap != null) {
                Paint adjustPaint = StringUtils.createPaint(true);
                adjusted = Bitmap.createBitmap(1181, 2126, Bitmap.Config.ARGB_8888);
                StringUtils.drawTransformed(adjusted, Color.WHITE, activity.sourceBitmap, activity.picMatrix, adjustPaint);
            }
            activity.adjustedBitmap = adjusted;
        } else {
            activity.adjustedBitmap = activity.sourceBitmap;
        }
        // 第一步对图纸进行拼接
        Paint paint = StringUtils.createPaint(true);
        Canvas canvas = new Canvas();
        // 创建一个位图,规格为打印机的规格
        Bitmap printCanvase = Bitmap.createBitmap(1417, 2126, Bitmap.Config.ARGB_8888);
        // 打印布由CANAVS在这缓冲
        canvas = new Canvas(printCanvase);
        canvas.drawColor(Color.WHITE);
        Resources resources = activity.getResources();
        int drawableResId = R.mipmap.left_box180;

        // The decode targets the resource's own density, so the side image keeps its stored pixel
        // size before the explicit scale below.
        TypedValue value = StringUtils.getResourceValue(resources, drawableResId);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        Bitmap kE1 = BitmapFactory.decodeResource(resources, drawableResId, opts);
        int bitmapWidth = kE1.getWidth();
        int bitmapHeight = kE1.getHeight();

        //图片等比缩放
        int t_heigth = 2126;
        // Fits the side image's height to the 2126-pixel page; for example, a 1063-pixel-high
        // image gives sy = 2.0, applied to both axes to keep its proportions.
        float sy = t_heigth * 1.0f / bitmapHeight;// 求出缩放比例。
        Matrix m = new Matrix();
        m.postScale(sy, sy, 0, 0);

        // The scaled image lands in a strip 236 pixels wide, so anything wider after scaling is
        // cut off; the strip sits 24 pixels from the left and 12 from the top.
        Bitmap targetBitmap = Bitmap.createBitmap(236, t_heigth, Bitmap.Config.ARGB_8888);
        StringUtils.drawScaled(true, new Canvas(targetBitmap), kE1, m);
        canvas.drawBitmap(targetBitmap, 24, 12, paint);

        if (activity.adjustedBitmap != null) {
            int width = activity.adjustedBitmap.getWidth();
            int height = activity.adjustedBitmap.getHeight();

            // 矩阵
            Matrix m1 = new Matrix();
            // 设置长度和宽度的变换比例
            m1.postScale(1.01f, 0.99f);
            // Widens by 1 percent and shortens by 1 percent; a 1181 by 2126 picture becomes about
            // 1193 by 2105 and is drawn at x = 272, y = 12.
            Bitmap resizeBmp = Bitmap.createBitmap(activity.adjustedBitmap, 0, 0, width, height, m1, true);
            boolean isRecycle = false;
            // The adjusted bitmap is recycled once the resized copy exists.
            isRecycle |= !activity.adjustedBitmap.isRecycled();
            if (isRecycle)
                activity.adjustedBitmap.recycle();
            canvas.drawBitmap(resizeBmp, 272, 12, paint);
        }

        // 临时图片路径
        activity.printImagePath = activity.getTempDir(activity.getApplicationContext()) + "/svae_img.jpg";
        File f = new File(activity.printImagePath);
        if (f.exists())
            f.delete();
        // 旋转180度
        Bitmap rotated;
        if (printCanvase == null) {
            rotated = null;
        } else {
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.setRotate(180.0f);
            rotated = Bitmap.createBitmap(printCanvase, 0, 0, printCanvase.getWidth(), printCanvase.getHeight(), rotateMatrix, false);
            // Bitmap.createBitmap may return the very same object, so the page is recycled here
            // only when a new rotated bitmap was made.
            if (!rotated.equals(printCanvase))
                printCanvase.recycle();
        }
        boolean saved = false;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The JPEG is built in memory at quality 100 before being written; a failure is
            // logged and no print is started.
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] datas = stream.toByteArray();
            stream.close();

            FileOutputStream outs = new FileOutputStream(f);
            outs.write(datas);
            outs.close();
            Log.e("aaa", "saved");
            saved = true;
        } catch (Exception e) {
            Log.e("aaa", "Wrong in Class 'BitmapToPng'", e);
        }
        printCanvase.recycle();
        if (activity.progressDialog != null && activity.progressDialog.isShowing())
            activity.progressDialog.cancel();

        if (null != activity.printThread) {// 关闭相应的现场
            activity.printThread.interrupt();
            activity.printThread = null;
        }
        // 将路径发送到打印机
        if (saved && !EPrintManager.instance().isPrintBusy()) {
            EPSetting epSetting = EPSetting.instance();
            epSetting.setSelPageAttri(new PageAttribute(28, 38, 2));
            epSetting.setPrintDirection(0);
            epSetting.setColorMode(0);
            epSetting.setPaperSource(0x80);
            epSetting.setBorderless(false);
            epSetting.setDuplexPrint(false);
            epSetting.setTotalPages(1);
            epSetting.setTemporaryImageFilePath(activity.printImagePath);// 发送要打印的图片
            // Without a print manager only a tip appears and the saved image is left unprinted.
            if (activity.printManager != null)
                activity.printManager.startPrint();// 将要打印的信息发送到打印机
            else
                activity.runOnUiThread(() -> activity.tipHelper.showToast(activity.getString(R.string.show_result_tip7)));
        }
    }
}
