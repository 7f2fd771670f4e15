package com.qy.viso.common.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import core.AppContext;
import com.qy.viso.common.bean.UserLoginInfo;

import java.util.UUID;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * The app's one HTTP client. Every API call is a form POST; replies reach the handler on the
 * looper of the thread that created it. postWithBuvid and request add the device id (buvid) and,
 * when the caller did not, the signed-in uid and token.
 */
public class ApiClient {

    static final String BUVID_FILE = "buvid_file";
    static final String BUVID_KEY = "buvid";
    private static final int TIMEOUT_MS = 20000;

    private static AsyncHttpClient client;
    private static String buvid;

    private ApiClient() {
    }

    /**
     * Builds a new client, dropping the old one and its connections; called again after sign-up
     * so that later calls start clean.
     */
    public static synchronized void init() {
        AsyncHttpClient c = new AsyncHttpClient() {
            // Each request gets a context of its own over the client's shared one: in the shared one,
            // a request running beside another could read that other's connection, already released,
            // and fail with "Connection has been shut down".
            @Override
            protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext shared,
                    HttpUriRequest request, String contentType, ResponseHandlerInterface handler, Context context) {
                return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(shared), request, contentType, handler, context);
            }
        };
        c.setTimeout(TIMEOUT_MS);
        c.setMaxRetriesAndTimeout(1, 1000);
        client = c;
    }

    private static synchronized AsyncHttpClient client() {
        if (client == null) {
            init();
        }
        return client;
    }

    /** Loads the device id from its preference file, making and storing one on first start. */
    public static synchronized String initBuvid() {
        SharedPreferences sp = AppContext.getContext().getSharedPreferences(BUVID_FILE, Context.MODE_PRIVATE);
        String id = sp.getString(BUVID_KEY, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(BUVID_KEY, id).apply();
        }
        buvid = id;
        return id;
    }

    public static String getBuvid() {
        return buvid != null ? buvid : initBuvid();
    }

    /** Plain POST of the caller's parameters. */
    public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        client().post(url, params, handler);
    }

    /** POST with the signed-in user's uid and token added. */
    public static void request(String url, RequestParams params, ResponseHandlerInterface handler) {
        post(url, withLogin(params), handler);
    }

    /** POST with the signed-in user's uid and token and the device id added. */
    public static void postWithBuvid(String url, RequestParams params, ResponseHandlerInterface handler) {
        RequestParams p = withLogin(params);
        p.put("buvid", getBuvid());
        post(url, p, handler);
    }

    private static RequestParams withLogin(RequestParams params) {
        RequestParams p = params != null ? params : new RequestParams();
        UserLoginInfo info = UserLoginInfo.getInstance();
        if (info.isLogin()) {
            if (!p.has("uid")) {
                p.put("uid", String.valueOf(info.getUid()));
            }
            if (!p.has("token")) {
                p.put("token", info.getToken());
            }
        }
        return p;
    }
}
