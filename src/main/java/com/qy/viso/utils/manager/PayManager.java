/*
 * Carries Google Play in-app purchases from receipt to credited order. handlePurchaseUpdate and
 * queryPurchases feed each purchase into processPurchase. It stores the receipt through
 * PurchaseRecoveryStore, matches it to a server charge order, then runs verifyPurchase,
 * consumePurchase (skipped when already marked consumed) and notifyServer, each started from the
 * previous step's asynchronous callback. A processing token of the form uid:hash stops the same
 * receipt running twice, and notifyCallback or isSessionValid releases it when the run ends. Every
 * stage goes through logPurchaseEvent to logcat and, for the logged-in user, to a diagnostics
 * upload.
 */
package com.qy.viso.utils.manager;

import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import app.analytics.AnalyticsEvents;
import app.analytics.PurchaseTracker;
import core.AppContext;
import app.util.AppUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.loopj.android.http.RequestParams;
import com.qy.viso.MOKOApplication;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.pay.ChageNo;
import com.qy.viso.common.bean.pay.GoogleBillingProduct;
import com.qy.viso.common.bean.pay.PayData;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

    /**
     * Receives the final outcome of one purchase run. notifyCallback calls it only while the run's
     * uid still matches the logged-in user. isFirstCharge is false for runs started by
     * queryPurchases.
     */
    public interface PayCallback {
        void onPurchaseSucceeded(Purchase purchase, PayData.PayInfo payInfo, boolean isFirstCharge);

        void onPurchaseFailed(Purchase purchase, boolean isFirstCharge);
    }

    /**
     * Shape of the /pay/get_charge reply. processPurchase compares its uid, charge_no, channel,
     * body and transaction_no against the receipt before verification.
     */
    @Keep
    public static class ChargeResponse extends HttpBaseResponse {
        public ChargeData data;

        @Keep
        public static class ChargeData {
            public int uid;
            public String body;
            public String charge_no;
            public String transaction_no;
            public String channel;
        }
    }

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile PayManager instance;

    /**
     * Billing callbacks are re-posted here before they touch the token collections below.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Processing tokens of runs in flight. processPurchase drops a receipt whose token is present,
     * and the token is removed when the run ends, through notifyCallback or isSessionValid.
     */
    private final Set<String> processingTokens = new HashSet<>();
    /**
     * Per-uid snapshot of purchase tokens that Play reported as owned in the last successful
     * queryPurchases. handlePurchaseUpdate adds to it, and a credited purchase is taken out. It is
     * absent until a query succeeds for that uid.
     */
    private final Map<Integer, Set<String>> ownedTokensByUid = new HashMap<>();
    /**
     * Set true once the server credits a purchase; nothing here resets it.
     */
    public boolean purchaseCompleted = false;

    public PayManager() {
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each creating one.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the form used by both /callback/save_transaction_no and /callback/google_iap. It
     * holds the purchase's original JSON with a developerPayload member added, plus the signature.
     * Returns null for a null purchase, for text of one character or less, or for text that isn't
     * a JSON object; both callers treat null as invalid_purchase_json.
     */
    private RequestParams buildRequestParams(Purchase purchaseResult, String chargeNo) {
        if (purchaseResult == null) {
            return null;
        }
        HashMap<String, String> paramsMap = AppUtils.createParams();
        ChageNo chageNo = new ChageNo();
        chageNo.setCharge_no(chargeNo);

        String json = purchaseResult.getOriginalJson();
        if (!TextUtils.isEmpty(json) && json.length() > 1) {
            try {
                // Parsed only to reject malformed text. The splice below drops the last character,
                // taken to be the closing brace, and appends a developerPayload member. Its value
                // is the ChageNo serialized by fastjson and then encoded again as a JSON string,
                // so the payload arrives as a string holding JSON.
                new JSONObject(json);
            } catch (JSONException e) {
                return null;
            }
            // 在原始购买JSON末尾追加developerPayload
            paramsMap.put("inapp_purchase_data", (json.substring(0, json.length() - 1) + ",\"developerPayload\":" + com.alibaba.fastjson.JSON.toJSONString(com.alibaba.fastjson.JSON.toJSONString(chageNo))) + "}");
            paramsMap.put("inapp_data_signature", purchaseResult.getSignature());
            paramsMap.put("secret", "YOUR_API_SECRET");

            return new RequestParams(paramsMap);
        }
        return null;
    }

    /**
     * Reports a credited purchase to analytics. The charge number comes from
     * PurchaseTracker.getPurchaseToken, falling back to the server charge number. If
     * trackPendingPurchase takes it, the method stops. Otherwise it looks up the product's name
     * and price and records a verified "coin_recharge" purchase. Failures are only logged.
     */
    private void repairPurchaseMetadata(
            final Purchase purchaseResult,
            final String fallbackChargeNo,
            final BillingClient billingClient
    ) {
        String chargeNo = PurchaseTracker.getPurchaseToken(purchaseResult);
        if (TextUtils.isEmpty(chargeNo)) {
            chargeNo = fallbackChargeNo;
        }

        if (PurchaseTracker.trackPendingPurchase(AppContext.getContext(), purchaseResult, chargeNo)) {
            return;
        }

        String productId = PurchaseTracker.getFirstProductId(purchaseResult);
        // Product details need a product id and a ready client; without them the analytics event
        // is dropped, not retried.
        if (TextUtils.isEmpty(productId) || billingClient == null || !billingClient.isReady()) {
            Log.w("FirebasePurchase", "Unable to resolve repaired purchase metadata");
            return;
        }
        final String resolvedChargeNo = chargeNo;
        BillingHelper.queryProductDetails(
                billingClient,
                Collections.singletonList(productId),
                "inapp",
                (billingResult, productDetailsList, unresolvedProducts) -> {
                    // Response code 0 is BillingResponseCode.OK. Only the first product is used,
                    // matching the single id requested.
                    if (billingResult.getResponseCode() == 0 && !productDetailsList.isEmpty()) {
                        GoogleBillingProduct product = productDetailsList.get(0);
                        PurchaseTracker.trackVerifiedPurchase(
                                AppContext.getContext(),
                                purchaseResult,
                                resolvedChargeNo,
                                product.getProductId(),
                                product.getProductName(),
                                product.getPriceAmountMicros(),
                                product.getPriceCurrencyCode(),
                                "coin_recharge"
                        );
                    } else {
                        Log.w("FirebasePurchase",
                                "Failed to query repaired purchase metadata: " + billingResult.getDebugMessage());
                    }
                }
        );
    }

    /**
     * Each asynchronous step re-checks that the user who started the run is still logged in. On a
     * switch it releases the processing token so the receipt can be picked up again later. The
     * caller then abandons the run without calling the callback.
     */
    private boolean isSessionValid(int uid, String token) {
        if (uid != UserLoginInfo.getInstance().getUid()) {
            processingTokens.remove(token);
            return false;
        }
        return true;
    }

    public int retryCount = 0;
    private final int limit = 1000;

    // 合并两个字符串，总长度不超过255，优先保证第二个字符串完整
    public static String mergeWithLimit(String str1, String str2) {
        // 确保两个字符串都不为null
        String safeStr1 = str1 != null ? str1 : "";
        // A 300-character str2 gives its first 255 characters. A 10-character str2 with a
        // 300-character str1 keeps the first 245 characters of str1, for exactly 255 in total.
        String safeStr2 = str2 != null ? str2 : "";

        // 如果第二个字符串已经超过255字符，直接截断
        if (safeStr2.length() >= 255) {
            return safeStr2.substring(0, 255);
        }

        // 计算第一个字符串可以使用的最大长度
        int maxLengthForStr1 = 255 - safeStr2.length();

        // 如果第一个字符串超过限制，截断它
        String processedStr1 = safeStr1.length() > maxLengthForStr1
                ? safeStr1.substring(0, maxLengthForStr1)
                : safeStr1;

        // 合并两个字符串
        return processedStr1 + safeStr2;
    }

    /**
     * Posts the receipt to /callback/save_transaction_no. Result 1 leads to consumePurchase, or
     * straight to notifyServer when PurchaseRecoveryStore already marks the purchase consumed. Any
     * other result, or a transport failure, ends the run as failed.
     */
    private void verifyPurchase(
            final int uid,
            final String processingToken,
            final String traceId,
            final Purchase purchaseResult,
            final String chargeNo,
            final BillingClient billingClient,
            final boolean isFirstCharge,
            final PayCallback callback
    ) {
        if (!isSessionValid(uid, processingToken)) {
            return;
        }

        // Rebuilt at each step from the same purchase and charge number; a null result ends the
        // run tagged with the step name.
        final RequestParams params = buildRequestParams(purchaseResult, chargeNo);
        if (params == null) {
            logPurchaseEvent(
                    uid,
                    "invalid_purchase_json",
                    traceId,
                    purchaseResult,
                    chargeNo,
                    null,
                    "verify"
            );
            notifyCallback(processingToken, purchaseResult, isFirstCharge, callback, false, null);
            return;
        }

        logPurchaseEvent(uid, "verify_start", traceId, purchaseResult, chargeNo, null, "");
        ApiClient.postWithBuvid(
                ApiDomains.buildApiUrl("/callback/save_transaction_no"),
                params,
                new BaseJsonHandler(HttpBaseResponse.class, false) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (!isSessionValid(uid, processingToken)) {
                            return;
                        }

                        logPurchaseEvent(
                                uid,
                                "verify_result",
                                traceId,
                                purchaseResult,
                                chargeNo,
                                null,
                                "result=" + response.getResult()
                                        + ";code=" + response.getCode()
                                        + ";msg=" + response.getMsg()
                        );

                        if (response.getResult() != 1) {
                            notifyCallback(
                                    processingToken,
                                    purchaseResult,
                                    isFirstCharge,
                                    callback,
                                    false,
                                    null
                            );
                            return;
                        }
                        // A receipt consumed in an earlier run can't be consumed again, so a rerun
                        // after a failed notify resumes at notifyServer.
                        if (PurchaseRecoveryStore.isConsumed(uid, purchaseResult)) {
                            notifyServer(
                                    uid,
                                    processingToken,
                                    traceId,
                                    purchaseResult,
                                    chargeNo,
                                    billingClient,
                                    isFirstCharge,
                                    callback
                            );
                            return;
                        }

                        consumePurchase(
                                uid,
                                processingToken,
                                traceId,
                                purchaseResult,
                                chargeNo,
                                billingClient,
                                isFirstCharge,
                                callback
                        );
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // No session check here: notifyCallback itself skips the callback when the
                        // user changed, and it releases the token either way.
                        logPurchaseEvent(
                                uid,
                                "verify_failed",
                                traceId,
                                purchaseResult,
                                chargeNo,
                                null,
                                error.getClass().getSimpleName()
                        );
                        notifyCallback(
                                processingToken,
                                purchaseResult,
                                isFirstCharge,
                                callback,
                                false,
                                null
                        );
                    }
                }
        );
    }

    /**
     * Consumes the purchase in Play, then passes it to notifyServer. A missing or not-ready client
     * fails the run without calling Play.
     */
    private void consumePurchase(
            final int uid,
            final String processingToken,
            final String traceId,
            final Purchase purchaseResult,
            final String chargeNo,
            final BillingClient billingClient,
            final boolean isFirstCharge,
            final PayCallback callback
    ) {
        if (billingClient == null || !billingClient.isReady()) {
            logPurchaseEvent(uid, "consume_not_ready", traceId, purchaseResult, chargeNo, null, "ready=false");
            notifyCallback(
                    processingToken,
                    purchaseResult,
                    isFirstCharge,
                    callback,
                    false,
                    null
            );
            return;
        }

        logPurchaseEvent(uid, "consume_start", traceId, purchaseResult, chargeNo, null, "ready=true");
        // The consume result arrives on a billing thread and is re-posted to the main handler
        // before any state is touched.
        billingClient.consumeAsync(
                ConsumeParams.newBuilder().setPurchaseToken(purchaseResult.getPurchaseToken()).build(),
                (billingResult, consumedToken) -> mainHandler.post(() -> {
                    if (!isSessionValid(uid, processingToken)) {
                        return;
                    }

                    logPurchaseEvent(
                            uid,
                            "consume_result",
                            traceId,
                            purchaseResult,
                            chargeNo,
                            billingResult,
                            "callback_token_match=" + TextUtils.equals(consumedToken, purchaseResult.getPurchaseToken())
                    );
                    // A callback reporting a different token is treated as failure.
                    if (!TextUtils.equals(consumedToken, purchaseResult.getPurchaseToken())) {
                        notifyCallback(
                                processingToken,
                                purchaseResult,
                                isFirstCharge,
                                callback,
                                false,
                                null
                        );
                        return;
                    }

                    // Code 0 is OK: the consumed mark is stored before notifying, so a failed
                    // notify is retried later without consuming again. Code 8 is ITEM_NOT_OWNED:
                    // the purchase may already be consumed, so ownership is checked.
                    if (billingResult.getResponseCode() == 0) {
                        PurchaseRecoveryStore.markConsumed(uid, purchaseResult);
                        notifyServer(
                                uid,
                                processingToken,
                                traceId,
                                purchaseResult,
                                chargeNo,
                                billingClient,
                                isFirstCharge,
                                callback
                        );
                    } else if (billingResult.getResponseCode() == 8) {
                        billingClient.queryPurchasesAsync(
                                BillingHelper.buildQueryPurchasesParams("inapp"),
                                (ownedResult, purchases) -> mainHandler.post(() -> {
                                    if (!isSessionValid(uid, processingToken)) {
                                        return;
                                    }

                                    boolean targetTokenOwned = false;
                                    for (Purchase purchase : purchases) {
                                        // Scans every purchase with no early exit; one match is
                                        // enough.
                                        targetTokenOwned |= TextUtils.equals(purchase.getPurchaseToken(), purchaseResult.getPurchaseToken());
                                    }

                                    logPurchaseEvent(
                                            uid,
                                            "not_owned_query",
                                            traceId,
                                            purchaseResult,
                                            chargeNo,
                                            ownedResult,
                                            "token_present=" + targetTokenOwned
                                    );
                                    // Only a successful query that no longer lists the token
                                    // counts as already consumed. A failed query, or a token still
                                    // owned, fails the run and leaves the receipt for a later
                                    // attempt.
                                    if (ownedResult.getResponseCode() == 0 && !targetTokenOwned) {
                                        notifyServer(
                                                uid,
                                                processingToken,
                                                traceId,
                                                purchaseResult,
                                                chargeNo,
                                                billingClient,
                                                isFirstCharge,
                                                callback
                                        );
                                    } else {
                                        notifyCallback(
                                                processingToken,
                                                purchaseResult,
                                                isFirstCharge,
                                                callback,
                                                false,
                                                null
                                        );
                                    }
                                })
                        );
                    } else {
                        notifyCallback(
                                processingToken,
                                purchaseResult,
                                isFirstCharge,
                                callback,
                                false,
                                null
                        );
                    }
                })
        );
    }

    /**
     * Builds one diagnostic JSON entry per stage, writes it to logcat, and uploads it when uid is
     * positive and still logged in. The purchase token is not written as such. It is replaced by
     * [purchaseToken] in the debug and extra texts, and sent only as a SHA-256 hash with its
     * length. Everything runs inside a catch, so a diagnostic failure can't break the purchase
     * flow.
     */
    private void logPurchaseEvent(
            int uid,
            String stage,
            String traceId,
            Purchase purchaseResult,
            String chargeNo,
            BillingResult billingResult,
            String message
    ) {
        try {
            // A null purchase gives an empty token: redaction is skipped and token_length is 0.
            String processToken = purchaseResult == null ? "" : purchaseResult.getPurchaseToken();
            String detail = billingResult == null ? "" : billingResult.getDebugMessage();
            String safeMessage = message;
            if (!TextUtils.isEmpty(processToken)) {
                detail = detail.replace(processToken, "[purchaseToken]");
                // message must be non-null here. logStageWithTrace maps null to empty, and the
                // other callers pass literals or built strings.
                safeMessage = safeMessage.replace(processToken, "[purchaseToken]");
            }

            JSONObject entry = new JSONObject();
            entry.put("stage",stage)
                    .put("trace",traceId)
                    .put("time",System.currentTimeMillis())
                    .put("uid",uid)
                    .put("charge_no",chargeNo)
                    .put("debugMessage",detail)
                    .put("responseCode", billingResult == null
                            ? JSONObject.NULL
                            : billingResult.getResponseCode())
                    .put("token_hash", PurchaseRecoveryStore.sha256Hex(processToken))
                    .put("token_length", processToken.length())
                    .put("app_version", "1.1.0.17")
                    .put("version_code", 117)
                    .put("android", Build.VERSION.RELEASE)
                    .put("device", Build.MANUFACTURER + "/" + Build.MODEL)
                    .put("extra",safeMessage);
            if (purchaseResult != null) {
                entry.put("google_order", purchaseResult.getOrderId())
                        .put("products",new JSONArray(purchaseResult.getProducts()))
                        .put("purchase_state", purchaseResult.getPurchaseState())
                        .put("purchase_time", purchaseResult.getPurchaseTime())
                        .put("acknowledged", purchaseResult.isAcknowledged());
            }
            // Adds the Play Store app version and a billing library version read from a fixed
            // package's manifest metadata. A missing package gives "unavailable" or "unknown"
            // instead of losing the entry.
            PackageManager packageManager = MOKOApplication.getInstance().getPackageManager();
            try {
                entry.put("play_version", packageManager
                        .getPackageInfo("com.android.vending", 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                entry.put("play_version", "unavailable");
            }
            try {
                BaseBundle metaData = packageManager.getApplicationInfo(
                        "com.chat.moko",
                        PackageManager.GET_META_DATA
                ).metaData;
                entry.put(
                        "billing_version",
                        metaData == null
                                ? "unknown"
                                : metaData.getString("com.google.android.play.billingclient.version", "unknown")
                );
            } catch (PackageManager.NameNotFoundException e) {
                entry.put("billing_version", "unknown");
            }
            Log.i("GooglePurchase", entry.toString());

            // Entries for a run whose user has since logged out stay local.
            if (uid > 0 && uid == UserLoginInfo.getInstance().getUid()) {
                HashMap<String, String> params = AppUtils.createParams();
                params.put("orderid", chargeNo == null ? "" : chargeNo);
                // Messages that start with '|' are capped at 255 characters through
                // mergeWithLimit, which keeps the message whole and trims the
                // stage/code/trace/debug prefix. Other messages are joined with no limit. Example:
                // a 40-character '|' message leaves 215 characters for the prefix.
                String reason = safeMessage.startsWith("|")
                        ? mergeWithLimit(
                        stage + " code=" + (billingResult == null
                                ? "n/a"
                                : billingResult.getResponseCode())
                                + " trace=" + traceId
                                + " debug=" + detail,
                        safeMessage
                )
                        : stage + " code=" + (billingResult == null ? "n/a" : billingResult.getResponseCode())
                        + " debug=" + detail
                        + " trace=" + traceId
                        + " " + safeMessage;
                params.put("reason", reason);
                params.put("code", "1000");
                // billing_detail repeats the full logged entry, so the server sees the same fields
                // as logcat.
                params.put("billing_detail", entry.toString());
                ApiClient.postWithBuvid(
                        ApiDomains.buildApiUrl("/message/payerrmsg"),
                        new RequestParams(params),
                        new BaseJsonHandler(HttpBaseResponse.class, false) {
                            @Override
                            public void onSuccess(HttpBaseResponse response) {
                                // A diagnostic upload: the reply carries nothing to act on.
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                Log.w("GooglePurchase", "Diagnostic upload failed: " + traceId);
                            }
                        }
                );
            }
        } catch (Exception e) {
            Log.w("GooglePurchase", "Diagnostic unavailable: "
                    + e.getClass().getSimpleName());
        }
    }

    /**
     * Ends a run. The token is released first, so a later run for the same receipt is allowed even
     * when no callback fires. The callback fires only when the token starts with the current uid
     * plus ':', so uid 12 doesn't match a token starting "123:".
     */
    private void notifyCallback(
            String token,
            Purchase purchaseResult,
            boolean isFirstCharge,
            PayCallback callback,
            boolean success,
            PayData.PayInfo payInfo
    ) {
        processingTokens.remove(token);
        if (callback == null || !token.startsWith(UserLoginInfo.getInstance().getUid() + ":")) {
            return;
        }
        if (success) {
            callback.onPurchaseSucceeded(purchaseResult, payInfo, isFirstCharge);
        } else {
            callback.onPurchaseFailed(purchaseResult, isFirstCharge);
        }
    }
    /**
     * Final step: posts the same form to /callback/google_iap. On result 1 it drops the recovery
     * record and the owned-token entry, sends analytics, and passes the PayInfo from the PayData
     * reply to the callback. Any other outcome fails the run and keeps the record for a later
     * queryPurchases.
     */
    private void notifyServer(
            final int uid,
            final String processingToken,
            final String traceId,
            final Purchase purchaseResult,
            final String chargeNo,
            final BillingClient billingClient,
            final boolean isFirstCharge,
            final PayCallback callback
    ) {
        if (!isSessionValid(uid, processingToken)) {
            return;
        }

        final RequestParams params = buildRequestParams(purchaseResult, chargeNo);
        if (params == null) {
            logPurchaseEvent(
                    uid,
                    "invalid_purchase_json",
                    traceId,
                    purchaseResult,
                    chargeNo,
                    null,
                    "notify"
            );
            notifyCallback(processingToken, purchaseResult, isFirstCharge, callback, false, null);
            return;
        }

        ApiClient.postWithBuvid(
                ApiDomains.buildApiUrl("/callback/google_iap"),
                params,
                new BaseJsonHandler(PayData.class, false) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (!isSessionValid(uid, processingToken)) {
                            return;
                        }

                        logPurchaseEvent(
                                uid,
                                "notify_result",
                                traceId,
                                purchaseResult,
                                chargeNo,
                                null,
                                "result=" + response.getResult()
                        );

                        if (response.getResult() == 1) {
                            // Removing the record stops queryPurchases from processing this
                            // receipt again.
                            PurchaseRecoveryStore.removeRecord(uid, purchaseResult);
                            Set<String> ownedTokens = ownedTokensByUid.get(uid);
                            if (ownedTokens != null) {
                                // Stops hasPurchasedProduct from reporting a credited purchase as
                                // still owned.
                                ownedTokens.remove(purchaseResult.getPurchaseToken());
                            }
                            purchaseCompleted = true;
                            repairPurchaseMetadata(purchaseResult, chargeNo, billingClient);
                            AnalyticsEvents.logSimpleEvent("analy_pay_consume");
                            // The handler was built with PayData.class, so the reply is cast to
                            // it.
                            PayData.PayInfo payInfo = ((PayData) response).getData();
                            notifyCallback(
                                    processingToken,
                                    purchaseResult,
                                    isFirstCharge,
                                    callback,
                                    true,
                                    payInfo
                            );
                        } else {
                            notifyCallback(
                                    processingToken,
                                    purchaseResult,
                                    isFirstCharge,
                                    callback,
                                    false,
                                    null
                            );
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        logPurchaseEvent(
                                uid,
                                "notify_failed",
                                traceId,
                                purchaseResult,
                                chargeNo,
                                null,
                                error.getClass().getSimpleName()
                        );
                        notifyCallback(
                                processingToken,
                                purchaseResult,
                                isFirstCharge,
                                callback,
                                false,
                                null
                        );
                    }
                }
        );
    }

    /**
     * First step for one receipt: stores it, filters it and matches it to a server charge order
     * before verifyPurchase. The receipt is saved before the purchase-state check, so pending
     * purchases are kept. The processing token is added only after that check, so a pending
     * receipt doesn't block a later run.
     */
    private void processPurchase(
            Purchase purchaseResult,
            BillingClient billingClient,
            boolean isFirstCharge,
            PayCallback callback
    ) {
        final int uid = UserLoginInfo.getInstance().getUid();
        // With no logged-in user or no purchase, nothing is stored or logged.
        if (uid <= 0 || purchaseResult == null) {
            return;
        }
        PurchaseRecoveryStore.migrateLegacyReceipt(uid);
        String chargeNo = PurchaseRecoveryStore.resolveChargeNo(uid, purchaseResult);
        String traceId = UUID.randomUUID().toString();
        // 以uid和token哈希标识处理中的购买
        String processingToken = uid + ":"
                + PurchaseRecoveryStore.sha256Hex(purchaseResult.getPurchaseToken());
        // A run for this uid and token is already in flight; the duplicate is dropped before any
        // logging.
        if (processingTokens.contains(processingToken)) {
            return;
        }
        logPurchaseEvent(
                uid,
                isFirstCharge ? "purchase" : "restore",
                traceId,
                purchaseResult,
                chargeNo,
                null,
                ""
        );
        // Empty token: the callback is called directly, since no processing token has been
        // registered yet.
        if (TextUtils.isEmpty(purchaseResult.getPurchaseToken())) {
            logPurchaseEvent(
                    uid,
                    "invalid_token",
                    traceId,
                    purchaseResult,
                    chargeNo,
                    null,
                    "empty token"
            );
            if (callback != null) {
                callback.onPurchaseFailed(purchaseResult, isFirstCharge);
            }
            return;
        }
        // If the receipt can't be stored, the run stops and leaves the purchase unconsumed in
        // Play, so a later query can retry.
        if (!PurchaseRecoveryStore.saveRecord(uid, purchaseResult, chargeNo)) {
            logPurchaseEvent(
                    uid,
                    "cache_failed",
                    traceId,
                    purchaseResult,
                    chargeNo,
                    null,
                    "receipt retained in Google Play"
            );
            if (callback != null) {
                callback.onPurchaseFailed(purchaseResult, isFirstCharge);
            }
            return;
        }

        // 1 is PurchaseState.PURCHASED. Other states stay stored, and a later queryPurchases
        // processes them once Play lists them as purchased.
        if (purchaseResult.getPurchaseState() != 1) {
            return;
        }
        processingTokens.add(processingToken);
        // Without a charge number, the receipt is kept but not matched to any order.
        if (TextUtils.isEmpty(chargeNo)) {
            logPurchaseEvent(
                    uid,
                    "unbound_order",
                    traceId,
                    purchaseResult,
                    chargeNo,
                    null,
                    "retain receipt; no automatic order matching"
            );
            notifyCallback(
                    processingToken,
                    purchaseResult,
                    isFirstCharge,
                    callback,
                    false,
                    null
            );
            return;
        }
        final String currentProcessingToken = processingToken;
        // A locally recorded order skips the server lookup below.
        if (PurchaseRecoveryStore.isOrderRecorded(uid, chargeNo, purchaseResult)) {
            verifyPurchase(
                    uid,
                    currentProcessingToken,
                    traceId,
                    purchaseResult,
                    chargeNo,
                    billingClient,
                    isFirstCharge,
                    callback
            );
            return;
        }
        HashMap<String, String> params = AppUtils.createParams();
        params.put("charge_no", chargeNo);
        ApiClient.postWithBuvid(
                ApiDomains.buildApiUrl("/pay/get_charge"),
                new RequestParams(params),
                new BaseJsonHandler(ChargeResponse.class, false) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (!isSessionValid(uid, currentProcessingToken)) {
                            return;
                        }
                        ChargeResponse.ChargeData charge = ((ChargeResponse) response).data;
                        // && binds tighter than ||, so match needs the charge to exist and one of
                        // two things. Either chargeNo equals
                        // PurchaseRecoveryStore.getValidChargeNo for this purchase, or the
                        // purchase has a non-empty order id equal to the charge's transaction_no.
                        boolean match = charge != null
                                && TextUtils.equals(
                                chargeNo,
                                PurchaseRecoveryStore.getValidChargeNo(purchaseResult)
                        )
                                || charge != null
                                && !TextUtils.isEmpty(purchaseResult.getOrderId())
                                && TextUtils.equals(charge.transaction_no, purchaseResult.getOrderId());
                        // All must hold: result 1, the same uid and charge number, channel
                        // google_iap, a body among the purchase's product ids, match, and a
                        // transaction_no that is empty or equal to the order id. Example: an empty
                        // transaction_no passes the last test, but then match must come from
                        // getValidChargeNo.
                        if (response.getResult() == 1
                                && charge != null
                                && charge.uid == uid
                                && TextUtils.equals(charge.charge_no, chargeNo)
                                && "google_iap".equals(charge.channel)
                                && purchaseResult.getProducts().contains(charge.body)
                                && match
                                && (TextUtils.isEmpty(charge.transaction_no)
                                || TextUtils.equals(
                                charge.transaction_no,
                                purchaseResult.getOrderId()
                        ))) {
                            logPurchaseEvent(
                                    uid,
                                    "order_lookup",
                                    traceId,
                                    purchaseResult,
                                    chargeNo,
                                    null,
                                    "matched=true;result=" + response.getResult()
                            );
                            // Recording the order lets a rerun skip this lookup through
                            // isOrderRecorded.
                            PurchaseRecoveryStore.saveOrderRecord(uid, chargeNo, charge.body);
                            verifyPurchase(
                                    uid,
                                    currentProcessingToken,
                                    traceId,
                                    purchaseResult,
                                    chargeNo,
                                    billingClient,
                                    isFirstCharge,
                                    callback
                            );
                        } else {
                            logPurchaseEvent(
                                    uid,
                                    "order_lookup",
                                    traceId,
                                    purchaseResult,
                                    chargeNo,
                                    null,
                                    "matched=false;result=" + response.getResult()
                            );
                            notifyCallback(
                                    currentProcessingToken,
                                    purchaseResult,
                                    isFirstCharge,
                                    callback,
                                    false,
                                    null
                            );
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        logPurchaseEvent(
                                uid,
                                "order_lookup_failed",
                                traceId,
                                purchaseResult,
                                chargeNo,
                                null,
                                error.getClass().getSimpleName()
                        );
                        notifyCallback(
                                currentProcessingToken,
                                purchaseResult,
                                isFirstCharge,
                                callback,
                                false,
                                null
                        );
                    }
                }
        );
    }

    /**
     * Entry point for purchases Play reports. uid is read on the caller's thread and compared
     * again on the main thread, so an update that arrives across a logout or account switch is
     * dropped. The token joins the owned snapshot only if a query has already created one for this
     * uid.
     */
    public void handlePurchaseUpdate(
            Purchase purchaseResult,
            BillingClient billingClient,
            boolean isFirstCharge,
            PayCallback callback
    ) {
        final int uid = UserLoginInfo.getInstance().getUid();
        mainHandler.post(() -> {
            if (uid != UserLoginInfo.getInstance().getUid() || purchaseResult == null) {
                return;
            }
            Set<String> ownedTokens = ownedTokensByUid.get(uid);
            if (ownedTokens != null) {
                ownedTokens.add(purchaseResult.getPurchaseToken());
            }
            processPurchase(purchaseResult, billingClient, isFirstCharge, callback);
        });
    }

    /**
     * Restore path: lists owned in-app purchases and runs processPurchase with isFirstCharge false
     * on each, plus stored receipts in purchased state that Play no longer lists. When the query
     * fails, nothing is processed and the old snapshot stays.
     */
    public void queryPurchases(BillingClient billingClient, PayCallback callback) {
        final int uid = UserLoginInfo.getInstance().getUid();
        if (billingClient == null || uid <= 0) {
            return;
        }
        PurchaseRecoveryStore.migrateLegacyReceipt(uid);
        final String traceId = UUID.randomUUID().toString();
        billingClient.queryPurchasesAsync(
                BillingHelper.buildQueryPurchasesParams("inapp"),
                (billingResult, purchases) -> mainHandler.post(() -> {
                    if (uid != UserLoginInfo.getInstance().getUid()) {
                        return;
                    }
                    logPurchaseEvent(
                            uid,
                            "query",
                            traceId,
                            null,
                            "",
                            billingResult,
                            "count=" + purchases.size()
                    );
                    if (billingResult.getResponseCode() == 0) {
                        Set<String> ownedTokens = new HashSet<>();
                        for (Purchase purchase : purchases) {
                            ownedTokens.add(purchase.getPurchaseToken());
                        }
                        // Replaces the previous snapshot for this uid as a whole.
                        ownedTokensByUid.put(uid, ownedTokens);

                        // Keyed by token. Stored records go in first, then live purchases replace
                        // any with the same token, so each receipt runs once using Play's copy.
                        // Example: stored A,B and live B,C give A, the live B, then C.
                        Map<String, Purchase> recoveryRecords = new LinkedHashMap<>();
                        for (Purchase purchase : PurchaseRecoveryStore.loadRecoveryRecords(uid)) {
                            if (purchase.getPurchaseState() == 1) {
                                recoveryRecords.put(purchase.getPurchaseToken(), purchase);
                            }
                        }
                        for (Purchase purchase : purchases) {
                            recoveryRecords.put(purchase.getPurchaseToken(), purchase);
                        }
                        for (Purchase purchase : recoveryRecords.values()) {
                            processPurchase(purchase, billingClient, false, callback);
                        }
                    }
                })
        );
    }

    // 缓存chargeNo
    public void saveChargeNo(String chargeNo, String body) {
        // Records the order with the same saveOrderRecord call processPurchase uses after a
        // matched lookup, once any legacy receipt for the uid is migrated.
        int uid = UserLoginInfo.getInstance().getUid();
        PurchaseRecoveryStore.migrateLegacyReceipt(uid);
        PurchaseRecoveryStore.saveOrderRecord(uid, chargeNo, body);
    }

    /**
     * Checks stored receipts only. With an owned snapshot, a receipt counts while Play still lists
     * its token. Before any successful query, it counts while the store doesn't mark it consumed.
     * Example: a stored receipt for product p whose token is missing from the snapshot returns
     * false.
     */
    public boolean hasPurchasedProduct(String productId) {
        final int uid = UserLoginInfo.getInstance().getUid();
        Set<String> ownedTokens = ownedTokensByUid.get(uid);
        for (Purchase purchase : PurchaseRecoveryStore.loadRecoveryRecords(uid)) {
            boolean purchasedState = ownedTokens == null
                    ? !PurchaseRecoveryStore.isConsumed(uid, purchase)
                    : ownedTokens.contains(purchase.getPurchaseToken());
            if (purchase.getProducts().contains(productId) && purchasedState) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logging hooks for outside callers. Each call gets a new random trace id, so its entries
     * aren't tied to a purchase run's trace.
     */
    public void logStage(String stage, BillingResult result, Purchase purchase, String chargeNo) {
        logPurchaseEvent(
                UserLoginInfo.getInstance().getUid(),
                stage,
                UUID.randomUUID().toString(),
                purchase,
                chargeNo,
                result,
                ""
        );
    }

    /**
     * Also draws a fresh trace id. A null message becomes empty, because logPurchaseEvent calls
     * methods on it.
     */
    public void logStageWithTrace(String stage, BillingResult result, Purchase purchase, String chargeNo, String message) {
        logPurchaseEvent(
                UserLoginInfo.getInstance().getUid(),
                stage,
                UUID.randomUUID().toString(),
                purchase,
                chargeNo,
                result,
                message == null ? "" : message
        );
    }

}
