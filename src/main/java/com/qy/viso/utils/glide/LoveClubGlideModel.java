package com.qy.viso.utils.glide;

import android.content.Context;

import base.SslUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

import f3.f_2;
import f3.g_2;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import r3.b_2;

public class LoveClubGlideModel implements b_2 {
    @Override
    public void a(Context context, GlideBuilder builder) {
        // memory cache大小为最大可用内存的1/10
        int memoryCacheSizeBytes =(int) Runtime.getRuntime().maxMemory() / 10;
        builder.c(new g_2(memoryCacheSizeBytes));
        // 设置临时磁盘缓存大小为80
        int diskCacheSizeBytes = 1024 * 1024 * 80;  // 80 MB
        // 使用自定义目录
        builder.b(new f_2(context, "image_cache", diskCacheSizeBytes));
    }

    @Override
    public void b(Context context, Glide glide, Registry registry) {
        // Register the OkHttp integration.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .N(true)
                .c(15L, TimeUnit.SECONDS)
                .M(60000L, TimeUnit.MILLISECONDS)
                .c0(SslUtils.getSslSocketFactory(), new SslUtils.SslTrustManager())
                .I(new SslUtils.SslHostnameVerifier())
                .a();
        registry.r(
                i3.g_2.class, InputStream.class, new OkHttpUrlLoader.OkHttpUrlLoaderFactory(okHttpClient));
    }
}
