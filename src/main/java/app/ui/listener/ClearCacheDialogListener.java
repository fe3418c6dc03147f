/*
 * Handles the confirm dialog for clearing cached images. On confirm it shows a loading dialog, and
 * a background thread then clears Glide's disk and memory caches and deletes the
 * image_manager_disk_cache folder under the external cache directory. After a three-second wait it
 * closes the loading dialog, starts ClassifyActivity with id 2 and finishes the current activity.
 * The worker thread is kept in fragment.syncThread, which the thread clears itself at the end.
 */
package app.ui.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.ui.config.CacheClearTask;
import app.config.CacheSizer;
import app.dialog.ConfirmDialog;
import com.bumptech.glide.Glide;
import app.util.DateUtils;

import com.ixderex.phonecut_t.ClassifyActivity;
import com.ixderex.phonecut_t.R;

import java.io.File;

public class ClearCacheDialogListener implements ConfirmDialog.ButtonListener {
    public final MeFragment fragment;
    public final ConfirmDialog dialog;

    public ClearCacheDialogListener(MeFragment fragment, ConfirmDialog confirmDialog) {
        this.fragment = fragment;
        this.dialog = confirmDialog;
    }

    @Override
    public void onConfirm() {
        // The confirm dialog is closed first, so the loading dialog takes its place on screen.
        dialog.dismiss();
        fragment.dialog = DateUtils.createLoadingDialog(fragment.getActivity(),
                fragment.getString(R.string.clear_cache) + "...", true);
        fragment.dialog.show();

        fragment.syncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                CacheSizer cacheSizer = fragment.cacheSizer;
                Context context = fragment.getActivity();

                // Clear the image disk cache
                try {
                    // Glide's clearDiskCache must not run on the main thread. On that thread the
                    // work goes to CacheClearTask on a new thread; from this worker thread it runs
                    // directly.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        new Thread(new CacheClearTask(cacheSizer, context)).start();
                    } else {
                        Glide.get(context).clearDiskCache();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Clear the in-memory image caches
                try {
                    // clearMemory, by contrast, must run on the main thread, so from a worker
                    // thread it is posted to the main looper.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        Glide imageLoader = Glide.get(context);
                        imageLoader.clearMemory();
                    } else {
                        final Glide imageLoader = Glide.get(context);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                imageLoader.clearMemory();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cacheSizer.deleteDirectory(context.getExternalCacheDir() + File.separator + "image_manager_disk_cache", true);

                try {
                    // The fixed 3000 ms pause keeps the loading dialog visible; an interrupt only
                    // cuts the wait short.
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (null != fragment.dialog && fragment.dialog.isShowing()) {
                    fragment.dialog.dismiss();
                }


                if (null != fragment.syncThread) {
                    fragment.syncThread.interrupt();
                    fragment.syncThread = null;
                }

                // Starts ClassifyActivity with the extra id = 2 and then finishes the hosting
                // activity; both calls are made from this worker thread.
                Bundle bundle = new Bundle();
                bundle.putInt("id", 2);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(fragment.getActivity(), ClassifyActivity.class);
                fragment.startActivity(intent);
                fragment.getActivity().finish();
            }
        });
        fragment.syncThread.start();
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
