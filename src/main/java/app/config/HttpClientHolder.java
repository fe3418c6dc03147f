/*
 * Lazily builds one shared OkHttpClient with fixed timeouts, retry on connection failure, a custom
 * TLS setup and an interceptor.
 */
package app.config;

import app.util.DateUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class HttpClientHolder {
    public static volatile OkHttpClient client;

    public static OkHttpClient getClient() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // client, and the second check inside the lock stops two threads from each building one.
        if (client == null) {
            synchronized(HttpClientHolder.class) {
                if (client == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(10L, TimeUnit.SECONDS);
                    builder.readTimeout(15L, TimeUnit.SECONDS);
                    builder.writeTimeout(15L, TimeUnit.SECONDS);
                    builder.retryOnConnectionFailure(true);
                    builder.sslSocketFactory(DateUtils.getSslSocketFactory(), new SystemTrustManager(null));
                    builder.addInterceptor(new NetInterceptor());
                    client = builder.build();
                }
            }
        }
        return client;
    }
}
