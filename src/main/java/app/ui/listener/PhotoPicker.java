/*
 * The photo of the CustomPic print screens: the system picker (request 1), the copy of the picked
 * picture to <photo dir>/upload.jpg, and its EXIF rotation.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.Toast;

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
}
