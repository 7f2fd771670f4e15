/*
 * Connects Glide's model-loading API to OkHttp. The nested factory holds a Call.Factory handed in
 * at registration and builds loaders that share it. Each loader turns a GlideUrl into LoadData
 * whose OkHttpStreamFetcher runs the request and yields the response body as an InputStream.
 */
package com.qy.viso.utils.glide;

import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    /** The default factory for {@link OkHttpUrlLoader}s. */
     public static class OkHttpUrlLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private Call.Factory callFactory;

        public OkHttpUrlLoaderFactory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Every loader built here shares the one call factory, so all image requests use the
            // client settings chosen by the registering code.
            return new OkHttpUrlLoader(callFactory);
        }

        @Override
        public void teardown() {
            // Do nothing, this instance doesn't own the client.
        }
    }

    private final Call.Factory callFactory;

    public OkHttpUrlLoader(Call.Factory callFactory) {
        this.callFactory = callFactory;
    }


    @Override
    public boolean handles(GlideUrl model) {
        // canHandle always returns true, so this loader accepts every GlideUrl it is offered.
        return canHandle(model);
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height,
                                         Options options) {
        // The URL itself is the cache key, so Glide's caches treat equal URLs as one image
        // whatever the requested width, height or options.
        return new LoadData<>(model, new OkHttpStreamFetcher(callFactory, model));
    }

    public boolean canHandle(GlideUrl model) {
        return true;
    }
}
