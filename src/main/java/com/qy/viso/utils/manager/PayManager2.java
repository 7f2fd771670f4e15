/*
 * Runs Google Play Billing purchases for one-time ("inapp") and subscription ("subs") products and
 * reports each stage to the app server. init builds a single BillingClient. Its purchase and setup
 * listeners hand their results to TaskScheduler. A purchased item then goes through a background
 * task that upserts a PayValue record, then a consume call (inapp) or an acknowledge call (subs),
 * and finally a POST to the Google IAP callback endpoint; only success there fires the listeners.
 * resendSavedPurchase replays one complete stored record on init and after each purchase query.
 * The client, skuType, lastOrderId and the listeners live in one shared singleton.
 */
package com.qy.viso.utils.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.bean.IMGiftBeanResponse;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.db.PayValue;
import com.qy.viso.common.bean.pay.ChageNo;
import com.qy.viso.common.bean.pay.GoogleBillingProduct;
import com.qy.viso.common.bean.pay.PayData;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.util.AppUtils;
import app.util.PayValueStore;

import task.TaskScheduler;
import tc.StringEncoder;
import dao.PayDao;

import org.json.JSONException;

import app.analytics.AnalyticsEvents;
import app.analytics.PurchaseTracker;

public class PayManager2 {

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
     * built instance.
     */
    private static volatile PayManager2 instance;
    private final String logTag = "PayManagerUtils";
    /**
     * Null until init builds it, and null again after disconnect. Most entry points return early
     * or cancel when it is null, so init must run first.
     */
    BillingClient billingClient;
    /**
     * Set from the stored record just before a replayed purchase is verified.
     */
    private String pendingPtOrderId = null;
    /**
     * "inapp" until init sets "subs" for purchaseType 1. reportAttributedPurchase uses it as the
     * product type of its metadata query.
     */
    private String skuType = "inapp";
    /**
     * True only after setup finished with response 0. Setup failure or a service disconnect clears
     * it, and querySubsProducts does nothing while it is false.
     */
    boolean connected = false;
    /**
     * Only addPayValue assigns it, and nothing clears it. The cancel and error paths hand it to
     * deletePayValue and send it with the error report, so a later failure reuses the same id.
     */
    String lastOrderId;//记录最后一次订单
    /**
     * Notified directly by the purchase listener on failures, and again by reportPayErrorAndFail
     * once its report request finishes.
     */
    private PayFailedListener payFailedListener;//充值失败
    PurchaseCallback callback;
    private Context context;
    /**
     * Replaced on every launchPurchaseFlow call, so verification results go to the most recent
     * caller.
     */
    PurchaseResultListener purchaseListener;


    /**
     * onSuccess and onInitFailed follow billing setup. onFinished(false) and onPurchaseSuccess
     * follow server acceptance of a purchase. onFinished(true) follows a failed consume or
     * acknowledge.
     */
    public interface PurchaseCallback {
        void onPurchaseSuccess(PayData payData);

        void onFinished(boolean isFailed);

        void onSuccess();

        void onInitFailed();
    }


    /**
     * code is a billing response code, the parsed code of an error report, or 111 when that report
     * request itself fails.
     */
    public interface PayFailedListener {
        void onFailed(int code);
    }

    /**
     * Reached only through querySubsProducts. An OK response with an empty list still arrives
     * through onProductsFailed.
     */
    public interface ProductQueryListener {
        void onProductsFetched(List<GoogleBillingProduct> products);

        void onProductsFailed(int code, String message);
    }

    /**
     * Registered as the client's purchase listener. purchaseType, fixed when the client is built,
     * picks the subscription path (1) or the one-time path for every purchase this client reports.
     */
    private class PurchaseUpdateListener implements PurchasesUpdatedListener {
        final PayManager2 manager;
        final int purchaseType;
        final PayFailedListener payFailedListener;

        PurchaseUpdateListener(PayManager2 manager, int purchaseType, PayFailedListener payFailedListener) {
            this.manager = manager;
            this.purchaseType = purchaseType;
            this.payFailedListener = payFailedListener;
        }

        /**
         * Nothing is processed inside the billing callback; the result is wrapped in a
         * PurchaseUpdateTask and posted through TaskScheduler.
         */
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            TaskScheduler.post(new PurchaseUpdateTask(this, billingResult, purchases));
        }

        private class PurchaseUpdateTask implements Runnable {
            final PurchaseUpdateListener listener;
            final BillingResult billingResult;
            final List<Purchase> purchases;

            PurchaseUpdateTask(PurchaseUpdateListener listener, BillingResult billingResult, List<Purchase> purchases) {
                this.listener = listener;
                this.billingResult = billingResult;
                this.purchases = purchases;
            }

            @Override
            public void run() {
                // Response 0 is OK in Play Billing. Only purchases in state 1 (PURCHASED) are
                // handled, so pending ones wait for a later update or query that reports them as
                // purchased.
                if (billingResult.getResponseCode() == 0 && purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() != 1) {
                            continue;
                        }
                        if (listener.purchaseType == 1) {
                            listener.manager.handleSubsPurchase(purchase);
                        } else {
                            listener.manager.handlePurchase(purchase);
                        }
                    }

                } else if (billingResult.getResponseCode() == 1) {
                    // Response 1 is USER_CANCELED. The lastOrderId record goes to deletePayValue
                    // and a "cancel" report is sent. payFailedListener hears the code below and
                    // again when that report completes.
                    if (!TextUtils.isEmpty(listener.manager.lastOrderId)) {
                        listener.manager.deletePayValue(listener.manager.lastOrderId);
                        listener.manager.reportPayErrorAndFail("cancel", listener.manager.lastOrderId, "" + billingResult.getResponseCode());
                    }
                    if (listener.payFailedListener != null) {
                        listener.payFailedListener.onFailed(billingResult.getResponseCode());
                    }

                } else if (billingResult.getResponseCode() == 7) {
                    // Response 7 is ITEM_ALREADY_OWNED. Re-querying owned purchases lets an
                    // unconsumed or unacknowledged item go through handling again.
                    if (listener.purchaseType == 1) {
                        listener.manager.querySubsPurchases();
                    } else {
                        listener.manager.queryInappPurchases();
                    }
                } else {
                    // Any other code follows the cancel path, with the debug message added to the
                    // reason.
                    if (!TextUtils.isEmpty(listener.manager.lastOrderId)) {
                        listener.manager.deletePayValue(listener.manager.lastOrderId);
                        listener.manager.reportPayErrorAndFail("Other exceptions." + billingResult.getDebugMessage(), listener.manager.lastOrderId, "" + billingResult.getResponseCode());
                    }
                    if (listener.payFailedListener != null) {
                        listener.payFailedListener.onFailed(billingResult.getResponseCode());
                    }
                }
            }
        }
    }


    /**
     * Verification with listener notification, used for consumed one-time purchases and for
     * replayed stored records.
     */
    final void verifyPurchase(Purchase purchase) {
        sendGoogleCallback(purchase, true);
    }

    /**
     * A null purchase returns silently. Only a response whose result is 1 counts as verified. Any
     * other result logs a failure event and toasts the server message. A network failure does
     * nothing, so no callback fires in either case.
     */
    private void sendGoogleCallback(Purchase purchase, boolean notifyListener) {
        if (purchase == null) {
            return;
        }

        Map<String, String> params = AppUtils.createParams();
        String originalJson = purchase.getOriginalJson();
        // The app order id taken from the purchase JSON. It becomes charge_no in the payload and
        // is the key for deletePayValue and attribution.
        String orderId = StringEncoder.extractOrderId(originalJson);
        ChageNo no = new ChageNo();
        no.setCharge_no(orderId);
        // For originalJson {"orderId":"G1"} the last brace is cut and ,"developerPayload":<v>} is
        // appended, giving {"orderId":"G1","developerPayload":<v>}. The double toJSONString makes
        // <v> a quoted string holding the ChageNo JSON, not a nested object. The splice assumes
        // the JSON ends with its closing brace; null or one-character JSON sends null instead.
        params.put("inapp_purchase_data", (originalJson != null && originalJson.length() > 1)
                ? (originalJson.substring(0, originalJson.length() - 1) + ",\"developerPayload\":" + "" + com.alibaba.fastjson.JSON.toJSONString(com.alibaba.fastjson.JSON.toJSONString(no)) + "}")
                : null);
        params.put("inapp_data_signature", purchase.getSignature());
        params.put("secret", "YOUR_IAP_CALLBACK_SECRET");

        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/callback/google_iap"), new RequestParams(params), new BaseJsonHandler(PayData.class) {
            @Override
            public void onFailure(Throwable error) {
            }

            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                PayData response = (PayData) baseResponse;
                if (response.getResult() == 1) {
                    Log.d(logTag, "googleCallback obfuscatedAccountId " + orderId);
                    reportAttributedPurchase(purchase, orderId);
                    // notifyListener is false on the subscription path (sendCallbackQuietly), so
                    // only onPurchaseVerified fires there.
                    if (notifyListener && purchaseListener != null) {
                        purchaseListener.onPurchaseSucceeded(response, purchase);
                    }
                    if (purchaseListener != null) {
                        purchaseListener.onPurchaseVerified(purchase);
                    }
                    if (callback != null) {
                        callback.onFinished(false);
                    }

                    // An empty order id skips both the stored-record cleanup and
                    // onPurchaseSuccess, although onFinished(false) has already fired.
                    if (!TextUtils.isEmpty(orderId)) {
                        deletePayValue(orderId);
                        if (callback != null) {
                            callback.onPurchaseSuccess(response);
                        }
                    }
                } else {
                    AnalyticsEvents.logSimpleEvent("analy_pay_buy_failed");
                    AppUtils.showToast(baseResponse.getMsg());
                }
            }
        });
    }

    /**
     * Posts to /message/payerrmsg and ignores the outcome in both callbacks. step is sent as
     * orderid only when non-empty. Many callers use it with fixed codes on the normal purchase
     * path as well as on failures.
     */
    final void reportPayError(String reason, String step, String code) {
        // The try covers only building and sending the request; the callbacks run later, outside
        // it.
        try {
            Map<String, String> params = AppUtils.createParams();
            params.put("uid", UserLoginInfo.getInstance().getUid() + "");
            if (!TextUtils.isEmpty(step)) {
                params.put("orderid", step);
            }
            params.put("reason", reason);
            params.put("code", code);
            ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/message/payerrmsg"), new RequestParams(params), new BaseJsonHandler(IMGiftBeanResponse.class) {
                @Override
                public void onFailure(Throwable error) {
                }

                @Override
                public void onSuccess(HttpBaseResponse baseResponse) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same report as reportPayError, but completion notifies payFailedListener: with 111 if the
     * request fails, or with code parsed as an int on success. For example, "1" gives onFailed(1).
     */
    final void reportPayErrorAndFail(String reason, String step, String code) {
        try {
            Map<String, String> params = AppUtils.createParams();
            params.put("uid", UserLoginInfo.getInstance().getUid() + "");
            if (!TextUtils.isEmpty(step)) {
                params.put("orderid", step);
            }
            params.put("reason", reason);
            params.put("code", code);
            ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/message/payerrmsg"), new RequestParams(params), new BaseJsonHandler(IMGiftBeanResponse.class) {
                @Override
                public void onFailure(Throwable error) {
                    if (payFailedListener != null) {
                        payFailedListener.onFailed(111);
                    }
                }

                @Override
                public void onSuccess(HttpBaseResponse baseResponse) {
                    if (payFailedListener != null) {
                        // Integer.parseInt accepts only a plain decimal code here, and this runs
                        // outside the try above.
                        payFailedListener.onFailed(Integer.parseInt(code));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps BillingHelper.queryProductDetails and moves the result onto TaskScheduler. Success
     * needs response 0 and at least one product. Anything else goes to reportPayErrorAndFail, so
     * payFailedListener also fires, and then to onProductsFailed.
     */
    private void queryProductDetails(BillingClient client, List<String> productIds, String productType, ProductQueryListener productListener) {
        PayManager2 manager = this;
        BillingHelper.queryProductDetails(client, productIds, productType, (billingResult, productDetailsList, unfetchedList) -> {
            TaskScheduler.post(() -> {
                if (billingResult.getResponseCode() == 0 && !productDetailsList.isEmpty()) {
                    // unfetchedList holds requested ids the query could not return; they are only
                    // counted in the log.
                    Log.d("PayManagerUtils", "queryProducts fetched=" + productDetailsList.size() + ", unfetched=" + unfetchedList.size());
                    if (productListener != null) {
                        productListener.onProductsFetched(productDetailsList);
                    }
                } else {
                    AnalyticsEvents.logSimpleEvent("analy_pay_buy_failed");
                    manager.reportPayErrorAndFail("Get a price list" + billingResult.getDebugMessage(), "Failed to initialize the fetch list", "" + billingResult.getResponseCode());
                    if (productListener != null) {
                        productListener.onProductsFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
            });
        });
    }

    /**
     * If PurchaseTracker.trackPendingPurchase reports that it handled the purchase, nothing else
     * happens. Otherwise the product is looked up with a fresh details query of type skuType and
     * reported with its micros price and currency. A missing context, purchase or product id, or a
     * client that is not ready, ends quietly with at most a warning.
     */
    private void reportAttributedPurchase(Purchase purchase, String transactionId) {
        if (context == null || purchase == null) {
            return;
        }
        if (PurchaseTracker.trackPendingPurchase(context, purchase, transactionId)) {
            return;
        }
        // Only the first product id of the purchase is looked up and attributed.
        String productId = PurchaseTracker.getFirstProductId(purchase);
        if (TextUtils.isEmpty(productId) || billingClient == null || !billingClient.isReady()) {
            Log.w(logTag, "Unable to resolve product metadata for attributed purchase");
            return;
        }
        String productType = skuType;
        // Copied into locals so the async callback uses this call's values even if a later init
        // replaces context or skuType.
        Context appContext = context;
        BillingHelper.queryProductDetails(billingClient, Collections.singletonList(productId), productType,
                (billingResult, productDetailsList, unfetchedList) -> {
                    // Unlike queryProductDetails, this callback is not posted through
                    // TaskScheduler.
                    if (billingResult.getResponseCode() != 0 || productDetailsList.isEmpty()) {
                        Log.w(logTag, "Failed to query attributed purchase metadata: " + billingResult.getDebugMessage());
                        return;
                    }
                    GoogleBillingProduct product = productDetailsList.get(0);
                    // skuType "subs" gives "vip_subscription"; "inapp" gives "coin_recharge".
                    String productKind = "subs".equals(productType) ? "vip_subscription" : "coin_recharge";
                    PurchaseTracker.trackVerifiedPurchase(
                            appContext,
                            purchase,
                            transactionId,
                            product.getProductId(),
                            product.getProductName(),
                            product.getPriceAmountMicros(),
                            product.getPriceCurrencyCode(),
                            productKind
                    );
                });
    }

    /**
     * first is true only from init. It adds a 9901 report, and a replay then reports 9903 instead
     * of 9904. The store is read in the task's background step. Per call, only the first record
     * whose ptOrderId, originalJson and signature are all non-empty is resent, so several stored
     * records need several calls.
     */
    private void resendSavedPurchase(boolean first) {
        if (first) {
            reportPayError("Fill a single exception", "sendGoogleCallback", "9901");
        }
        executor.TaskRunner.run(new task.BackgroundTask(PayValueStore.getDao()) {
            @Override
            public void onPostExecute(Object o) {
                resendPurchase((PayValue) o);
            }

            @Override
            public Object doInBackground(Object o) {
                return findSavedPurchase((PayDao) o);
            }

            // Records written by addPayValue hold only order and product ids, so they are skipped
            // until a consume or acknowledge task fills in the JSON and signature.
            public PayValue findSavedPurchase(PayDao dao) {
                PayValueStore.setDao(dao);
                List<PayValue> valuesList = PayValueStore.getAll2();
                if (valuesList != null && !valuesList.isEmpty()) {
                    for (PayValue payValue : valuesList) {
                        if (!StringUtil.isEmpty(payValue.getPtOrderId())
                                && !StringUtil.isEmpty(payValue.getOriginalJson())
                                && !StringUtil.isEmpty(payValue.getSignature())) {
                            return payValue;
                        }
                    }
                }
                return null;
            }

            public void resendPurchase(PayValue payValue) {
                if (payValue != null && !StringUtil.isEmpty(payValue.getPtOrderId())) {
                    if (first) {
                        reportPayError("Fill a single exception", "sendGoogleCallback", "9903");
                    } else {
                        reportPayError("Fill a single exception", "sendGoogleCallback", "9904");
                    }

                    try {
                        // If Purchase cannot parse the stored JSON it throws JSONException, and
                        // the record is skipped for this call.
                        pendingPtOrderId = payValue.getPtOrderId();
                        verifyPurchase(new Purchase(payValue.getOriginalJson(), payValue.getSignature()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Passed to startConnection. purchaseType decides which purchase type is re-queried after a
     * successful setup.
     */
    private class SetupListener implements BillingClientStateListener {
        final PayManager2 manager;
        final PurchaseCallback callback;
        final int purchaseType;

        SetupListener(PayManager2 manager, PurchaseCallback callback, int purchaseType) {
            this.manager = manager;
            this.callback = callback;
            this.purchaseType = purchaseType;
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            TaskScheduler.post(new SetupFinishedTask(this, billingResult));
        }

        /**
         * Only clears the flag; reconnecting is left to the client, which is built with
         * enableAutoServiceReconnection.
         */
        @Override
        public void onBillingServiceDisconnected() {
            manager.connected = false;
        }

        private class SetupFinishedTask implements Runnable {
            final SetupListener setupListener;
            final BillingResult billingResult;

            SetupFinishedTask(SetupListener setupListener, BillingResult billingResult) {
                this.setupListener = setupListener;
                this.billingResult = billingResult;
            }

            @Override
            public void run() {
                Log.d("PayManagerUtils", "onBillingSetupFinished " + billingResult.getResponseCode());
                // After a successful setup, owned purchases are queried at once, so items bought
                // but not finished earlier get handled.
                if (billingResult.getResponseCode() == 0) {
                    setupListener.manager.connected = true;
                    if (setupListener.callback != null) {
                        setupListener.callback.onSuccess();
                    }
                    if (setupListener.purchaseType == 1) {
                        setupListener.manager.querySubsPurchases();
                    } else {
                        setupListener.manager.queryInappPurchases();
                    }
                } else {
                    // code here is the response code followed by the debug message, not a plain
                    // number, when it reaches reportPayErrorAndFail.
                    setupListener.manager.reportPayErrorAndFail("Initialization failure", ".", billingResult.getResponseCode() + billingResult.getDebugMessage());
                    setupListener.manager.connected = false;
                    if (setupListener.callback != null) {
                        setupListener.callback.onInitFailed();
                    }
                }
            }
        }
    }

    // 操作数据库
    private class ConsumeOrderTask extends task.BackgroundTask {
        /**
         * Upserts the purchase record in the background, then consumes the purchase. Only a
         * successful consume leads to server verification.
         */
        final PayManager2 manager;
        final Purchase purchase;
        final String orderId;

        ConsumeOrderTask(PayManager2 manager, PayDao dao, String orderId, Purchase purchase) {
            super(dao);
            this.manager = manager;
            this.orderId = orderId;
            this.purchase = purchase;
        }

        @Override
        public void onPostExecute(Object o) {
            consumeOrder((PayValue) o);
        }

        @Override
        public Object doInBackground(Object o) {
            return savePayValue((PayDao) o);
        }

        /**
         * Upsert keyed by the app order id. Both branches write the same fields (state 2, both
         * order ids, JSON, signature, current time) and differ only in whether the PayValue is
         * new. The saved JSON and signature are exactly what resendSavedPurchase looks for.
         */
        public PayValue savePayValue(PayDao dao) {
            PayValueStore.setDao(dao);
            PayValue findPaySaveValue = PayValueStore.findByOrderId(orderId);
            //更新状态
            if (findPaySaveValue == null) {
                findPaySaveValue = new PayValue();
                findPaySaveValue.setCreatTime(System.currentTimeMillis());
                findPaySaveValue.setOrderState(2);
                findPaySaveValue.setPtOrderId(orderId);
                findPaySaveValue.setGoogleOrderId(purchase.getOrderId());
                findPaySaveValue.setOriginalJson(purchase.getOriginalJson());
                findPaySaveValue.setSignature(purchase.getSignature());
                PayValueStore.saveOrUpdate(findPaySaveValue);
            } else {
                findPaySaveValue.setCreatTime(System.currentTimeMillis());
                findPaySaveValue.setOrderState(2);
                findPaySaveValue.setPtOrderId(orderId);
                findPaySaveValue.setGoogleOrderId(purchase.getOrderId());
                findPaySaveValue.setOriginalJson(purchase.getOriginalJson());
                findPaySaveValue.setSignature(purchase.getSignature());
                PayValueStore.saveOrUpdate(findPaySaveValue);
            }

            manager.reportPayError("Fill a single exception", "find  getOrderId", "995");
            return findPaySaveValue;
        }


        /**
         * The consume uses only the purchase token, and must succeed before the server callback is
         * sent.
         */
        public void consumeOrder(PayValue value) {
            manager.reportPayError("Fill a single exception", "find  getOrderId", "996");
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            //更新进行服务器校验
            manager.billingClient.consumeAsync(consumeParams, new ConsumeCallback(this));
        }

        private class ConsumeCallback implements ConsumeResponseListener {

            final ConsumeOrderTask task;

            ConsumeCallback(ConsumeOrderTask task) {
                this.task = task;
            }

            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // purchaseToken is not needed here because the task keeps the whole Purchase.
                TaskScheduler.post(new ConsumeResultTask(this, billingResult));
            }

            private class ConsumeResultTask implements Runnable {

                final ConsumeCallback responseListener;
                final BillingResult billingResult;

                ConsumeResultTask(ConsumeCallback responseListener, BillingResult billingResult) {
                    this.responseListener = responseListener;
                    this.billingResult = billingResult;
                }

                @Override
                public void run() {
                    responseListener.task.manager.reportPayError("Fill a single exception", "onConsumeResponse", "999");
                    // A null result only toasts and returns, so neither purchaseListener nor
                    // callback hears about this purchase.
                    if (billingResult == null) {
                        AppUtils.showToast("billingResult,billingResult");
                        return;
                    }
                    int responseCode = billingResult.getResponseCode();
                    // Only response 0 leads to verifyPurchase with notification. Any other code
                    // cancels through purchaseListener and ends with onFinished(true).
                    if (responseCode == 0) {
                        responseListener.task.manager.reportPayError("Fill a single exception", "find  getOrderId", "997");
                        responseListener.task.manager.verifyPurchase(responseListener.task.purchase);
                    } else {
                        AppUtils.showToast(" BillingClient BillingClient失败");
                        AnalyticsEvents.logSimpleEvent("analy_pay_buy_failed");
                        responseListener.task.manager.reportPayError("Consumption failed", responseListener.task.purchase.getOrderId(), "993");
                        if (responseListener.task.manager.purchaseListener != null) {
                            responseListener.task.manager.purchaseListener.onPurchaseCancelled();
                        }
                        if (responseListener.task.manager.callback != null) {
                            responseListener.task.manager.callback.onFinished(true);
                        }
                    }
                }
            }
        }
    }


    /**
     * Subscription counterpart of ConsumeOrderTask: the same background upsert, then acknowledge
     * instead of consume, with verification through sendCallbackQuietly.
     */
    private class AcknowledgeOrderTask extends task.BackgroundTask {
        final PayManager2 manager;
        final Purchase purchase;
        final String orderId;

        AcknowledgeOrderTask(PayManager2 manager, PayDao dao, String orderId, Purchase purchase) {
            super(dao);
            this.manager = manager;
            this.orderId = orderId;
            this.purchase = purchase;
        }

        @Override
        public void onPostExecute(Object o) {
            acknowledgeOrder((PayValue) o);
        }

        @Override
        public Object doInBackground(Object o) {
            return savePayValue((PayDao) o);
        }

        public PayValue savePayValue(PayDao dao) {
            PayValueStore.setDao(dao);
            PayValue findPaySaveValue = PayValueStore.findByOrderId(orderId);
            if (findPaySaveValue == null) {
                findPaySaveValue = new PayValue();
                findPaySaveValue.setCreatTime(System.currentTimeMillis());
                findPaySaveValue.setOrderState(2);
                findPaySaveValue.setPtOrderId(orderId);
                findPaySaveValue.setGoogleOrderId(purchase.getOrderId());
                findPaySaveValue.setOriginalJson(purchase.getOriginalJson());
                findPaySaveValue.setSignature(purchase.getSignature());
                PayValueStore.saveOrUpdate(findPaySaveValue);
            } else {
                findPaySaveValue.setCreatTime(System.currentTimeMillis());
                findPaySaveValue.setOrderState(2);
                findPaySaveValue.setPtOrderId(orderId);
                findPaySaveValue.setGoogleOrderId(purchase.getOrderId());
                findPaySaveValue.setOriginalJson(purchase.getOriginalJson());
                findPaySaveValue.setSignature(purchase.getSignature());
                PayValueStore.saveOrUpdate(findPaySaveValue);
            }

            manager.reportPayError("Fill a single exception", "find  getOrderId", "995");
            return findPaySaveValue;
        }

        public void acknowledgeOrder(PayValue value) {
            manager.reportPayError("Fill a single exception", "find  getOrderId", "996");
            // An already acknowledged subscription skips the acknowledge call and goes straight to
            // quiet server verification.
            if (purchase.isAcknowledged()) {
                manager.sendCallbackQuietly(purchase);
                return;
            }
            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            manager.billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgeResponseListener(this));
        }

        private class AcknowledgeResponseListener implements AcknowledgePurchaseResponseListener {

            final AcknowledgeOrderTask task;

            AcknowledgeResponseListener(AcknowledgeOrderTask task) {
                this.task = task;
            }

            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                TaskScheduler.post(new AcknowledgeResultTask(this, billingResult));
            }

            private class AcknowledgeResultTask implements Runnable {
                final AcknowledgeResponseListener responseListener;
                final BillingResult billingResult;

                AcknowledgeResultTask(AcknowledgeResponseListener responseListener, BillingResult billingResult) {
                    this.responseListener = responseListener;
                    this.billingResult = billingResult;
                }

                @Override
                public void run() {
                    responseListener.task.manager.reportPayError("Fill a single exception", "onConsumeResponse", "999");
                    if (billingResult == null) {
                        AppUtils.showToast("billingResult,billingResult");
                        return;
                    }
                    int responseCode = billingResult.getResponseCode();
                    // Verification is quiet here, so onPurchaseSucceeded is not called for
                    // subscriptions on this path; onPurchaseVerified still is.
                    if (responseCode == 0) {
                        responseListener.task.manager.reportPayError("Fill a single exception", "find  getOrderId", "997");
                        responseListener.task.manager.sendCallbackQuietly(responseListener.task.purchase);
                    } else {
                        AppUtils.showToast(" BillingClient BillingClient失败");
                        AnalyticsEvents.logSimpleEvent("analy_pay_buy_failed");
                        responseListener.task.manager.reportPayError("Consumption failed", responseListener.task.purchase.getOrderId(), "993");
                        if (responseListener.task.manager.purchaseListener != null) {
                            responseListener.task.manager.purchaseListener.onPurchaseCancelled();
                        }
                        if (responseListener.task.manager.callback != null) {
                            responseListener.task.manager.callback.onFinished(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * The state check repeats the callers' filter, so a direct call with a pending purchase does
     * nothing. Then two steps start without waiting on each other: saveTransactionNo posts to the
     * server, and consumeAsync starts the store-then-consume task.
     */
    final void handlePurchase(Purchase purchase) {
        int state = purchase.getPurchaseState();
        // only purchased orders are saved and consumed
        if (state != 1) {
            return;
        }
        reportPayError("Fill a single exception", "verifyPay ", "992");
        saveTransactionNo(purchase);
        consumeAsync(purchase);

    }

    /**
     * Same state guard as handlePurchase, then acknowledge; there is no save_transaction_no call
     * on this path.
     */
    final void handleSubsPurchase(Purchase purchase) {
        int state = purchase.getPurchaseState();
        if (state != 1) {
            return;
        }

        reportPayError("Fill a single exception", "verifyPay ", "992");
        acknowledgeAsync(purchase);
    }


    /**
     * The order id from the purchase JSON keys the stored record that AcknowledgeOrderTask
     * upserts.
     */
    private void acknowledgeAsync(Purchase purchase) {
        reportPayError("Fill a single exception", "consumeAsync ", "994");
        String orderId = StringEncoder.extractOrderId(purchase.getOriginalJson());
        // 操作数据库
        executor.TaskRunner.run(new AcknowledgeOrderTask(this, PayValueStore.getDao(), orderId, purchase));
    }

    final void sendCallbackQuietly(Purchase purchase) {
        sendGoogleCallback(purchase, false);
    }

    private void consumeAsync(Purchase purchase) {
        AppUtils.showToast("开始消费");
        reportPayError("Fill a single exception", "consumeAsync ", "994");
        String orderId = StringEncoder.extractOrderId(purchase.getOriginalJson());
        // 操作数据库
        executor.TaskRunner.run(new ConsumeOrderTask(this, PayValueStore.getDao(), orderId, purchase));
    }


    /**
     * Looks up the stored record by order id on a background executor and passes it to
     * PayValueStore.save; a missing record is ignored. Called after a verified purchase and on
     * cancel or billing errors.
     */
    final void deletePayValue(String orderId) {
        Log.d(logTag, "deletePayValue orderId " + orderId);
        final String co = orderId;
        new executor.ExecutorProvider().background().execute(new Runnable() {
            @Override
            public void run() {
                PayValue h = PayValueStore.findByOrderId(co);
                if (h != null) {
                    PayValueStore.save(h);
                }
            }
        });
    }


    /**
     * 获取单例
     */
    public static PayManager2 getInstance() {
        // The outer check avoids locking once the instance exists. The inner check, under the
        // lock, stops two threads from both creating one.
        if (instance == null) {
            synchronized (PayManager2.class) {
                if (instance == null) {
                    instance = new PayManager2();
                }
            }
        }
        return instance;
    }

    /**
     * A missing client or product, a null result or an unexpected code calls onPurchaseCancelled.
     * Response 0 means only that the purchase sheet launched, so onPurchaseSucceeded(null, null)
     * fires at once and listeners must accept nulls. The real purchase arrives later through
     * PurchaseUpdateListener. Response 7 runs querySubsPurchases whatever skuType is.
     */
    public void launchPurchaseFlow(Activity activity, GoogleBillingProduct product, String orderId, PurchaseResultListener resultListener) {
        purchaseListener = resultListener;
        if (billingClient == null || product == null) {
            if (resultListener != null) {
                resultListener.onPurchaseCancelled();
            }
            return;
        }
        BillingFlowParams params = BillingHelper.buildPurchaseParams(product, orderId);
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        if (result == null) {
            if (resultListener != null) resultListener.onPurchaseCancelled();
            return;
        }
        if (result.getResponseCode() == 0) {
            if (resultListener != null) resultListener.onPurchaseSucceeded(null, null);
            return;
        }
        if (result.getResponseCode() == 7) {
            querySubsPurchases();
            return;
        }
        if (resultListener != null) resultListener.onPurchaseCancelled();
    }

    /**
     * 查询内部谷歌未消费的订单
     */
    public void queryInappPurchases() {
        // Returns silently without a client. Purchased one-time items go to handlePurchase. Each
        // query, even a failed or empty one, ends with resendSavedPurchase(false).
        if (billingClient == null) {
            return;
        }
        billingClient.queryPurchasesAsync(BillingHelper.buildQueryPurchasesParams("inapp"), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if ((billingResult.getResponseCode() == 0) && !purchases.isEmpty()) {
                    for (Purchase purchase : purchases) {
                        // These go through reportPayErrorAndFail, so each also notifies
                        // payFailedListener (991 or 998) when its request succeeds. The 991 report
                        // is sent for each purchase, before the state check.
                        reportPayErrorAndFail("Fill a single exception", ".Length of failed order:" + purchases.size(), "991");
                        int state = purchase.getPurchaseState();
                        if (state != 1) {
                            continue;
                        }
                        handlePurchase(purchase);
                        reportPayErrorAndFail("Fill a single exception", purchase.getOrderId() + ". pay state:" + purchase.getPurchaseState() + ".Length of failed order:" + purchases.size(), "998");
                    }
                }
                resendSavedPurchase(false);


            }
        });

    }

    /**
     * 查询谷歌未确认的订阅订单
     */
    public void querySubsPurchases() {
        // Purchased subscriptions go to handleSubsPurchase, and resendSavedPurchase(false) follows
        // every response here too.
        if (billingClient == null) {
            return;
        }
        billingClient.queryPurchasesAsync(BillingHelper.buildQueryPurchasesParams("subs"), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if ((billingResult.getResponseCode() == 0) && !purchases.isEmpty()) {
                    for (Purchase purchase : purchases) {
                        reportPayErrorAndFail("Fill a single exception", ".Length of failed order:" + purchases.size(), "991");
                        int state = purchase.getPurchaseState();
                        if (state != 1) {
                            continue;
                        }
                        handleSubsPurchase(purchase);
                        reportPayErrorAndFail("Fill a single exception", purchase.getOrderId() + ". pay state:" + purchase.getPurchaseState() + ".Length of failed order:" + purchases.size(), "998");
                    }
                }
                resendSavedPurchase(false);


            }
        });

    }

    public void querySubsProducts(List<String> productIds, ProductQueryListener productListener) {
        // Needs a successful setup and a non-empty id list; otherwise it returns without calling
        // the listener.
        if (!connected || productIds == null || productIds.isEmpty()) {
            return;
        }
        queryProductDetails(billingClient, productIds, "subs", productListener);
    }

    /**
     * 充值前保存订单生成的交易单号
     */
    public void saveTransactionNo(Purchase purchase) {
        // Builds the same payload as sendGoogleCallback but posts it to
        // /callback/save_transaction_no. Only a network failure is shown, as a toast; the response
        // result is read but not acted on.
        if (purchase == null) {
            return;
        }

        Map<String, String> params = AppUtils.createParams();
        String originalJson = purchase.getOriginalJson();
        String orderId = StringEncoder.extractOrderId(originalJson);
        ChageNo no = new ChageNo();
        no.setCharge_no(orderId);
        params.put("inapp_purchase_data", (originalJson != null && originalJson.length() > 1)
                ? (originalJson.substring(0, originalJson.length() - 1) + ",\"developerPayload\":" + "" + com.alibaba.fastjson.JSON.toJSONString(com.alibaba.fastjson.JSON.toJSONString(no)) + "}")
                : null);
        params.put("inapp_data_signature", purchase.getSignature());
        params.put("secret", "YOUR_IAP_CALLBACK_SECRET");

        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/callback/save_transaction_no"), new RequestParams(params), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                AppUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                response.getResult();
            }
        });

    }

    /**
     * 初始化
     */
    public void init(Context context, PurchaseCallback callback, PayFailedListener payFailedListener, int purchaseType) {
        // Keeping the application context means the singleton holds no Activity. Listeners and
        // skuType are replaced on each call. The client and its listeners are built only when none
        // exists, so a later init with another purchaseType changes skuType while the existing
        // purchase listener keeps its old type until disconnect clears the client.
        this.context = context.getApplicationContext();
        skuType = purchaseType == 1 ? "subs" : "inapp";
        this.payFailedListener = payFailedListener;
        this.callback = callback;

        resendSavedPurchase(true);
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context.getApplicationContext())
                    .enablePendingPurchases(BillingHelper.buildClientParams())
                    .enableAutoServiceReconnection()
                    .setListener(new PurchaseUpdateListener(this, purchaseType, payFailedListener))
                    .build();

            billingClient.startConnection(new SetupListener(this, callback, purchaseType));
        }
    }

    /**
     * 添加订单
     */
    public void addPayValue(String name, String orderId, String price, long amountMicros, String currencyCode, String productKind) {
        // Call before launching a purchase. lastOrderId feeds the cancel and error paths,
        // PurchaseTracker caches product and price for attribution, and a background write stores
        // a PayValue holding only creation time, order id and product id.
        lastOrderId = orderId;
        Log.d(logTag, "addPayValue orderId " + orderId);
        PurchaseTracker.cachePendingPurchase(context, orderId, name, price, amountMicros, currencyCode, productKind);
        final String orderid = orderId;
        final String productid = name;
        new executor.ExecutorProvider().background().execute(new Runnable() {
            @Override
            public void run() {
                PayValue h = new PayValue();
                h.setCreatTime(System.currentTimeMillis());
                h.setPtOrderId(orderid);
                h.setProductId(productid);
                PayValueStore.saveOrUpdate(h);
            }
        });
    }

    /**
     * 关闭内购连接
     */
    public void disconnect() {
        // Only a ready client is closed and cleared, so the next init builds a new one. A client
        // that is not ready stays in place. connected is left as it is.
        if (billingClient != null && billingClient.isReady()) {
            Log.d(logTag, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * onPurchaseSucceeded gets nulls when the sheet launches, and server data after one-time
     * verification. onPurchaseVerified follows each successful server callback.
     * onPurchaseCancelled covers launch failures and a failed consume or acknowledge.
     */
    public interface PurchaseResultListener {
        void onPurchaseCancelled();

        void onPurchaseSucceeded(PayData payData, Purchase purchase);

        void onPurchaseVerified(Purchase purchase);
    }

}
