package webview;

import android.util.Log;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

/**
 * Recovers a game WebView whose render process died: the dead view is taken out of its parent
 * and destroyed, a new WebView takes its place (same parent, position and layout params), and the
 * caller gets the new view to set up again. Returning true keeps the app process alive.
 */
public final class WebViewRecovery {

    private static final String TAG = "WebViewRecovery";

    /** Receives the WebView that replaced the dead one. */
    public interface ReplacementListener {
        void onReplaced(WebView newView);
    }

    private WebViewRecovery() {
    }

    public static boolean recover(String scene, WebView deadView, RenderProcessGoneDetail detail,
                                  ReplacementListener listener) {
        boolean crashed = detail != null && detail.didCrash();
        Log.w(TAG, scene + ": WebView render process gone, crashed=" + crashed);
        ViewGroup parent = (ViewGroup) deadView.getParent();
        WebView newView = new WebView(deadView.getContext());
        if (parent != null) {
            int index = parent.indexOfChild(deadView);
            ViewGroup.LayoutParams params = deadView.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(newView, index, params);
        }
        newView.setVisibility(deadView.getVisibility());
        release(deadView);
        if (listener != null) {
            listener.onReplaced(newView);
        }
        return true;
    }

    public static boolean handleRenderProcessGone(String scene, WebView deadView, RenderProcessGoneDetail detail,
                                                  ReplacementListener listener) {
        return recover(scene, deadView, detail, listener);
    }

    public static boolean recoverRenderProcess(String scene, WebView deadView, RenderProcessGoneDetail detail,
                                               ReplacementListener listener) {
        return recover(scene, deadView, detail, listener);
    }

    /** Detaches the WebView from its parent and destroys it. */
    public static void release(WebView view) {
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.stopLoading();
        view.setWebViewClient(null);
        view.removeAllViews();
        view.destroy();
    }

    public static void releaseWebView(WebView view) {
        release(view);
    }

    public static void destroyView(WebView view) {
        release(view);
    }
}
