/*
 * Runs the Google Play in-app purchase flow behind a pay screen: it connects a BillingClient,
 * loads the server's coin prices and gift packs and prices them from Play, creates a server order
 * for the tapped item, opens the billing sheet, and routes purchase updates through PayManager to
 * success or error dialogs. Control passes from initBillingClient through fetchPriceList,
 * PayListCallback, PayListPriceTask and the gift-pack classes, then from onPayPkgClick through
 * startPay, createOrder, launchPurchase, onPurchasesUpdated and payListener, and ends in
 * onPaySuccess and the delayed reopenDialogTask. The purchasing, payPending and chargeNo fields
 * are shared by these steps. They decide whether a tap may start an order and whether a purchase
 * belongs to the current order. Subclasses supply the screen and react through onPayDismissed and
 * onPkgListLoaded.
 */
package com.qy.viso.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.chat.moko.R;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.entity.EventEntity;
import com.luck.picture.lib.rxbus2.RxBus;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.bean.IMGiftBeanResponse;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.pay.PayCreateResponse;
import com.qy.viso.common.bean.http.pay.PayListResponse;
import com.qy.viso.common.bean.http.pay.PayPkgResponse;
import com.qy.viso.common.bean.pay.Pay;
import com.qy.viso.common.bean.pay.PayBase;
import com.qy.viso.common.bean.pay.PayData;
import com.qy.viso.common.bean.pay.PayPkg;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.pay.adapter.PayAdapter;
import com.qy.viso.pay.view.PayPkgDetailDialog;
import com.qy.viso.pay.view.PaySuccessDialog;
import com.qy.viso.utils.manager.BillingHelper;
import com.qy.viso.utils.manager.PayManager;

import lifecycle.AppVisibility;
import listener.OnPayPkgConfirmListener;

import app.util.AppUtils;

import core.AppContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import logging.Logger2;

import app.login.LoginManager;

import app.dialog2.GooglePayTipDialog;

import v9.LoadingUtils;

import app.analytics.AnalyticsEvents;
import app.analytics.PurchaseTracker;

/**
 * The activity is its own PurchasesUpdatedListener, so the client built in initBillingClient
 * reports sheet results to onPurchasesUpdated here. Through OnPayPkgConfirmListener, the adapter
 * and dialogs start purchases via onPayPkgClick or onPayPkgConfirm.
 */
public abstract class PayBaseActivity extends BaseActivity implements OnPayPkgConfirmListener, PurchasesUpdatedListener {
   protected RecyclerView recyclerView;
   /**
    * Item of the order in progress, set by startPay and read for pricing, analytics and the
    * success dialog; reopenDialogTask clears it after showing a result.
    */
   private PayBase selectedPay = null;
   /**
    * Set once in initBillingClient; PayListPriceTask loads the gift-pack list after the coin list
    * only while this is true.
    */
   boolean shouldFetchPkgs;
   /**
    * Server result handed over by PayManager for the last purchase matched to the current order;
    * when non-null, reopenDialogTask chooses the dialog from its product ID instead of from
    * selectedPay or selectedPkg.
    */
   private PayData.PayInfo payInfo = null;
   /**
    * Set by startPay when the chosen Pay has tips text; nothing in this class resets it.
    */
   protected boolean hasTips = false;
   /**
    * Charge number of the order that createOrder opened for a purchase flow. A purchase counts as
    * current only when PurchaseTracker.getPurchaseToken returns this value; empty means no order
    * is waiting for a result.
    */
   private String chargeNo = "";
   private PayPkg selectedPkg = null;
   String logTag = "googlePay";
   public boolean isClicked = false;
   /**
    * Data of the last successful /pay/create; reportPayError sends its charge number as orderid.
    */
   private PayCreateResponse.PayCreate payCreate;
   /**
    * Gift packs that Play returned details for, filled by PayPkgPriceTask and searched by
    * findPkgByProductId.
    */
   protected List pkgList;
   protected PayAdapter adapter;
   /**
    * Guard against a second order. startPay and onPurchaseSucceeded set it; failure paths,
    * onPurchasesUpdated (when no order creation is pending) and reopenDialogTask clear it. While
    * it is true, onDestroy defers closing the billing connection.
    */
   private boolean purchasing;
   /**
    * True from createOrder until /pay/create answers, so a billing callback arriving in that
    * window does not clear purchasing.
    */
   private boolean payPending;
   BillingClient billingClient;
   /**
    * True only after a successful billing setup; the coin-price and single-price queries are
    * skipped while it is false.
    */
   boolean billingReady;
   /**
    * Created lazily by onPaySuccess to post reopenDialogTask; onDestroy removes its callbacks and
    * nulls it.
    */
   private Handler handler;
   /**
    * Source passed to onPayPkgConfirm; the next resolvePaySource uses it and clears it.
    */
   private String pendingSource;

   /**
    * Normalized source of the latest order, sent with /pay/create and added to error traces by
    * buildPayLog.
    */
   private String paySource = "";

   // Lowercase, keep only [a-z0-9_] and cap at 32 characters.
   private static String normalizeSource(String s) {
      // Example: "Chat-Room 2" becomes "chatroom2". A null input gives an empty string, which
      // callers treat as no source.
      if (s == null) return "";
      String out = s.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "");
      if (out.length() > 32) out = out.substring(0, 32);
      return out;
   }

   /**
    * Elapsed-realtime stamps for the billing sheet. launchPurchase sets launchTime and zeros the
    * other two. onPause records only the first pause after a launch, and onResume only the first
    * resume after that pause, so buildPayLog measures one trip to the sheet and back.
    */
   private long launchTime;
   private long pauseTime;
   private long resumeTime;
   /**
    * Set when onDestroy defers closing a busy client; endBillingConnection acts only while it is
    * set and clears it, so one deferral ends the connection at most once.
    */
   private boolean awaitingDisconnect;
   /**
    * At most three upper-case letters from Play's billing config; empty until queryBillingCountry
    * succeeds.
    */
   private String payCountryCode = "";
   /**
    * The single error tip dialog. showErrorDialog creates it only when this is null, and its
    * dismiss listener nulls it again.
    */
   GooglePayTipDialog loadingDialog = null;
   /**
    * Receives PayManager's verdict for each purchase checked by queryPurchases or
    * onPurchasesUpdated. On a destroyed activity it only ends a deferred billing connection.
    * Otherwise the UI reacts only when the purchase is flagged as the current order and its token
    * matches chargeNo.
    */
   private final PayManager.PayCallback payListener = new PayManager.PayCallback() {
      @Override
      public void onPurchaseFailed(Purchase purchase, boolean belongsToCurrentOrder) {
         if (PayBaseActivity.this.isDestroyed()) {
            PayBaseActivity.this.endBillingConnection(PayBaseActivity.this.billingClient);
         } else {
            if (!PayBaseActivity.this.isFinishing() && belongsToCurrentOrder && TextUtils.equals(PayBaseActivity.this.chargeNo, PurchaseTracker.getPurchaseToken(purchase))) {
               LoadingUtils.hide();
               PayBaseActivity.this.dismissProgressDialog();
               PayBaseActivity.this.showErrorDialog();
               AnalyticsEvents.logSimpleEvent("analy_pay_buy_failed");
            }

         }
      }

      @Override
      public void onPurchaseSucceeded(Purchase purchase, PayData.PayInfo info, boolean belongsToCurrentOrder) {
         if (PayBaseActivity.this.isDestroyed()) {
            PayBaseActivity.this.endBillingConnection(PayBaseActivity.this.billingClient);
         } else {
            if (PayBaseActivity.this.isFinishing()) {
               return;
            }

            // A matched success clears chargeNo so later updates for the same token are no longer
            // current. It also sets purchasing, which blocks new orders until reopenDialogTask
            // runs 500 ms later. An unmatched success, for example one recovered by
            // queryPurchases, only calls onPayDismissed.
            if (belongsToCurrentOrder && TextUtils.equals(PayBaseActivity.this.chargeNo, PurchaseTracker.getPurchaseToken(purchase))) {
               PayBaseActivity.this.payInfo = info;
               PayBaseActivity.this.chargeNo = "";
               PayBaseActivity.this.logPurchaseSuccess();
               AnalyticsEvents.logSimpleEvent("analy_pay_buy_sucess");
               PayBaseActivity.this.purchasing = true;
               PayBaseActivity.this.onPaySuccess();
            } else {
               PayBaseActivity.this.onPayDismissed();
            }
         }
      }
   };
   private String topupProductId = "vicq.topup.01";
   private String giftbagProductId = "vicq.giftbag.03";
   /**
    * Posted by onPaySuccess to show the result dialog. It releases the purchasing guard first, and
    * each dialog it shows calls onPayDismissed when closed.
    */
   private Runnable reopenDialogTask = new Runnable() {
      public void run() {
         PayBaseActivity.this.purchasing = false;
         if (PayBaseActivity.this.isActivityRunning()) {
            // With no server result, the dialog follows what was tapped: a pack shows its detail
            // dialog and a coin item shows the success dialog with its reference name.
            if (PayBaseActivity.this.payInfo == null) {
               if (PayBaseActivity.this.selectedPkg != null) {
                  PayPkgDetailDialog pkgDialog = new PayPkgDetailDialog(PayBaseActivity.this, PayBaseActivity.this.selectedPkg, null);
                  pkgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     public void onDismiss(DialogInterface dialog) {
                        PayBaseActivity.this.onPayDismissed();
                     }
                  });
                  if (!PayBaseActivity.this.isFinishing() && !PayBaseActivity.this.isDestroyed()) {
                     pkgDialog.show();
                  }

                  PayBaseActivity.this.selectedPkg = null;
               } else {
                  Pay pay = (Pay)PayBaseActivity.this.selectedPay;
                  if (pay != null) {
                     PaySuccessDialog successDialog = new PaySuccessDialog(PayBaseActivity.this, pay.getReference_name());
                     successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                           PayBaseActivity.this.onPayDismissed();
                        }
                     });
                     if (!PayBaseActivity.this.isFinishing() && !PayBaseActivity.this.isDestroyed()) {
                        successDialog.show();
                     }
                  }

                  PayBaseActivity.this.selectedPay = null;
               }
            } else if (!TextUtils.isEmpty(PayBaseActivity.this.payInfo.getProduct_id()) && PayBaseActivity.this.payInfo.getProduct_id().length() > 10) {
               if (PayBaseActivity.this.payInfo.getProduct_id().substring(5, 10).equals("topup")) {
                  PaySuccessDialog dialog = new PaySuccessDialog(PayBaseActivity.this, PayBaseActivity.this.payInfo.getCoin());
                  dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     public void onDismiss(DialogInterface dialog) {
                        PayBaseActivity.this.onPayDismissed();
                     }
                  });
                  if (!PayBaseActivity.this.isFinishing() && !PayBaseActivity.this.isDestroyed()) {
                     dialog.show();
                  }

                  PayBaseActivity.this.selectedPay = null;
               } else {
                  // If the product is not in pkgList, no dialog is shown and onPayDismissed is not
                  // called.
                  PayBaseActivity.this.selectedPkg = PayBaseActivity.this.findPkgByProductId(PayBaseActivity.this.payInfo.getProduct_id());
                  if (PayBaseActivity.this.selectedPkg != null) {
                     PayPkgDetailDialog pkgDialog = new PayPkgDetailDialog(PayBaseActivity.this, PayBaseActivity.this.selectedPkg, null);
                     pkgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                           PayBaseActivity.this.onPayDismissed();
                        }
                     });
                     if (!PayBaseActivity.this.isFinishing() && !PayBaseActivity.this.isDestroyed()) {
                        pkgDialog.show();
                     }

                     PayBaseActivity.this.selectedPkg = null;
                  }
               }
            }

         }
      }
   };

   /**
    * Called when a result dialog closes, and for a successful purchase that is not the current
    * order.
    */
   protected abstract void onPayDismissed();

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      Logger2.getInstance().log(this.logTag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      LoadingUtils.hide();
      AppVisibility.end();
      if (this.handler != null) {
         // Stops a pending result dialog from being shown on a destroyed activity.
         this.handler.removeCallbacks(this.reopenDialogTask);
      }

      if (this.billingClient != null && this.billingClient.isReady()) {
         if (this.purchasing) {
            // A purchase is still in progress: keep the connection open for a while before closing it.
            this.awaitingDisconnect = true;
            // The delayed close runs on its own main-looper handler, so removing callbacks from
            // this.handler does not cancel it. 300000 ms is five minutes, and payListener can
            // close the connection sooner through endBillingConnection.
            BillingClient pendingClient = this.billingClient;
            (new Handler(Looper.getMainLooper())).postDelayed(() -> {
               endBillingConnection(pendingClient);
            }, 300000L);
         } else {
            Log.d(this.logTag, "BillingClient can only be used once -- closing connection");
            this.billingClient.endConnection();
         }
      }

      this.backPay();
      this.handler = null;
      if (this.adapter != null) {
         this.adapter.release();
      }

   }

   @Override
   protected void onPause() {
      super.onPause();
      // Only the first pause after a launch counts; launchTime is 0 before any launch, so ordinary
      // pauses are ignored.
      if (this.launchTime > 0L && this.pauseTime == 0L) {
         this.pauseTime = SystemClock.elapsedRealtime();
      }

      AppVisibility.pause();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Only the first resume after that recorded pause is kept.
      if (this.pauseTime > 0L && this.resumeTime == 0L) {
         this.resumeTime = SystemClock.elapsedRealtime();
      }

      AppVisibility.end();
   }

   /**
    * Requests coin prices for the login channel. PayListCallback prices them through Play, and
    * while shouldFetchPkgs is set the chain continues to fetchPkgList.
    */
   protected void fetchPriceList() {
      Map<String, String> params = AppUtils.newParams();
      params.put("channel", LoginManager.getInstance().getChannel());
      ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/pay/price_list_v2"), new RequestParams(params), new PayListCallback(this, PayListResponse.class));
   }

   /**
    * Loads gift packs; PayPkgCallback and PayPkgPriceTask store the Play-priced ones in pkgList
    * and call onPkgListLoaded.
    */
   protected void fetchPkgList() {
      Map<String, String> params = AppUtils.newParams();
      params.put("channel", LoginManager.getInstance().getChannel() + "");
      ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/u/pb/getlist"), new RequestParams(params), new PayPkgCallback(this, PayPkgResponse.class));
   }

   /**
    * Builds and connects the client once per activity; later calls do nothing while billingClient
    * is set. Pending purchases and automatic reconnection are enabled, and this activity is the
    * purchase listener.
    */
   protected void initBillingClient() {
      if (this.billingClient == null) {
         this.loading();
         this.shouldFetchPkgs = true;
         this.billingClient = BillingClient.newBuilder(this.getApplicationContext()).enablePendingPurchases(BillingHelper.buildClientParams()).enableAutoServiceReconnection().setListener(this).build();
         this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
               PayBaseActivity.this.runOnUiThread(new Runnable() {
                  public void run() {
                     PayManager.getInstance().logStage("connect", billingResult, null, "");
                     // Code 0 is BillingResponseCode.OK. The country, the price list and
                     // outstanding purchases are then queried in that order; the price list must
                     // wait because PayListCallback needs billingReady.
                     if (billingResult.getResponseCode() == 0) {
                        PayBaseActivity.this.billingReady = true;
                        PayBaseActivity.this.queryBillingCountry();
                        Log.e("PayDiamondActivity", "谷歌支付链接成功");
                        PayBaseActivity.this.fetchPriceList();
                        PayBaseActivity.this.queryPurchases();
                     } else {
                        // Any other setup code marks billing unusable, releases the guard and
                        // shows the error tip.
                        Log.e("PayDiamondActivity", billingResult.getResponseCode() + "");
                        PayBaseActivity.this.dismissProgressDialog();
                        PayBaseActivity.this.billingReady = false;
                        PayBaseActivity.this.purchasing = false;
                        PayBaseActivity.this.showErrorDialog();
                     }

                  }
               });
            }

            @Override
            public void onBillingServiceDisconnected() {
               // Marks billing unusable so price queries are skipped; the purchasing guard is left
               // as it is.
               Log.e("PayDiamondActivity", "谷歌支付链接失败");
               PayBaseActivity.this.dismissProgressDialog();
               PayBaseActivity.this.billingReady = false;
            }
         });
      }
   }

   /**
    * Refreshes one product's shown price from Play and does nothing while billing is not ready;
    * the answer is applied on the UI thread by PriceUpdateTask.
    */
   final void queryInappPrice(final String pId) {
      List<String> productIds = new ArrayList();
      productIds.add(pId);
      if (this.billingReady) {
         PayBaseActivity activity = this;
         BillingHelper.queryProductDetails(this.billingClient, productIds, "inapp", (result, details, productId) -> {
            activity.runOnUiThread(new PriceUpdateTask(activity, result, details, pId));
         });
      }

   }

   /**
    * Picks the order's source in this order: the value from onPayPkgConfirm, the "pay_source"
    * intent extra, then defaultPaySource. For example, with no pending value and an extra of
    * "Home_Banner", the result is "home_banner".
    */
   private String resolvePaySource() {
      String s = this.pendingSource;
      this.pendingSource = null;
      if (TextUtils.isEmpty(s)) {
         Intent it = this.getIntent();
         s = it == null ? null : it.getStringExtra("pay_source");
         if (TextUtils.isEmpty(s)) {
            s = this.defaultPaySource();
         }
      }

      s = normalizeSource(s);
      return s;
   }

   /**
    * Subclasses override this to tag orders whose source was not given otherwise.
    */
   protected String defaultPaySource() {
      return "other";
   }

   /**
    * Normalized like the source and sent with /pay/create only when non-empty.
    */
   protected String payDialogReason() {
      return "";
   }

   protected boolean isPurchasing() {
      return this.purchasing;
   }

   /**
    * Called on the UI thread by PayPkgPriceTask right after pkgList is replaced.
    */
   protected abstract void onPkgListLoaded();

   /**
    * Logs checkout intent. The Facebook add-to-cart event is sent only when the item has a nonzero
    * micros price. The Firebase add_payment_info event is always sent, with shipping and success
    * set to "0"; the event from logPurchaseSuccess uses "1".
    */
   private void logAddPaymentInfo() {
      Bundle params = new Bundle();
      if (this.selectedPay != null) {
         if (!TextUtils.isEmpty(this.selectedPay.getProduct_id())) {
            params.putString("PRODUCTID", this.selectedPay.getProduct_id());
         }

         if (!TextUtils.isEmpty(this.selectedPay.getPriceCurrencyCode())) {
            params.putString("CURRENCYCODE", this.selectedPay.getPriceCurrencyCode());
         }
      }

      params.putString("USERID", UserLoginInfo.getInstance().getUid() + "");
      params.putString("USERNAME", UserLoginInfo.getInstance().getNickname() + "");
      params.putString("fb_content_id", "product");
      params.putString("fb_content_type", "['sku1','sku2','sku3']");
      params.putString("fb_content", "USD");
      if (this.selectedPay != null && 0L != this.selectedPay.getPriceAmountMicros()) {
         AppEventsLogger.newLogger(this).logEvent("fb_mobile_add_to_cart", this.selectedPay.getPriceAmount(), params);
      }

      FirebaseAnalytics mFBA = FirebaseAnalytics.getInstance(AppContext.get());
      Bundle bundle = new Bundle();
      bundle.putDouble(FirebaseAnalytics.Param.PRICE, (double)this.selectedPay.getPriceAmountMicros());
      bundle.putString(FirebaseAnalytics.Param.CURRENCY, this.selectedPay.getPriceCurrencyCode());
      bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, this.selectedPay.getProduct_id());
      bundle.putString("uid", UserLoginInfo.getInstance().getUid() + "");
      bundle.putString("shipping", "0");
      bundle.putString("success", "0");
      mFBA.logEvent("add_payment_info", bundle);
   }

   /**
    * Shows at most one tip dialog at a time; failures while it is up add nothing.
    */
   private void showErrorDialog() {
      if (this.loadingDialog == null) {
         this.loadingDialog = new GooglePayTipDialog(this);
         this.loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
               PayBaseActivity.this.loadingDialog = null;
            }
         });
         if (!this.isFinishing() && !this.isDestroyed()) {
            this.loadingDialog.show();
         }
      }
   }

   /**
    * Leaving the pay screen closes the pay tip dialog if it is still up, so its window does not
    * outlive the activity.
    */
   private void backPay() {
      if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
         this.loadingDialog.dismiss();
      }
      this.loadingDialog = null;
   }

   /**
    * Hides loading, posts an EventEntity on RxBus and schedules reopenDialogTask 500 ms later. Any
    * earlier post is removed first, so several quick successes show a single dialog.
    */
   private void onPaySuccess() {
      AnalyticsEvents.logPurchaseCompleted();
      this.dismissProgressDialog();
      LoadingUtils.hide();
      RxBus.getDefault().post(new EventEntity(100));
      if (this.handler == null) {
         this.handler = new Handler();
      }

      this.handler.removeCallbacks(this.reopenDialogTask);
      this.handler.postDelayed(this.reopenDialogTask, 500L);
   }

   /**
    * Opens the Play sheet for the charge number from /pay/create. The timing stamps are reset
    * first so buildPayLog measures only this launch.
    */
   private void launchPurchase(String cNo) {
      this.dismissProgressDialog();
      if (this.selectedPay != null && this.selectedPay.getBillingProduct() != null && this.billingClient != null) {
         BillingFlowParams params = BillingHelper.buildPurchaseParams(this.selectedPay.getBillingProduct(), cNo);
         this.launchTime = SystemClock.elapsedRealtime();
         this.pauseTime = 0L;
         this.resumeTime = 0L;
         AppVisibility.begin();
         BillingResult result = this.billingClient.launchBillingFlow(this, params);
         PayManager.getInstance().logStage("launch", result, null, cNo);
         // On a non-OK launch, the guard and loading are released here. Code 7
         // (ITEM_ALREADY_OWNED) re-queries purchases so the owned item is processed. Code 1
         // (USER_CANCELED) is silent, and any other code shows the error tip.
         if (result.getResponseCode() != 0) {
            AppVisibility.end();
            this.purchasing = false;
            LoadingUtils.hide();
            if (result.getResponseCode() == 7) {
               this.queryPurchases();
               AppUtils.showToast(R.string.processing);
            } else if (result.getResponseCode() != 1) {
               this.showErrorDialog();
            }
         }

      } else {
         // Without a Play product for the item or a client, the purchase cannot start.
         this.purchasing = false;
         AppUtils.showToast(R.string.connect_google_pay_fail);
      }
   }

   /**
    * Ignores null items and taps while purchasing. fromPurchaseFlow decides whether createOrder
    * goes on to open the sheet; only then is purchasing set here and the charge number kept.
    */
   private void startPay(boolean fromPurchaseFlow, PayBase payData) {
      if (payData != null && !this.purchasing) {
         // If PayManager already records this product as purchased, outstanding purchases are
         // queried again instead of creating a second order.
         if (fromPurchaseFlow && PayManager.getInstance().hasPurchasedProduct(payData.getProduct_id())) {
            this.queryPurchases();
            AppUtils.showToast(R.string.processing);
         } else {
            if (fromPurchaseFlow) {
               this.purchasing = true;
            }

            LoadingUtils.show();
            // Clearing chargeNo means late updates from an earlier order no longer count as
            // current.
            this.chargeNo = "";
            this.selectedPay = payData;
            this.selectedPkg = null;
            if (payData instanceof Pay && !TextUtils.isEmpty(((Pay)payData).getTips())) {
               this.hasTips = true;
            } else if (payData instanceof PayPkg) {
               this.selectedPkg = (PayPkg)payData;
            }

            this.createOrder(fromPurchaseFlow);
            this.logAddPaymentInfo();
         }
      }
   }

   /**
    * One-shot close for a connection deferred by onDestroy; errors from ending it are swallowed.
    */
   private void endBillingConnection(BillingClient client) {
      if (this.awaitingDisconnect) {
         this.awaitingDisconnect = false;
         if (client != null) {
            try {
               if (client.isReady()) {
                  client.endConnection();
               }
            } catch (Exception ignore) {
            }

         }
      }
   }

   /**
    * Reports the completed purchase at the item's Play price to Facebook, and to Firebase as
    * add_payment_info with shipping and success set to "1". Nothing is logged without selectedPay.
    */
   private void logPurchaseSuccess() {
      if (this.selectedPay != null) {
         double price = this.selectedPay.getPriceAmount();
         BigDecimal purchasePrice = new BigDecimal(price);
         Currency currency = Currency.getInstance(this.selectedPay.getPriceCurrencyCode());
         AppEventsLogger.newLogger(this).logPurchase(purchasePrice, currency);
         Bundle bundle = new Bundle();
         bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
         bundle.putString(FirebaseAnalytics.Param.CURRENCY, this.selectedPay.getPriceCurrencyCode());
         bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, this.selectedPay.getProduct_id());
         bundle.putString("uid", UserLoginInfo.getInstance().getUid() + "");
         bundle.putString("shipping", "1");
         bundle.putString("success", "1");
         FirebaseAnalytics.getInstance(AppContext.get()).logEvent("add_payment_info", bundle);
      }
   }

   /**
    * Stores the Play billing country for error traces. Letters are kept, upper-cased and cut to
    * three, so " us " becomes "US"; failures leave the code empty.
    */
   private void queryBillingCountry() {
      try {
         PayBaseActivity activity = this;
         this.billingClient.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build(), (result, info) -> {
            if (result.getResponseCode() == 0 && info != null && info.getCountryCode() != null) {
               String code = info.getCountryCode().replaceAll("[^A-Za-z]", "").toUpperCase(Locale.US);
               activity.payCountryCode = code.length() > 3 ? code.substring(0, 3) : code;
            }

         });
      } catch (Throwable ignored) {
      }

   }

   // Trace for error reports: time spent in the billing sheet, billing country and pay source.
   private String buildPayLog() {
      // sheet_ms runs from the recorded pause to its resume, or to now if no resume was recorded
      // yet. A pause at 10000 and a resume at 13500 give 3500, producing
      // "|sheet_ms=3500|pc=US|src=home". The value is 0 when a launch never paused the activity
      // and -1 when nothing was launched.
      long ms;
      if (this.pauseTime > 0L) {
         long end = this.resumeTime;
         if (end < this.pauseTime) {
            end = SystemClock.elapsedRealtime();
         }

         ms = end - this.pauseTime;
      } else {
         ms = this.launchTime > 0L ? 0L : -1L;
      }

      String cc = TextUtils.isEmpty(this.payCountryCode) ? "" : this.payCountryCode;
      return "|sheet_ms=" + ms + "|pc=" + cc + "|src=" + this.paySource;
   }

   /**
    * Linear search for the first pack whose product ID equals productId. It returns null when
    * pkgList is not loaded or has no match; productId must not be null.
    */
   private PayPkg findPkgByProductId(String productId) {
      if (this.pkgList != null) {
         Iterator iterator = this.pkgList.iterator();

         while(iterator.hasNext()) {
            PayPkg pkg = (PayPkg)iterator.next();
            if (productId.equals(pkg.getProduct_id())) {
               return pkg;
            }
         }
      }

      return null;
   }

   /**
    * Registers the order with the server before Play opens. The uid is captured so that a reply
    * arriving after an account switch, or after the activity closes, changes no UI.
    */
   private void createOrder(final boolean fromPurchase) {
      if (this.selectedPay == null) {
         this.purchasing = false;
      } else {
         final int uid = UserLoginInfo.getInstance().getUid();
         final PayBase payData = this.selectedPay;
         // payPending stays true until a reply, so onPurchasesUpdated does not clear purchasing in
         // the meantime.
         this.payPending = fromPurchase;
         AnalyticsEvents.logLabelPriceEvent("analy_pay_create", payData.getProduct_id(), payData.getPriceAmountMicros());
         this.loading();
         Map<String, String> params = AppUtils.newParams();
         params.put("product_id", payData.getProduct_id());
         params.put("channel", "google_iap");
         params.put("currency", payData.getPriceCurrencyCode());
         params.put("amount", payData.getPriceAmountMicros() + "");
         params.put("is_sandbox", "0");
         // The pending source is used up here, once per order, and remembered for error traces.
         String src = this.resolvePaySource();
         this.paySource = src;
         if (!TextUtils.isEmpty(src)) params.put("pay_source", src);
         String reason = normalizeSource(this.payDialogReason());
         if (!TextUtils.isEmpty(reason)) params.put("pay_dialog_reason", reason);
         ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/pay/create"), new RequestParams(params), new BaseJsonHandler(PayCreateResponse.class) {
            @Override
            public void onFailure(Throwable error) {
               if (fromPurchase) {
                  PayBaseActivity.this.payPending = false;
               }

               // The guard is released even for a stale reply, so a later tap can start over.
               PayBaseActivity.this.purchasing = false;
               if (uid == UserLoginInfo.getInstance().getUid() && !PayBaseActivity.this.isFinishing() && !PayBaseActivity.this.isDestroyed()) {
                  AnalyticsEvents.logLabelEvent("analy_pay_create_failed", "1");
                  PayBaseActivity.this.dismissProgressDialog();
                  AppUtils.showToast(R.string.fail_to_net);
               }

            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
               if (fromPurchase) {
                  PayBaseActivity.this.payPending = false;
               }

               if (uid == UserLoginInfo.getInstance().getUid() && !PayBaseActivity.this.isFinishing() && !PayBaseActivity.this.isDestroyed()) {
                  PayCreateResponse response = (PayCreateResponse)httpBaseResponse;
                  // An order is usable only with result 1 and a non-empty charge number. It is
                  // cached through PurchaseTracker before the sheet opens, with the Play product
                  // name when there is one and the product ID otherwise.
                  if (response.getResult() == 1 && response.getData() != null && !TextUtils.isEmpty(response.getData().getCharge_no())) {
                     AnalyticsEvents.logPriceEvent("analy_pay_create_sucess", payData.getPriceAmountMicros());
                     PayBaseActivity.this.payCreate = response.getData();
                     PurchaseTracker.cachePendingPurchase(PayBaseActivity.this, PayBaseActivity.this.payCreate.getCharge_no(), payData.getProduct_id(), payData.getBillingProduct() == null ? payData.getProduct_id() : payData.getBillingProduct().getProductName(), payData.getPriceAmountMicros(), payData.getPriceCurrencyCode(), "coin_recharge");
                     // Only a purchase flow records chargeNo with PayManager and opens the sheet.
                     if (fromPurchase) {
                        PayBaseActivity.this.chargeNo = PayBaseActivity.this.payCreate.getCharge_no();
                        PayManager.getInstance().saveChargeNo(PayBaseActivity.this.chargeNo, payData.getProduct_id());
                     }

                     if (fromPurchase) {
                        PayBaseActivity.this.launchPurchase(response.getData().getCharge_no());
                     }

                  } else {
                     // A rejected order is reported to the server with the tip dialog, and the
                     // server's message is shown.
                     PayBaseActivity.this.purchasing = false;
                     PayBaseActivity.this.reportPayError("创建订单 /pay/create 失败", "", true);
                     AnalyticsEvents.logLabelEvent("analy_pay_create_failed", "2");
                     PayBaseActivity.this.dismissProgressDialog();
                     AppUtils.showToastText(httpBaseResponse.getMsg());
                  }
               } else {
                  // A stale reply only releases the guard.
                  PayBaseActivity.this.purchasing = false;
               }
            }
         });
      }
   }

   /**
    * Sends a failure report with the current charge number. The reason is merged with the
    * buildPayLog trace by PayManager.mergeWithLimit. The reply is ignored, and exceptions while
    * building the request are only printed.
    */
   final void reportPayError(String reason, String payUrl, boolean showDialog) {
      if (showDialog) {
         this.showErrorDialog();
      }

      try {
         Map<String, String> params = AppUtils.newParams();
         params.put("uid", UserLoginInfo.getInstance().getUid() + "");
         params.put("orderid", this.payCreate != null ? this.payCreate.getCharge_no() : "");
         params.put("reason", PayManager.mergeWithLimit(reason, this.buildPayLog()));
         params.put("code", payUrl);
         ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/message/payerrmsg"), new RequestParams(params), new BaseJsonHandler(IMGiftBeanResponse.class) {
            @Override
            public void onFailure(Throwable error) {
            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
            }
         });
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Has PayManager re-check purchases on the current client; each verdict comes back through
    * payListener.
    */
   public void queryPurchases() {
      PayManager.getInstance().queryPurchases(this.billingClient, this.payListener);
   }

   @Override
   public void onPayPkgClick(PayBase payBase) {
      // Debounces taps. A tap accepted while purchasing only shows the processing toast.
      if (!DoubleUtils.isFastDouble2sClick()) {
         this.isClicked = true;
         if (this.purchasing) {
            AppUtils.showToast(R.string.processing);
         } else {
            this.startPay(true, payBase);
         }
      }
   }

   @Override
   public void onPayPkgConfirm(PayBase payBase, String source) {
      // resolvePaySource clears this value when the next order is created.
      this.pendingSource = source;
      this.onPayPkgClick(payBase);
   }

   @Override
   public void onPurchasesUpdated(final BillingResult billingResult, final List purchases) {
      PayBaseActivity activity = this;
      this.runOnUiThread(() -> {
         AppVisibility.end();
         // While /pay/create is still pending, the guard is left set.
         if (!activity.payPending) {
            activity.purchasing = false;
         }

         if (billingResult.getResponseCode() != 0) {
            LoadingUtils.hide();
         }

         activity.dismissProgressDialog();
         // The stage is logged with buildPayLog's sheet timing before any purchase is handled.
         PayManager.getInstance().logStageWithTrace("purchase_callback", billingResult, null, activity.chargeNo, activity.buildPayLog());
         if (billingResult.getResponseCode() == 0 && purchases != null) {
            Iterator iterator = purchases.iterator();

            while(iterator.hasNext()) {
               Purchase purchase = (Purchase)iterator.next();
               String purchaseToken = PurchaseTracker.getPurchaseToken(purchase);
               boolean isCurrent = !TextUtils.isEmpty(activity.chargeNo) && TextUtils.equals(activity.chargeNo, purchaseToken);
               PayManager.getInstance().handlePurchaseUpdate(purchase, activity.billingClient, isCurrent, activity.payListener);
            }
         } else if (billingResult.getResponseCode() == 7) {
            activity.queryPurchases();
            AppUtils.showToast(R.string.processing);
         } else if (billingResult.getResponseCode() != 1) {
            activity.showErrorDialog();
            AnalyticsEvents.logSimpleEvent("analy_pay_buy_failed");
         }

      });
   }
}
