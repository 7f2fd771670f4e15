/*
 * WebView that owns a horizontal ProgressBar as a child view and installs its own WebChromeClient
 * in the constructor. That client drives the bar from page-load progress and forwards JavaScript
 * alerts to an optional listener. onScrollChanged moves the bar with the scroll offset so it stays
 * at the visible top. Calling setWebChromeClient from outside would replace this client, which
 * would stop both the bar updates and the alert forwarding.
 */
package com.qy.viso.base.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebView with a thin loading bar along its top edge that fills as the page loads and hides
 * when loading ends. JavaScript alerts go to the listener set by setWebChromeClientListener.
 */
public class ProgressWebView extends WebView {

    public interface JsAlertListener {
        boolean onJsAlert(WebView view, String url, String message, JsResult result);
    }

    private final ProgressBar progressBar;
    private JsAlertListener jsAlertListener;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        Drawable track = new ColorDrawable(0x00000000);
        // The fill is a ClipDrawable clipped horizontally from the start, so the ProgressBar
        // reveals a share of it equal to progress / max over a transparent track.
        Drawable fill = new ClipDrawable(new ColorDrawable(0xFFFF4E7E), Gravity.START, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(new LayerDrawable(new Drawable[]{track, fill}));
        // The bar height is 3 dp in pixels, rounded. LayoutParams here is WebView's absolute
        // layout params, which place the bar at x 0, y 0.
        int height = Math.round(3 * context.getResources().getDisplayMetrics().density);
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        // Max 100 matches the 0 to 100 range that onProgressChanged reports.
        progressBar.setMax(100);
        addView(progressBar);
        setWebChromeClient(new ProgressChromeClient());
    }

    /**
     * Passing null removes the listener, so alerts fall back to the default chrome client
     * handling.
     */
    public void setWebChromeClientListener(JsAlertListener listener) {
        this.jsAlertListener = listener;
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 or above, loading is over and the bar is taken out of the layout. Any lower
            // value shows it again, so a new page load brings the bar back.
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (jsAlertListener != null) {
                // The listener's return value is passed straight back; true means the listener
                // handles the alert and its JsResult.
                return jsAlertListener.onJsAlert(view, url, message, result);
            }
            return super.onJsAlert(view, url, message, result);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The bar is a child of the scrolling view: keep it pinned to the visible top.
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        // Copying the scroll offset into the absolute position keeps the bar at the top-left of
        // what is visible. For example, after scrolling 500 px down it sits at y 500.
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
