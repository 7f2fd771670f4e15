/*
 * Hosts an in-app web page in a WebView and exposes this activity to the page's scripts under the
 * name held in jsInterfaceName. onCreate reads intent extras, optionally appends common query
 * parameters to the start URL, then builds the views before configuring the WebView, because
 * initWebView uses the webView field that initViews assigns. Every navigation goes through
 * handleUrl: pages on the API host or on the start page's host stay in the WebView, and API URLs
 * are posted with the saved login parameters; other links go to outside apps. Script calls such as
 * pageJump lead to an invite-share dialog, SVGA animations or the app's jump router. The
 * sensitiveUrl flag turns off the extra parameters, the posted data and the debug logging.
 */
package com.qy.viso.h5.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.ProgressWebView;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.http.InvitationShareResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.me.view.InviteShareDialog;

import core.AppContext;
import logging.Logger2;
import app.login.LoginManager;
import overlay.FxBridge;
import app.chat.JumpRouter;
import app.util.AppUtils;
import web.BaseWebViewClient;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.EncodingUtils;

public class H5WebViewActivity extends BaseActivity implements View.OnClickListener {
   private String jsInterfaceName = "clientToHtml";
   private String title;
   private String url;
   private String postData;
   private SVGAImageView svgaView;
   private ProgressWebView webView;
   private TextView titleView;
   private boolean showTop;
   private boolean whiteBack;
   /**
    * When true, links with non-http schemes are neither loaded nor handed to other apps; handleUrl
    * just swallows them.
    */
   private boolean forceStayInWebView;
   /**
    * Read from the intent in onCreate before any other setup that depends on it: URL decoration,
    * post data and logging.
    */
   private boolean sensitiveUrl;

   private void stopSvgaAnimation() {
      if (this.svgaView != null && this.svgaView.isAnimating()) {
         this.svgaView.stopAnimation(true);
      }
   }

   private String appendCommonParams(String originalUrl) {
      Map<String, String> commonParams = new HashMap<>();
      commonParams.put("_app", "demo");
      commonParams.put("version_code",
            "" + LoginManager.getInstance().getVersionCode());
      commonParams.put("version_name",
            "" + LoginManager.getInstance().getDeviceId());
      Set<Map.Entry<String, String>> allPrams = commonParams.entrySet();
      if (allPrams == null || originalUrl == null) {
         return originalUrl;
      }
      originalUrl += originalUrl.contains("?") ? "&" : "?";
      for (Map.Entry<String, String> param : allPrams) {
         if (param != null) {
            originalUrl = originalUrl + param.getKey() + "=" + param.getValue()
                  + "&";
         }
      }
      return originalUrl;
   }

   /**
    * Shows progress, posts the type to the invite endpoint, and dismisses the progress on every
    * outcome. Only a response with result 1, non-null data and a non-null share config opens a
    * dialog; any other response ends silently after the progress closes.
    */
   private void fetchInvitationShare(String type) {
      loading();
      HashMap<String, String> params = AppUtils.createParamMap();
      params.put("type", type);
      RequestParams param = new RequestParams(params);
      ApiClient.postWithBuvid(
            ApiDomains.buildApiUrl("/invite/get"), param,
            new BaseJsonHandler(InvitationShareResponse.class) {
               @Override
               public void onFailure(Throwable arg0) {
                  dismissProgressDialog();
                  AppUtils.showToast(AppUtils
                        .getString(R.string.fail_to_net));
               }

               @Override
               public void onSuccess(HttpBaseResponse response) {
                  dismissProgressDialog();
                  if (response.getResult() != 1) {
                     return;
                  }
                  final InvitationShareResponse shareResponse = (InvitationShareResponse) response;
                  if (shareResponse.getData() == null) {
                     return;
                  }
                  if (shareResponse.getData().getShareCfg() == null) {
                     return;
                  }
                  // Posting to the UI thread guarantees the dialog is created there, whatever
                  // thread runs this callback.
                  H5WebViewActivity.this.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        InviteShareDialog shareDialog = new InviteShareDialog(
                              H5WebViewActivity.this,
                              shareResponse.getData());
                        shareDialog.show();
                     }
                  });
               }
            });
   }

   /**
    * The return value tells the WebView whether to skip its own load. An empty URL returns false.
    * Own-site http(s) pages are loaded here explicitly so post data can be attached, and they
    * update this.url; true is returned so the WebView does not load them a second time. Every
    * other URL also returns true, whether or not an outside app is started.
    */
   private boolean handleUrl(String url) {
      if (TextUtils.isEmpty(url)) {
         return false;
      }

      boolean web = url.startsWith("http:") || url.startsWith("https:");
      if (web && isOwnSite(url)) {
         this.url = url;
         // The page is POSTed only when there is post data and the URL starts with the API base.
         // Otherwise it is a plain GET.
         if (!TextUtils.isEmpty(this.postData) && this.isApiUrl(url)) {
            webView.postUrl(url, EncodingUtils.getBytes(this.postData, "UTF-8"));
         } else {
            webView.loadUrl(url);
         }
         return true;
      }

      // Non-http schemes are handed to other apps unless the page must stay here. A page of
      // another site always opens in the browser, as only the app's own pages may reach the bridge.
      if ((web || !forceStayInWebView) && !StringUtil.isEmpty(url)) {
         // If no app can handle the intent, the exception is printed and swallowed, and the
         // current page stays.
         try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                  Uri.parse(url));
            startActivity(intent);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      return true;
   }

   private void initWebView() {
      // Set before any load, so both the first load below and later calls to handleUrl see the
      // same value.
      postData = sensitiveUrl
            ? null
            : LoginManager.getInstance().getQueryParams();
      WebSettings webSettings = webView.getSettings();
      webSettings.setMixedContentMode(
            WebSettings.MIXED_CONTENT_NEVER_ALLOW);
      webSettings.setAllowFileAccess(true);
      webSettings.setJavaScriptEnabled(true);
      webView.setWebChromeClientListener(
            new ProgressWebView.JsAlertListener() {
               @Override
               public boolean onJsAlert(WebView view, String url,
                     String message, JsResult result) {
                  AppUtils.showToast(message);
                  result.confirm();
                  return true;
               }
            });
      // Registers the activity itself, so every @JavascriptInterface method declared in this class
      // can be called from the page.
      webView.addJavascriptInterface(this, jsInterfaceName);

      // Both overloads delegate to handleUrl, so older and newer WebView versions route links the
      // same way.
      webView.setWebViewClient(new BaseWebViewClient() {

         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
         }

         @Override
         public boolean shouldOverrideUrlLoading(WebView view,
               WebResourceRequest request) {
            String url = request.getUrl().toString();
            return handleUrl(url);
         }

         @Override
         public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the load instead of proceeding.
            handler.cancel();
         }
      });

      webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
      webView.requestFocusFromTouch();

      // The WebView does not download files itself; each download URL goes to the jump router as a
      // "download_file" action.
      webView.setDownloadListener(new DownloadListener() {
         @Override
         public void onDownloadStart(String url, String userAgent,
               String contentDisposition, String mimetype,
               long contentLength) {
            if (!sensitiveUrl) {
               Logger2.getInstance().debug("url=" + url);
               Logger2.getInstance().debug("userAgent=" + userAgent);
               Logger2.getInstance().debug("contentDisposition=" + contentDisposition);
               Logger2.getInstance().debug("mimetype=" + mimetype);
               Logger2.getInstance().debug("contentLength=" + contentLength);
            }
            JumpRouter.jumpByAction(
                  new WeakReference<>(H5WebViewActivity.this),
                  "download_file", url);
         }
      });
      // The first load applies the same POST-or-GET rule as handleUrl. The URL here may already
      // carry the appended common parameters.
      if (!StringUtil.isEmpty(url)) {
         if (!TextUtils.isEmpty(postData) && isApiUrl(url)) {
            webView.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));
         } else {
            webView.loadUrl(url);
         }
      }
   }

   /** The API host, or the host of the page that this screen was opened with. */
   private boolean isOwnSite(String url) {
      // Compares hosts with the raw intent extra, not this.url. If the extra is absent,
      // String.valueOf yields "null", which has no host, so only the API host matches.
      String host = Uri.parse(url).getHost();
      return host != null && (host.equals(Uri.parse(ApiDomains.buildApiUrl("")).getHost())
            || host.equals(Uri.parse(String.valueOf(getIntent().getStringExtra("hall_master_data"))).getHost()));
   }

   private boolean isApiUrl(String url) {
      // A plain prefix test against the API base URL string, not a host comparison.
      return !TextUtils.isEmpty(url) && url.startsWith(ApiDomains.buildApiUrl(""));
   }

   /**
    * Without a top bar, the layout shows a floating back arrow, white or dark; with one, it shows
    * the extra's title or a default. webView is assigned last, and initWebView needs it, so this
    * must run first.
    */
   public void initViews() {
      titleView = findViewById(R.id.top_title);
      if (!showTop) {
         findViewById(R.id.webview_top_layout).setVisibility(View.GONE);
         ImageView backImage = findViewById(
               R.id.activity_mall_back_view);
         if (whiteBack) {
            backImage.setImageResource(R.drawable.arrow_white_left);
         } else {
            backImage.setImageResource(R.drawable.arrow_left);
         }
         backImage.setVisibility(View.VISIBLE);
         backImage.setOnClickListener(H5WebViewActivity.this);
      } else {
         RelativeLayout backLayout = findViewById(R.id.top_back);
         if (TextUtils.isEmpty(title)) {
            titleView.setText(R.string.details);
         } else {
            titleView.setText(title);
         }
         backLayout.setOnClickListener(
               (H5WebViewActivity.this));
      }

      svgaView = findViewById(R.id.activity_mall_svga_image);
      // The last frame is cleared when an animation stops, instead of staying on screen.
      svgaView.setClearsAfterStop(true);
      svgaView.setCallback(new SVGACallback() {

         @Override
         public void onStep(int frame, double percentage) {
         }

         @Override
         public void onRepeat() {
         }

         @Override
         public void onPause() {
         }

         @Override
         public void onFinished() {
         }
      });

      webView = (ProgressWebView) findViewById(
            R.id.activity_webview);
   }

   /**
    * Bridge methods are called off the main thread, so finish is posted to the UI thread.
    */
   @JavascriptInterface
   public void closePage() {
      runOnUiThread(new Runnable() {
         public void run() {
            H5WebViewActivity.this.finish();
         }
      });
   }

   /**
    * Lets the page check whether FxBridge supports a named method before relying on it.
    */
   @JavascriptInterface
   public boolean hasCapability(String name) {
      return FxBridge.isSupportedMethod(name);
   }

   @Override
   protected void initImmersionBar() {
   }

   @Override
   public void onBackPressed() {
      // Back steps through the WebView history first and closes the screen only when no history is
      // left. The top-bar and floating back buttons in onClick behave the same way.
      if (webView.canGoBack()) {
         webView.goBack();
      } else {
         this.finish();
      }
   }

   @Override
   public void onClick(View arg0) {
      switch (arg0.getId()) {
      case R.id.top_back:
      case R.id.activity_mall_back_view:
         if (webView.canGoBack()) {
            webView.goBack();
         } else {
            this.finish();
         }
         break;
      default:
         break;
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_banner_webview_layout);
      this.showTop = getIntent().getBooleanExtra("showTop", true);
      this.whiteBack = getIntent().getBooleanExtra("whiteBack", false);
      this.title = getIntent().getStringExtra("title");
      this.sensitiveUrl = getIntent().getBooleanExtra(
            "extra_sensitive_url", false);
      String rawUrl = getIntent().getStringExtra(
            "hall_master_data");
      // A sensitive URL is loaded exactly as given, with no appended parameters.
      this.url = sensitiveUrl ? rawUrl : appendCommonParams(rawUrl);
      this.forceStayInWebView = getIntent().getBooleanExtra(
            "extra_force_stay_in_webview", false);
      initViews();
      initWebView();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Stops a running SVGA animation and clears its frame; nothing happens if none is running.
      stopSvgaAnimation();
   }

   @JavascriptInterface
   public void openFx(String endpoint) {
      FxBridge.openFxUrl(endpoint);
   }

   @JavascriptInterface
   public void openPage(String url) {
      FxBridge.openH5Page(this, url);
   }

   /**
    * Dispatches on the action type sent by the page. Any exception, such as a malformed SVGA URL
    * or a null type (a switch on a null String throws), is logged and not passed back to the
    * script.
    */
   @JavascriptInterface
   public void pageJump(String type, final String value) {
      if (!sensitiveUrl) {
         Logger2.getInstance().debug("type:" + type + ",value:" + value);
      }
      try {
         switch (type) {
         case "invite_share":
            fetchInvitationShare(value);
            break;
         case "effect_svga":
            // Parses the animation from the given URL. On success it shows the animation and
            // starts it; parse errors are ignored.
            SVGAParser parser = new SVGAParser(AppContext.get());
            parser.parse(new URL(value),
                  new SVGAParser.ParseCompletion() {
                     @Override
                     public void onComplete(SVGAVideoEntity videoItem) {
                        SVGADrawable drawable = new SVGADrawable(
                              videoItem);
                        svgaView.setImageDrawable(drawable);
                        svgaView.startAnimation();
                     }

                     @Override
                     public void onError() {

                     }
                  });
            break;
         case "effect_svga_close":
            stopSvgaAnimation();
            break;
         default:
            // Unrecognised types go to the jump router. A weak reference is passed so the router
            // does not keep the activity alive.
            JumpRouter.jumpByAction(
                  new WeakReference<>(H5WebViewActivity.this),
                  type, value);
            break;
         }
      } catch (Exception e) {
         Logger2.getInstance().error(e);
      }
   }

   @JavascriptInterface
   public void pageTitle(final String titleText) {
      // Posted to the WebView's UI thread, since bridge calls arrive off it. An empty title shows
      // the default text but keeps the previous title field.
      webView.post(new Runnable() {

         @Override
         public void run() {
            if (TextUtils.isEmpty(titleText)) {
               if (titleView != null) {
                  titleView.setText(AppUtils.getString(R.string.details));
               }
               return;
            }
            title = titleText;
            if (titleView != null) {
               titleView.setText(title);
            }
         }
      });
   }

   @JavascriptInterface
   public void refreshBalance() {
      // Forwards the page's request to refresh the balance to FxBridge.
      FxBridge.postBalanceRefresh();
   }
}
