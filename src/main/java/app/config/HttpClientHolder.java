package app.config;

import app.util.DateUtils;

import java.util.concurrent.TimeUnit;

public final class HttpClientHolder {
    public static volatile f.x client;

    public static f.x getClient() {
        // Double-checked locking: the volatile field and the second null check inside the lock
        // mean only one client is built, even when threads race here.
        if (client == null) {
            synchronized(HttpClientHolder.class) {
                if (client == null) {
                    f.x.b_2 builder = new f.x.b_2();
                    builder.a(10L, TimeUnit.SECONDS);
                    builder.b(15L, TimeUnit.SECONDS);
                    builder.c(15L, TimeUnit.SECONDS);
                    builder.w = true;
                    builder.a(DateUtils.create());
                    builder.a(new RequestInterceptor());
                    client = new f.x(builder);
                }
            }
        }
        return client;
    }
}
