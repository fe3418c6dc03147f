package app.config;

/**
 * Told by DateUtils.download how a download ended (on the main thread): savePath once the file is
 * saved, or error, the HTTP code or the exception text.
 */
public interface DownloadCallback {
    void onSuccess(String savePath);

    void onFailure(String error);
}
