/*
 * Connects JavaScript in overlay web pages to the app. The static helpers queue nested pages into
 * FxOverlayManager, open pages through JumpRouter, or post a balance event, and JsBridge exposes
 * them as @JavascriptInterface methods. WebView invokes interface methods on its own thread, so
 * calls that reach the host WebOverlay or start navigation are posted to the main looper. Each
 * such call re-reads a WeakReference, so a host or activity that has been collected makes the call
 * do nothing.
 */
package overlay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.luck.picture.lib.entity.EventEntity;
import com.luck.picture.lib.rxbus2.RxBus;

import java.lang.ref.WeakReference;

import app.chat.JumpRouter;

public abstract class FxBridge {
    /**
     * hasCapability answers from this list plus fxHitAreas; pageTitle and pageJump are not in it,
     * so it reports false for them.
     */
    private static final String[] SUPPORTED_METHODS =
            {"openFx", "fxReady", "fxClose", "closePage", "refreshBalance", "hasCapability","openPage"};

    /** Whether the method is in the static list of supported bridge methods. */
    public static boolean isSupportedMethod(String method) {
        if (TextUtils.isEmpty(method)) return false;
        for (String m : SUPPORTED_METHODS) {
            if (m.equals(method)) return true;
        }
        return false;
    }

    /** Queue a nested H5 page into the overlay flow. Safe from any thread. */
    public static void openFxUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // FxOverlayManager posts the enqueue to its own main handler, so no thread hop is
            // needed here.
            FxOverlayManager.getInstance().enqueueH5Page(url.trim());
        }
    }

    /** Open H5 page via JumpRouter on the main thread. Safe from any thread. */
    public static void openH5Page(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) return;
        // Only a weak reference goes into the posted runnable, so a context released before the
        // main thread runs it is skipped rather than kept alive.
        final WeakReference<Context> ref = new WeakReference<>(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            Context ctx = ref.get();
            if (ctx != null) {
                JumpRouter.jumpByAction(new WeakReference<>(ctx), "webview", url.trim());
            }
        });
    }

    /** Fire the app-wide balance refresh event. */
    public static void postBalanceRefresh() {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // Any failure from the event bus is caught, so posting the refresh never throws on
                // the main thread.
                RxBus.getDefault().post(new EventEntity(560));
            } catch (Throwable ignored) {
            }
        });
    }

    /** JS → Android bridge. Holds only a WeakReference to the host overlay. */
    static final class JsBridge {
        /**
         * Weak so that a page closed while JavaScript is still calling in is not kept alive; every
         * use null-checks it.
         */
        private final WeakReference<WebOverlay> hostRef;

        JsBridge(WebOverlay host) {
            this.hostRef = new WeakReference<>(host);
        }

        private void mainThread(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }

        @JavascriptInterface
        public void closePage() {
            // Alias of fxClose, so both names close the host with the reason "fxClose".
            fxClose();
        }

        @JavascriptInterface
        public void fxClose() {
            mainThread(() -> {
                WebOverlay host = hostRef.get();
                if (host != null) host.close("fxClose");
            });
        }

        @JavascriptInterface
        public void fxReady() {
            mainThread(() -> {
                WebOverlay host = hostRef.get();
                if (host != null) host.onPlayStarted();
            });
        }

        @JavascriptInterface
        public void openFx(String url) {
            FxBridge.openFxUrl(url);
        }

        @JavascriptInterface
        public void refreshBalance() {
            FxBridge.postBalanceRefresh();
        }

        @JavascriptInterface
        public void fxHitAreas(String json) {
            mainThread(() -> {
                WebOverlay host = hostRef.get();
                // The raw JSON string is passed on unparsed; WebOverlay.setHitRects decides how to
                // read it.
                if (host != null) host.setHitRects(json);
            });
        }

        @JavascriptInterface
        public boolean hasCapability(String method) {
            return FxBridge.isSupportedMethod(method)
                    || "fxHitAreas".equals(method);
        }

        @JavascriptInterface
        public void openPage(String url) {
            WebOverlay host = hostRef.get();
            if (host == null) return;
            // The host and activity are read on the JavaScript thread; openH5Page then posts the
            // jump to the main thread.
            android.app.Activity a = host.getActivity();
            if (a == null) return;
            FxBridge.openH5Page(a, url);
        }

        @JavascriptInterface
        public void pageTitle(String title) {
        }

        @JavascriptInterface
        public void pageJump(String action, String data) {
            WebOverlay host = hostRef.get();
            if (host == null) return;
            android.app.Activity a = host.getActivity();
            if (a == null) return;
            // A fresh weak reference is captured, so the posted jump is dropped if the activity is
            // gone by the time it runs.
            final WeakReference<Context> ref = new WeakReference<>(a);
            mainThread(() -> {
                Context ctx = ref.get();
                if (ctx != null) {
                    JumpRouter.jumpByAction(new WeakReference<>(ctx), action, data);
                }
            });
        }

    }
}
