package com.qy.viso.utils.glide;

import i3.g_2;
import i3.m_2;
import i3.n_2;
import i3.q_2;

import okhttp3.e_2;

public class OkHttpUrlLoader implements m_2 {

    /** The default factory for {@link OkHttpUrlLoader}s. */
     public static class OkHttpUrlLoaderFactory implements n_2 {
        private e_2.a_2 callFactory;

        public OkHttpUrlLoaderFactory(e_2.a_2 callFactory) {
            this.callFactory = callFactory;
        }

        @Override
        public m_2 a(q_2 multiFactory) {
            return new OkHttpUrlLoader(callFactory);
        }

        @Override
        public void teardown() {
            // Do nothing, this instance doesn't own the client.
        }
    }

    private final e_2.a_2 callFactory;

    public OkHttpUrlLoader(e_2.a_2 callFactory) {
        this.callFactory = callFactory;
    }


    @Override
    public boolean a(Object model) {
        return canHandle((g_2) model);
    }

    @Override
    public m_2.a_2 b(Object model, int width, int height, c3.e_2 options) {
        return buildLoadData((g_2) model, width, height, options);
    }

    public m_2.a_2 buildLoadData(g_2 model, int width, int height,
                                         c3.e_2 options) {
        return new m_2.a_2(model, new b3.a_2(callFactory, model));
    }

    public boolean canHandle(g_2 model) {
        return true;
    }
}
