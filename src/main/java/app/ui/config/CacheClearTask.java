package app.ui.config;

import android.content.Context;

import app.config.CacheSizer;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Clears Glide's disk cache off the main thread, then removes what is left of the folder.
 */
public class CacheClearTask implements Runnable {
    public final CacheSizer sizer;
    public final Context context;

    public CacheClearTask(CacheSizer sizer, Context context) {
        this.sizer = sizer;
        this.context = context;
    }

    @Override
    public void run() {
        Glide.get(context).clearDiskCache();
        sizer.deleteDirectory(context.getCacheDir() + File.separator + "image_manager_disk_cache", true);
    }
}
