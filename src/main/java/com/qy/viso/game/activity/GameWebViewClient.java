/*
 * Mirrors page start, finish and error onto the activity's loading overlay, and recovers from a
 * crashed renderer by swapping in a fresh WebView.
 */
package com.qy.viso.game.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import webview.WebViewRecovery;

class GameWebViewClient extends WebViewClient {
    final FullScreenGameListActivity activity;

    GameWebViewClient(FullScreenGameListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (activity.loadingView != null) activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (activity.loadingView != null) activity.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (activity.loadingView != null) activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // WebViewRecovery supplies a fresh WebView. If the crashed view is no longer the
        // activity's current one, the fresh view is released. Otherwise it becomes current, gets
        // the same settings and JS bridge, and a visible game is exited so the user returns to the
        // list.
        return WebViewRecovery.recoverRenderProcess("fun_town", view, detail, freshWebView -> {
            boolean isOldWebView = view != activity.gameWebView;
            if (isOldWebView) {
                WebViewRecovery.releaseWebView(freshWebView);
                return;
            }

            activity.gameWebView = freshWebView;
            activity.configureWebView();
            if (!activity.destroyed && activity.gameContainer != null && activity.gameContainer.getVisibility() == View.VISIBLE) {
                activity.exitGame();
            }
        });
    }
}
