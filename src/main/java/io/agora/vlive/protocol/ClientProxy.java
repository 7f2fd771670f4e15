package io.agora.vlive.protocol;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;

import java.util.Map;

import app.util.AppUtils;

/**
 * The live module's way to the backend: posts a /live/... path with the common parameters plus
 * the given ones.
 */
public final class ClientProxy {
    private static final ClientProxy INSTANCE = new ClientProxy();

    private ClientProxy() {
    }

    public static ClientProxy instance() {
        return INSTANCE;
    }

    public void post(String path, Map<String, String> params, AsyncHttpResponseHandler handler) {
        Map<String, String> all = AppUtils.getCommonParams();
        if (params != null) {
            all.putAll(params);
        }
        ApiClient.request(ApiDomains.buildApiUrl(path), new RequestParams(all), handler);
    }
}
