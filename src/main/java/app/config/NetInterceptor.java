/*
 * Application interceptor added to every OkHttp client the app builds (HttpClientHolder and the
 * file downloads). It passes each request on unchanged.
 */
package app.config;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class NetInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
