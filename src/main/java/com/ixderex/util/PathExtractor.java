package com.ixderex.util;

/**
 * Font face handle around the text-outline work of FontInputDialog (a native library in the
 * original). The outline itself comes from Paint.getTextPath, so the handle is only a token:
 * loadFace returns a new non-zero number and releaseFace has nothing to free.
 */
public final class PathExtractor {

    public static long lastFace;

    public static synchronized long loadFace(String fontFilePath, int size) {
        return ++lastFace;
    }

    public static void releaseFace(long face) {
    }
}
