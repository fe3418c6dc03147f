/*
 * Downloads a new APK (the url built from the 1010 reply's apk_url) with a progress dialog, then
 * hands it to the package installer through the app's FileProvider. Started from AboutActivity
 * (check for updates) and LoginActivity (first start).
 */
package app.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ixderex.phonecut_t.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the file at the first URL argument on a background thread into update.apk, showing a
 * horizontal percent dialog, then opens it for installing through a FileProvider content URI.
 * onPreExecute creates the dialog that onProgressUpdate fills and onPostExecute dismisses, so
 * execute must run it first. doInBackground returns the saved file or null, and null shows an
 * error toast instead of the install intent.
 */
public class UpdateDownloadTask extends AsyncTask<String, Integer, File> {
    public final Activity activity;
    public ProgressDialog progressDialog;

    public UpdateDownloadTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(activity.getString(R.string.update) + "...");
        progressDialog.setMax(100);
        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Saves the APK as download/update.apk in the app's external files (cache dir without one).
     * Returns null when the download fails.
     */
    @Override
    public File doInBackground(String... urls) {
        File dir = activity.getExternalFilesDir("download");
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        dir.mkdirs();
        File apk = new File(dir, "update.apk");
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(urls[0]).build()).execute();
            ResponseBody body = response.body();
            // A non-2xx reply or a missing body gives null; closing the response releases its
            // connection.
            if (!response.isSuccessful() || body == null) {
                response.close();
                return null;
            }
            // contentLength is -1 when the server sends no length; then no progress is published
            // and the bar stays at 0.
            long total = body.contentLength();
            long done = 0;
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    // The product is computed in long, so large files do not overflow: 4096 of
                    // 8192 bytes gives 50.
                    publishProgress((int) (done * 100 / total));
                }
            }
            out.close();
            response.close();
            return apk;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partly written file so a failed download leaves no truncated update.apk
            // behind.
            apk.delete();
            return null;
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }

    @Override
    public void onPostExecute(File apk) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (apk == null) {
            Toast.makeText(activity, activity.getString(R.string.error_networt), Toast.LENGTH_SHORT).show();
            return;
        }
        // getUriForFile throws unless the provider with this authority exposes the file's
        // directory.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK starts it in its own
        // task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
