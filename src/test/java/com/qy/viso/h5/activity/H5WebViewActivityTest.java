package com.qy.viso.h5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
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
import java.util.Collections;
import java.util.Map;

/**
 * An app page on the API host opens with the session posted to it (uid and token); a page on
 * another host is loaded plainly, with nothing posted. A link in the page to another app page is
 * posted the same way, once; a link to another site opens in the browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5WebViewActivityTest.PostingWebView.class)
public class H5WebViewActivityTest {

    /** Keeps what the page posts (the framework's WebView has no engine here). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        static String postedUrl;
        static String postedBody;
        static int posts;

        @Implementation
        protected void postUrl(String url, byte[] body) {
            postedUrl = url;
            postedBody = new String(body, StandardCharsets.UTF_8);
            posts++;
        }
    }

    private static H5WebViewActivity open(String url) {
        PostingWebView.postedUrl = null;
        PostingWebView.posts = 0;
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

    @Test
    public void aLinkToAnotherAppPageIsPostedOnceByThePage() {
        UserLoginInfo.getInstance().setUid(4243);
        UserLoginInfo.getInstance().setToken("tok43");
        H5WebViewActivity page = open(ApiDomains.buildApiUrl("/h5/help"));
        WebView web = page.findViewById(R.id.activity_webview);
        String link = ApiDomains.buildApiUrl("/h5/rank");

        // the user taps a link to another app page: the page posts it with the session itself,
        // so the WebView must not load it again (twice, and without the body)
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(link);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
        assertTrue("the WebView loads the link a second time", handled);
        assertEquals(link, PostingWebView.postedUrl);
        assertTrue(PostingWebView.postedBody, PostingWebView.postedBody.startsWith("uid=4243&token=tok43&"));
        assertEquals(2, PostingWebView.posts);
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserAndNotInThePage() {
        H5WebViewActivity page = open(ApiDomains.buildApiUrl("/h5/help"));
        WebView web = page.findViewById(R.id.activity_webview);
        String loaded = shadowOf(web).getLastLoadedUrl();
        String link = "https://news.other.example/story";

        // another site's page must not reach the page's bridge, so the browser opens it
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals("the link loads in the page", loaded, shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(link), browser.getData());
    }
}
