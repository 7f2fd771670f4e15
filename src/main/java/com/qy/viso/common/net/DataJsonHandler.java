package com.qy.viso.common.net;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Response handler that parses the reply body with fastjson into the class given to the
 * constructor, which need not extend HttpBaseResponse. The callbacks run on the looper of the
 * thread that created the handler (the main looper for UI code).
 */
public abstract class DataJsonHandler<T> extends TextHttpResponseHandler {

    private static final String TAG = "DataJsonHandler";

    protected final Class<T> clazz;
    /** When true, an HTTP 401 reply clears the stored login, so the next start asks to log in. */
    protected final boolean reloginOnAuthFailure;

    public DataJsonHandler(Class<T> clazz) {
        this(clazz, true);
    }

    public DataJsonHandler(Class<T> clazz, boolean reloginOnAuthFailure) {
        super("UTF-8");
        this.clazz = clazz;
        this.reloginOnAuthFailure = reloginOnAuthFailure;
    }

    public abstract void onSuccess(T data);

    public void onFailure(Throwable error) {
        Log.w(TAG, "request failed: " + error);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        T data;
        try {
            data = JSON.parseObject(responseString, clazz);
        } catch (RuntimeException e) {
            deliverFailure(HttpFailureContext.Type.PARSE, e);
            return;
        }
        if (data == null) {
            deliverFailure(HttpFailureContext.Type.PARSE,
                    new com.alibaba.fastjson.JSONException("empty reply"));
            return;
        }
        onSuccess(data);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (statusCode == 401 && reloginOnAuthFailure) {
            com.qy.viso.common.bean.UserLoginInfo.getInstance().logout();
        }
        Throwable error = throwable != null ? throwable : new Exception("HTTP " + statusCode);
        deliverFailure(HttpFailureContext.classify(statusCode, throwable), error);
    }

    private void deliverFailure(HttpFailureContext.Type type, Throwable error) {
        HttpFailureContext.set(type);
        try {
            onFailure(error);
        } finally {
            HttpFailureContext.set(null);
        }
    }
}
