package com.qy.viso.h5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.constant.ApiDomains;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

/**
 * An app page on the API host opens with the session posted to it (uid and token); a page on
 * another host is loaded plainly, with nothing posted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5WebViewActivityTest.PostingWebView.class)
public class H5WebViewActivityTest {

    /** Keeps what the page posts (the framework's WebView has no engine here). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        static String postedUrl;
        static String postedBody;

        @Implementation
        protected void postUrl(String url, byte[] body) {
            postedUrl = url;
            postedBody = new String(body, StandardCharsets.UTF_8);
        }
    }

    private static H5WebViewActivity open(String url) {
        PostingWebView.postedUrl = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5WebViewActivity.class);
        intent.putExtra("hall_master_data", url);
        return Robolectric.buildActivity(H5WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void apiPageGetsTheSessionAndAnOutsidePageDoesNot() {
        UserLoginInfo.getInstance().setUid(4242);
        UserLoginInfo.getInstance().setToken("tok42");
        open(ApiDomains.buildApiUrl("/h5/help"));
        assertTrue(PostingWebView.postedUrl, PostingWebView.postedUrl.startsWith(ApiDomains.buildApiUrl("/h5/help?")));
        assertTrue(PostingWebView.postedBody, PostingWebView.postedBody.startsWith("uid=4242&token=tok42&"));

        H5WebViewActivity outside = open("https://h5.streamapp.example/terms/service");
        assertNull(PostingWebView.postedUrl);
        WebView web = outside.findViewById(R.id.activity_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://h5.streamapp.example/terms/service?"));
    }
}
