package app.config;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size of the image cache (cacheDir/image_manager_disk_cache) for the Me tab's clear-cache row,
 * and removal of that folder.
 */
public class CacheSizer {

    /**
     * Total bytes of all files under dir (0 for a missing dir).
     */
    public long calculateSize(File dir) throws Exception {
        long size = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return dir.isFile() ? dir.length() : 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                size += calculateSize(file);
            } else {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Human text of a byte count, e.g. 0B, 512B, 1.2KB, 3.45MB.
     */
    public static String formatSize(double size) {
        DecimalFormat format = new DecimalFormat("#.##");
        double kb = size / 1024;
        if (kb < 1) {
            return format.format(size) + "B";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return format.format(kb) + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return format.format(mb) + "MB";
        }
        return format.format(gb) + "GB";
    }

    /**
     * Deletes everything under path; the folder itself too when deleteThisPath is set.
     */
    public void deleteDirectory(String path, boolean deleteThisPath) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }
}
