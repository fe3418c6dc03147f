package app.config;

/**
 * Told by DateUtils.download when a download fails (on the main thread); error is the HTTP code
 * or the exception text.
 */
public interface DownloadCallback {
    void onFailure(String error);
}
