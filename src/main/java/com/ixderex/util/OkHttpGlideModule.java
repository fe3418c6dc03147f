/*
 * Makes Glide fetch every GlideUrl image through one OkHttpClient whose TLS socket factory is
 * built around a SystemTrustManager. applyOptions changes nothing in the builder.
 * registerComponents builds the client and swaps it into Glide's registry.
 */
package com.ixderex.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import app.config.SystemTrustManager;
import okhttp3.OkHttpClient;

/**
 * Glide 模块：图片经 OkHttp 加载，HTTPS 证书交给 SystemTrustManager 校验（清单 meta-data 注册）
 */
public class OkHttpGlideModule implements GlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            SystemTrustManager trustManager = new SystemTrustManager(this);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        // replace removes Glide's own GlideUrl-to-InputStream loaders, so image loads use only
        // this client. If the TLS setup above threw, the exception is printed and the client is
        // still built, with OkHttp's default socket factory.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(builder.build()));
    }
}
