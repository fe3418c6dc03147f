/*
 * The photo of the CustomPic print screens: the system picker (request 1), the copy of the picked
 * picture to <photo dir>/upload.jpg, its EXIF rotation, the screens' folders, the loading of a
 * photo or template and the bitmap scaling and tinting.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.Toast;

import app.config.AppConfig;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ixderex.phonecut_t.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class PhotoPicker {

    /** Opens the system picture picker; the result comes back as request 1. */
    public static void pick(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 1);
    }

    /** Copies the picked picture to <dir>/upload.jpg; no picture gives the "data null!" toast. */
    public static boolean save(Activity activity, Uri uri, String dir) {
        if (uri == null) {
            Toast.makeText(activity, "data null!", Toast.LENGTH_LONG).show();
            return false;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(new File(dir, "upload.jpg"))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.pic_unexit), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /** The photo's EXIF rotation in degrees (0 when it has none or is not a file). */
    public static int rotation(Uri uri) {
        if (!"file".equals(uri.getScheme())) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** The folder files/<name> ("photo": upload.jpg, the photo the user picked; "print": svae_img.jpg). */
    public static String folder(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Loads a photo, uncached, as a bitmap into target. */
    public static void load(Activity activity, Uri uri, Target<Bitmap> target) {
        Glide.with(activity).asBitmap().load(uri)
                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(target);
    }

    /** A template chosen in SeriesImagesActivity (AppConfig.selectedImage), taken once the preview is measured; else null. */
    public static Uri takeTemplate(int viewHeight) {
        if (viewHeight != 0 && AppConfig.selectedImage != null && AppConfig.selectedImage.length() > 0) {
            String url = AppConfig.selectedImage;
            AppConfig.selectedImage = null;
            return Uri.parse(url);
        }
        return null;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Paints every non-transparent pixel in color, keeping its alpha. */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            if (Color.alpha(pixels[i]) != 0) {
                pixels[i] = (pixels[i] & 0xFF000000) | (color & 0x00FFFFFF);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
