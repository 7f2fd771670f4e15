/*
 * Shows a web page from the login info's URL, loaded as a POST whose body is the login query
 * parameters. Later same-origin navigation posts those parameters too. When the screen is started
 * with the account_logout extra, it also shows a logout button that stays grey for a
 * fifteen-second countdown and gets its click listener only after that. A click asks the server to
 * check the account and, on success, opens AccountLogoutActivity. Back steps through the web
 * history before closing the screen.
 */
package com.qy.viso.settings.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.ProgressWebView;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import web.BaseWebViewClient;
import app.login.LoginManager;

import java.util.HashMap;

import app.util.AppUtils;

import org.apache.http.util.EncodingUtils;

import network.NetworkUtils;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    private ProgressWebView webView;
    private TextView titleView;
    private RelativeLayout backLayout;
    private TextView logoutButton;
    /**
     * Kept so onDestroy can cancel it; it stays null when the screen was not opened for account
     * logout.
     */
    private CountDownTimer logoutTimer;

    /**
     * Reads backLayout and webView, so initViews must run first.
     */
    private void initWebView() {
        backLayout.setOnClickListener(this);
        String urlParams = LoginManager.getInstance().getQueryParams();
        webView.getSettings().setJavaScriptEnabled(true);
        if (NetworkUtils.isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.setWebChromeClientListener(new ProgressWebView.JsAlertListener() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // JavaScript alerts are shown as an app message and confirmed at once, so the page
                // never waits on a dialog.
                AppUtils.showMessage(message);
                result.confirm();
                return true;
            }
        });
        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                HelpActivity.this.dismissProgressDialog();
            }

            // Navigation within the help site is reloaded as a POST carrying the login parameters
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Links to any other host or scheme return false and load normally, without the
                // parameters.
                if (!isSameOrigin(url, UserLoginInfo.getInstance().getCancer_url())) {
                    return false;
                }
                // The POST is queued on the view to run after this callback returns true, which
                // cancels the original load.
                HelpActivity.this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        HelpActivity.this.webView.postUrl(url, EncodingUtils.getBytes(urlParams, "UTF-8"));
                    }
                });
                return true;
            }
        });

        // Set last, so this is the mode in force for the first load below.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.postUrl(UserLoginInfo.getInstance().getCancer_url(), EncodingUtils.getBytes(urlParams, "UTF-8"));
    }

    /**
     * Only host and scheme are compared, both ignoring case; port and path are not checked. A link
     * to another path on the same host and scheme matches, while the same host reached over http
     * instead of https does not. A null input, or a URL without a host or scheme, gives false.
     */
    private static boolean isSameOrigin(String url, String baseUrl) {
        if (url == null || baseUrl == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme());
    }

    public void requestLogout() {
        HashMap params = AppUtils.getBaseParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/passport/cancer_check"), new RequestParams(params), new BaseJsonHandler(HttpBaseResponse.class) {
            // A network failure is ignored, so the button gives no feedback.
            @Override
            public void onFailure(Throwable error) {
            }

            @Override
            public void onSuccess(HttpBaseResponse result) {
                // A result code of 1 opens the logout screen; any other code shows the server's
                // message.
                if (result.getResult() == 1) {
                    HelpActivity.this.startActivity(new Intent(HelpActivity.this, AccountLogoutActivity.class));
                } else {
                    AppUtils.showMessage(result.getMsg());
                }
            }
        });
    }

    public void initViews() {
        titleView = findViewById(R.id.top_title);
        backLayout = findViewById(R.id.top_back);
        logoutButton = findViewById(R.id.account_logout_btn);
        if (getIntent().getBooleanExtra("account_logout", false)) {
            titleView.setText(getString(R.string.user_logout));
            logoutButton.setVisibility(View.VISIBLE);
            logoutButton.setBackgroundResource(R.drawable.shape_rect_corners_50_eeeeee);
            logoutButton.setTextColor(getResources().getColor(R.color.gray_99));
            // Fifteen seconds in one-second ticks. Until onFinish sets the listener, taps on the
            // button do nothing.
            logoutTimer = new CountDownTimer(15000, 1000) {

                @Override
                public void onFinish() {
                    logoutButton.setText(AppUtils.getResString(R.string.user_logout));
                    logoutButton.setBackgroundResource(R.drawable.btn_circle_bg_selector);
                    logoutButton.setTextColor(getResources().getColor(R.color.main_btn_text_color));
                    logoutButton.setOnClickListener(HelpActivity.this);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Adding 500 rounds to the nearest second: 14,996 ms left gives 15,496 / 1000
                    // = 15, and 9,400 ms gives 9,900 / 1000 = 9.
                    int second = (int) ((millisUntilFinished + 500) / 1000);
                    logoutButton.setText(AppUtils.getResString(R.string.user_logout) + "（" + second + "s）");
                }
            };
            logoutTimer.start();
        }
        webView = findViewById(R.id.activity_webview);
    }

    /**
     * Left empty, so nothing runs for this hook on this screen.
     */
    @Override
    protected void initImmersionBar() {
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    HelpActivity.this.finish();
                }
                break;
            case R.id.account_logout_btn:
                requestLogout();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_webview_layout);
        initViews();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks and onFinish from touching the views of a destroyed
        // screen.
        if (logoutTimer != null) {
            logoutTimer.cancel();
            logoutTimer = null;
        }
    }
}
