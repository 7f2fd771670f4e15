// Stand-in for Google Play Billing (com.android.billingclient.api, 8.x API): no Play Store here, so the store answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The store connects, knows each product the app asks about (its price is not known here), owns
 * nothing, and every purchase flow ends as cancelled by the user. Only a test in this package may
 * let the next flows end paid (see paidForTests).
 */
public class BillingClient {
    /** Purchases the account owns, by purchase token; shared by every client like the real store. */
    static final Map<String, Purchase> owned = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Test-only: when true, a purchase flow ends paid instead of cancelled. */
    static boolean paidForTests;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Always reports setup as OK; the real client binds to the Play Store service and can report a
     * failure or a later disconnection.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Unlike Play, which returns only the products set up for the app, with their prices, this
     * lists every product asked about, at 0 micros and with an empty formatted price.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        if (ready) {
            String currency = currencyCode();
            for (QueryProductDetailsParams.Product product : params.products) {
                details.add(detailsOf(product, currency));
            }
        }
        BillingResult billingResult = ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
        QueryProductDetailsResult queryResult = new QueryProductDetailsResult(details, new ArrayList<>());
        mainHandler.post(() -> responseListener.onProductDetailsResponse(billingResult, queryResult));
    }

    /**
     * No purchase screen is shown, unlike the real flow. The outcome is posted as USER_CANCELED
     * unless paidForTests is set, and a paid purchase carries an empty signature.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
        }
        ProductDetails product = params.productDetailsParams.get(0).productDetails;
        if (!paidForTests) {
            mainHandler.post(() -> listener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "User canceled the purchase flow"), null));
            return result(BillingResponseCode.OK, "");
        }
        Purchase purchase = newPurchase(product, params);
        owned.put(purchase.getPurchaseToken(), purchase);
        mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                Collections.singletonList(purchase)));
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned.values()) {
                if (params.productType.equals(productTypeOf(purchase))) {
                    purchases.add(purchase);
                }
            }
        }
        BillingResult billingResult = ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(billingResult, purchases));
    }

    /**
     * Does not check ready, unlike the real client, which answers SERVICE_DISCONNECTED when it is
     * not connected.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase removed = owned.remove(params.purchaseToken);
        BillingResult billingResult = removed != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        mainHandler.post(() -> responseListener.onConsumeResponse(billingResult, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult billingResult;
        Purchase purchase = owned.get(params.purchaseToken);
        if (purchase == null) {
            billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        } else {
            try {
                JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
                owned.put(params.purchaseToken, new Purchase(json.toString(), purchase.getSignature()));
                billingResult = result(BillingResponseCode.OK, "");
            } catch (JSONException e) {
                billingResult = result(BillingResponseCode.ERROR, e.getMessage());
            }
        }
        BillingResult answer = billingResult;
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(answer));
    }

    /**
     * The country comes from the device locale here, not from the user's Play account as in the
     * real library.
     */
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener responseListener) {
        BillingConfig config = new BillingConfig(Locale.getDefault().getCountry());
        mainHandler.post(() -> responseListener.onBillingConfigResponse(result(BillingResponseCode.OK, ""), config));
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    /** The store lists every product it is asked about; the price is unknown without the store. */
    private static ProductDetails detailsOf(QueryProductDetailsParams.Product product, String currency) {
        ProductDetails.PricingPhase price = new ProductDetails.PricingPhase("", 0L, currency);
        String offerToken = "offer:" + product.productId;
        if (ProductType.SUBS.equals(product.productType)) {
            ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(null, offerToken,
                    new ProductDetails.PricingPhases(Collections.singletonList(price)));
            return new ProductDetails(product.productId, product.productType, product.productId, null,
                    Collections.singletonList(offer));
        }
        return new ProductDetails(product.productId, product.productType, product.productId,
                Collections.singletonList(new ProductDetails.OneTimePurchaseOfferDetails(offerToken, price)), null);
    }

    private static String currencyCode() {
        try {
            return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private Purchase newPurchase(ProductDetails product, BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", context.getPackageName())
                    .put("productId", product.getProductId())
                    .put("productType", product.getProductType())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", params.obfuscatedAccountId)
                    .put("obfuscatedProfileId", params.obfuscatedProfileId)
                    .put("acknowledged", false);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String productTypeOf(Purchase purchase) {
        try {
            return new JSONObject(purchase.getOriginalJson()).optString("productType");
        } catch (JSONException e) {
            return "";
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        /**
         * Here enablePendingPurchases is optional; the real builder throws when pending one-time
         * purchases were not enabled.
         */
        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
