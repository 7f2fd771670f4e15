package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chat.moko.R;

/**
 * A notice's web link opened over a call or live room without leaving it: the page loads in a
 * web view in the lower part of the screen; the close button or a tap outside dismisses it.
 */
public class LinkDialog extends Dialog {
    private final WebView webView;

    public LinkDialog(Activity activity, String url) {
        super(activity);
        setContentView(R.layout.dialog_posts_link);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.6f));
        }
        webView = findViewById(R.id.posts_link_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links inside the page open in the same view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        findViewById(R.id.posts_link_close).setOnClickListener(v -> dismiss());
        setOnDismissListener(d -> webView.destroy());
    }
}
