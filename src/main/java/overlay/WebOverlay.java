/*
 * Lays a transparent, full-screen WebView over an Activity to play a web effect, then removes
 * itself. show attaches the container to the decor view, and load starts the page along with a
 * load timer. onPageFinished starts a ready timer, onPlayStarted replaces both timers with a play
 * timer, and whichever timer fires calls close, which tears everything down once and notifies the
 * listener. Until playback starts every touch passes through to the app beneath; after that a
 * touch-down is kept only when it lands on page content, judged by rectangles from setHitRects or
 * by pixel alpha.
 */
package overlay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.constant.ApiDomains;

import java.util.ArrayList;
import java.util.List;

import app.locale.LanguageManager;
import app.login.LoginManager;

/**
 * 覆盖在 Activity 之上的透明特效 WebView。
 */
final class WebOverlay extends FrameLayout {

    /** 容器关闭回调，由调用方用于清空自身对该覆盖层的引用。 */
    interface OnCloseListener {
        void onClose();
    }

    // ---------- 时间参数 (ms) ----------
    /** WebView 载入完成后，等待特效页面 play 回调的超时。 */
    private static final long READY_TIMEOUT = 2000L;
    /** WebView 主资源加载的超时。 */
    private static final long LOAD_TIMEOUT = 6000L;
    /** 开始播放后到自动关闭的时长。 */
    private static final long PLAY_TIMEOUT = 8000L;

    private final Activity activity;
    /**
     * All three timeouts are posted on this main-thread handler, so close can cancel every pending
     * one with removeCallbacksAndMessages(null).
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OnCloseListener callback;

    private WebView webView;
    /**
     * closed and started only ever go from false to true; close and onPlayStarted check them so
     * each acts at most once.
     */
    private boolean closed;
    private boolean started;

    /** H5 上报的「可点击矩形列表」，坐标已换算为 px。 */
    private final List<RectF> hitRects = new ArrayList<>();
    /** 是否已经收到过矩形数据；收到前按像素 alpha 判断命中。 */
    private boolean hasHitRects;
    /** 命中检测用的 1x1 离屏 Bitmap；按需创建，避免每次 touch 都新建。 */
    private Bitmap hitBitmap;

    private final Runnable readyTimeout = () -> close("ready_timeout");
    /**
     * Skips closing once playback has started; onPlayStarted also removes this timer.
     */
    private final Runnable loadTimeout = () -> {
        if (!started) {
            close("load_timeout");
        }
    };
    private final Runnable playTimeout = () -> close("play_timeout");

    private WebOverlay(Activity activity, OnCloseListener callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);
        setFocusable(false);
    }

    /** 在 url 中追加查询参数；已存在同名参数时保持原样，并保留 # 片段。 */
    private static String appendQueryParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || value == null) {
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            if (uri.getQueryParameter(key) != null) {
                return url;
            }
            String fragment = uri.getFragment();
            // A non-null fragment means the URL contains '#', so indexOf finds it and the base
            // ends just before it.
            String base = fragment == null ? url : url.substring(0, url.indexOf('#'));
            String separator = base.contains("?") ? "&" : "?";
            String next = base + separator + Uri.encode(key) + "=" + Uri.encode(value);
            return fragment == null ? next : next + "#" + fragment;
        } catch (Throwable ignored) {
            return url;
        }
    }

    /** 创建覆盖层并挂到 Activity 的 decorView 上。 */
    static WebOverlay show(Activity activity, String url, boolean reduceMotion,
                           OnCloseListener callback) {
        WebOverlay overlay = new WebOverlay(activity, callback);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.load(url, reduceMotion);
        return overlay;
    }

    /** 触摸命中规则：开始播放前全部穿透；之后 ACTION_DOWN 仅当命中内容才消费。 */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false without calling super leaves the touch unconsumed, so it reaches the
        // views below this container.
        if (closed || !started || webView == null) {
            return false;
        }
        // Only the touch-down is hit-tested; if it is taken, the rest of that gesture goes to the
        // WebView through super.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && !hitTest(event.getX(), event.getY())) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /** 有矩形数据时按矩形判断；否则把 WebView 在该点的像素画到 1x1 离屏 Bitmap，按 alpha 判断是否有内容。 */
    private boolean hitTest(float x, float y) {
        if (hasHitRects) {
            for (RectF rect : hitRects) {
                if (rect.contains(x, y)) {
                    return true;
                }
            }
            return false;
        }
        try {
            if (hitBitmap == null) {
                hitBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            hitBitmap.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(hitBitmap);
            // Shifting the canvas by (-x, -y) puts the WebView pixel at (x, y) on the bitmap's
            // only pixel. An alpha above 12 out of 255 counts as content, and any drawing error
            // counts as a miss.
            canvas.translate(-x, -y);
            webView.draw(canvas);
            if (Color.alpha(hitBitmap.getPixel(0, 0)) > 12) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /** 配置 WebView 并加载特效地址。 */
    private void load(String url, boolean reduceMotion) {
        webView = new WebView(activity);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(true);
        settings.setAllowFileAccess(false);
        webView.addJavascriptInterface(new FxBridge.JsBridge(this), "clientToHtml");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                // 页面加载完成后给 play 回调一个兜底时间，超出则直接关闭
                if (!started && !closed) {
                    handler.postDelayed(readyTimeout, READY_TIMEOUT);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                // Only a failure of the main page closes the overlay; errors on images, scripts or
                // other sub-resources are ignored.
                if (request != null && request.isForMainFrame()) {
                    close("load_error");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // 特效页不允许跳出到系统浏览器或其它应用，拦截一切非 http(s) 跳转
                final String requestUrl = request == null || request.getUrl() == null
                        ? "" : request.getUrl().toString();
                return !requestUrl.startsWith("https://") && !requestUrl.startsWith("http://");
            }
        });
        addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The load timer starts before the page request, so the overlay closes after LOAD_TIMEOUT
        // unless playback starts first, even if the page never finishes loading.
        handler.postDelayed(loadTimeout, LOAD_TIMEOUT);
        String loadUrl = appendQueryParam(
                url, "reduceMotion", reduceMotion ? "1" : "0");
        try {
            // There are three ways to load. A URL accepted by FxOverlayManager.isTrustedHost that
            // begins with the API base is POSTed with the login query parameters as its body. Any
            // other accepted URL gets uid, token, lang and _app appended, each only if not already
            // present. All other URLs are loaded as given.
            if (FxOverlayManager.isTrustedHost(loadUrl)) {
                final String apiUrl = ApiDomains.buildApiUrl("");
                if (!TextUtils.isEmpty(apiUrl) && loadUrl.startsWith(apiUrl)) {
                    webView.postUrl(loadUrl,
                            LoginManager.getInstance().getQueryParams().getBytes("UTF-8"));
                } else {
                    UserLoginInfo info = UserLoginInfo.getInstance();
                    loadUrl = appendQueryParam(loadUrl, "uid", String.valueOf(info.getUid()));
                    loadUrl = appendQueryParam(loadUrl, "token",
                            info.getToken());
                    loadUrl = appendQueryParam(loadUrl, "lang",
                            LanguageManager.getInstance().getLanguageCode());
                    loadUrl = appendQueryParam(loadUrl, "_app", "moko");
                    webView.loadUrl(loadUrl);
                }
            } else {
                webView.loadUrl(loadUrl);
            }
        } catch (Throwable t) {
            // Any failure while building or starting the request closes the overlay instead of
            // leaving an empty layer on screen.
            close("load_exception");
        }
    }

    /** 关闭并释放一切资源，只执行一次，重复调用会被忽略。 */
    void close(String reason) {
        if (closed) {
            return;
        }
        closed = true;
        Log.d("FxOverlay", "close " + reason);
        handler.removeCallbacksAndMessages(null);
        try {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
        } catch (Throwable ignored) {
        }
        try {
            if (webView != null) {
                webView.stopLoading();
                // 解绑 JS 桥并清空页面，避免特效页的定时器/脚本在容器销毁后继续运行
                webView.removeJavascriptInterface("clientToHtml");
                webView.loadUrl("about:blank");
                removeView(webView);
                webView.destroy();
            }
        } catch (Throwable ignored) {
        }
        webView = null;
        if (hitBitmap != null) {
            hitBitmap.recycle();
            hitBitmap = null;
        }
        try {
            // The listener runs last, after the view is detached and the WebView destroyed, and
            // any error it throws is swallowed.
            callback.onClose();
        } catch (Throwable ignored) {
        }
    }

    Activity getActivity() {
        return activity;
    }

    /** 特效开始播放时回调；仅第一次生效，后续调用静默忽略。 */
    void onPlayStarted() {
        if (closed || started) {
            return;
        }
        started = true;
        // From here on only the play timer can end the overlay by time, 8 seconds after the first
        // play report.
        handler.removeCallbacks(readyTimeout);
        handler.removeCallbacks(loadTimeout);
        handler.postDelayed(playTimeout, PLAY_TIMEOUT);
    }

    /** 解析 H5 上报的可点击矩形 JSON（[[x, y, w, h], ...]），乘 density 转为 px。 */
    void setHitRects(String json) {
        // Clearing first means that null or unreadable JSON leaves hasHitRects false, so hit
        // testing falls back to pixel alpha.
        hitRects.clear();
        hasHitRects = false;
        try {
            JSONArray rects = JSON.parseArray(json);
            if (rects == null) {
                return;
            }
            final float scale = getResources().getDisplayMetrics().density;
            for (int i = 0; i < rects.size(); i++) {
                JSONArray rect = rects.getJSONArray(i);
                if (rect == null || rect.size() < 4) {
                    continue;
                }
                // Values are in density-independent units: with density 2, [10, 20, 30, 40]
                // becomes RectF(20, 40, 80, 120). Entries with fewer than four numbers are
                // skipped.
                float x1 = rect.getFloatValue(0) * scale;
                float y1 = rect.getFloatValue(1) * scale;
                float x2 = x1 + rect.getFloatValue(2) * scale;
                float y2 = y1 + rect.getFloatValue(3) * scale;
                hitRects.add(new RectF(x1, y1, x2, y2));
            }
            // Set even when every entry was skipped or the array was empty; in that case no
            // rectangle matches and every touch-down passes through.
            hasHitRects = true;
        } catch (Throwable ignored) {
        }
    }

}
