/*
 * Sets up the app's Glide image loading. applyOptions caps the in-memory LRU cache by the heap
 * limit and puts an 80 MB disk cache in an "image_cache" folder of internal cache storage.
 * registerComponents swaps the default URL-to-stream loader for an OkHttpUrlLoader. That loader
 * uses one OkHttpClient with its own timeouts, retry, TLS socket factory and hostname verifier.
 */
package com.qy.viso.utils.glide;

import android.content.Context;

import base.SslUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class LoveClubGlideModel implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // memory cache大小为最大可用内存的1/10
        int memoryCacheSizeBytes =(int) Runtime.getRuntime().maxMemory() / 10;
        // With a 256 MB heap limit (268,435,456 bytes), the cache gets 26,843,545 bytes, about
        // 25.6 MB, after integer division.
        builder.setMemoryCache(new LruResourceCache(memoryCacheSizeBytes));
        // 设置临时磁盘缓存大小为80
        int diskCacheSizeBytes = 1024 * 1024 * 80;  // 80 MB
        // 使用自定义目录
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "image_cache", diskCacheSizeBytes));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Register the OkHttp integration.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(60000L, TimeUnit.MILLISECONDS)
                .sslSocketFactory(SslUtils.getSslSocketFactory(), new SslUtils.SslTrustManager())
                .hostnameVerifier(new SslUtils.SslHostnameVerifier())
                .build();
        // replace rather than append, so every GlideUrl fetched as an InputStream goes through
        // this client instead of Glide's built-in loader.
        registry.replace(
                GlideUrl.class, InputStream.class, new OkHttpUrlLoader.OkHttpUrlLoaderFactory(okHttpClient));
    }
}
