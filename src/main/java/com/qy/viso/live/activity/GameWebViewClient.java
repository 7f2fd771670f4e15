/*
 * Ties a game WebView's page loads and renderer crashes to the live room activity. The swipe guide
 * shows while a page loads and hides when it finishes, and a dead render process is handed to
 * WebViewRecovery under the "live_room" tag.
 */
package com.qy.viso.live.activity;

import android.graphics.Bitmap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import webview.WebViewRecovery;

class GameWebViewClient extends WebViewClient {
    final LiveRoomActivity activity;

    GameWebViewClient(LiveRoomActivity liveRoomActivity) {
        this.activity = liveRoomActivity;
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        this.activity.setSwipeGuideVisible(false);
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        this.activity.setSwipeGuideVisible(true);
    }

    @Override // android.webkit.WebViewClient
    public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        return WebViewRecovery.handleRenderProcessGone("live_room", webView, renderProcessGoneDetail, webView2 -> {
            // Only a crash of the view the activity still holds as its game view swaps in the
            // WebView given to the callback, sets it up and resets game state; for any other view
            // the given one is released.
            if (webView == this.activity.gameWebView) {
                this.activity.gameWebView = webView2;
                this.activity.setupGameWebView(webView2);
                this.activity.resetGameState();
                return;
            }
            WebViewRecovery.release(webView2);
        });
    }
}
