/*
 * Reports each Google Play purchase once to the attribution backend through AnalyticsRouter,
 * keeping its state in a private SharedPreferences file. Product metadata is first cached under a
 * pending_ key derived from the purchase token, so trackPendingPurchase can rebuild it later and
 * call trackVerifiedPurchase. That method picks a transaction id, checks a reported_ key derived
 * from it under a lock, and on success records the time and drops the pending entry. Keys hold
 * SHA-256 hex digests, not raw tokens or ids.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tc.StringEncoder;

public abstract class PurchaseTracker {
    private static final String PREF_NAME = "firebase_purchase_analytics";
    private static final String PENDING_PREFIX = "pending_";
    private static final String REPORTED_PREFIX = "reported_";
    private static final String TAG = "FirebasePurchase";
    /**
     * Guards the check-then-record step, so two threads cannot both report the same transaction.
     */
    private static final Object lock = new Object();

    public static void cachePendingPurchase(Context context, String purchaseToken, String productId, String productName,
                                            long priceMicros, String currencyCode, String category) {
        // Incomplete metadata is dropped silently: nothing is cached for a zero price or for an
        // empty token, product or currency.
        if (context == null || TextUtils.isEmpty(purchaseToken) || TextUtils.isEmpty(productId) || priceMicros <= 0
                || TextUtils.isEmpty(currencyCode)) {
            return;
        }
        try {
            JSONObject payload = new JSONObject();
            payload.put("product_id", productId);
            // An empty product name falls back to the product id.
            payload.put("product_name", TextUtils.isEmpty(productName) ? productId : productName);
            payload.put("price_micros", priceMicros);
            payload.put("currency", currencyCode);
            // Under org.json, a null category removes the key, so trackPendingPurchase later reads
            // its coin_recharge default instead.
            payload.put("category", category);
            // A second call with the same token overwrites the earlier entry.
            getPrefs(context).edit().putString(pendingKey(purchaseToken), payload.toString()).apply();
        } catch (JSONException e) {
            Log.e(TAG, "Failed to cache purchase metadata", e);
        }
    }

    public static String getPurchaseToken(Purchase purchase) {
        if (purchase == null || TextUtils.isEmpty(purchase.getOriginalJson())) {
            return null;
        }
        // The token used for the pending and reported keys comes from the whole original JSON, not
        // from Purchase.getPurchaseToken.
        return StringEncoder.encode(purchase.getOriginalJson());
    }

    public static String getFirstProductId(Purchase purchase) {
        if (purchase == null) {
            return null;
        }
        List<String> ids = purchase.getProducts();
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        // Only the first product id is returned; any further ids are ignored.
        return ids.get(0);
    }

    private static String pendingKey(String purchaseToken) {
        return PENDING_PREFIX + sha256Hex(purchaseToken);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static void clearPending(SharedPreferences prefs, String purchaseToken) {
        if (!TextUtils.isEmpty(purchaseToken)) {
            prefs.edit().remove(pendingKey(purchaseToken)).apply();
        }
    }

    public static boolean trackPendingPurchase(Context context, Purchase purchase, String purchaseToken) {
        if (context == null || purchase == null || TextUtils.isEmpty(purchaseToken)) {
            return false;
        }
        // Returns false when nothing is cached for this token, for example when
        // cachePendingPurchase was never called or the entry was already cleared.
        String json = getPrefs(context).getString(pendingKey(purchaseToken), null);
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONObject payload = new JSONObject(json);
            // Fields missing from the stored JSON become empty strings or 0, which
            // trackVerifiedPurchase then rejects; product_name falls back to product_id.
            return trackVerifiedPurchase(context, purchase, purchaseToken,
                    payload.optString("product_id"), payload.optString("product_name",
                            payload.optString("product_id")), payload.optLong("price_micros"),
                    payload.optString("currency"), payload.optString("category", "coin_recharge"));
        } catch (JSONException e) {
            Log.e(TAG, "Failed to read purchase metadata", e);
            return false;
        }
    }

    public static boolean trackVerifiedPurchase(Context context, Purchase purchase, String purchaseToken,
                                                String productId, String productName, long priceMicros,
                                                String currencyCode, String category) {
        if (context == null || purchase == null || TextUtils.isEmpty(productId) || priceMicros <= 0
                || TextUtils.isEmpty(currencyCode)) {
            Log.w(TAG, "Skip purchase event because product or price metadata is incomplete");
            return false;
        }
        String transactionId = resolveTransactionId(purchase, purchaseToken);
        if (TextUtils.isEmpty(transactionId)) {
            Log.w(TAG, "Skip purchase event because transaction id is unavailable");
            return false;
        }

        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = getPrefs(appContext);
        // Keyed by transaction id rather than by token, so the same order arriving with a
        // different token is still caught as a duplicate.
        String reportedKey = REPORTED_PREFIX + sha256Hex(transactionId);
        // Logs show only the first 12 hex characters of the digest.
        String reference = sha256Hex(transactionId).substring(0, 12);
        synchronized (lock) {
            // A duplicate counts as success: the pending entry is cleared and true is returned.
            if (prefs.contains(reportedKey)) {
                clearPending(prefs, purchaseToken);
                Log.d(TAG, "Skip duplicate purchase reference=" + reference);
                return true;
            }

            // Micros are converted to units, so 4990000 becomes 4.99. The original JSON and the
            // signature go along as signed data, and the transaction id argument is null.
            boolean tracked = AnalyticsRouter.trackPurchase(appContext, productId, currencyCode,
                    priceMicros / 1_000_000d, purchase.getOriginalJson(), purchase.getSignature(), null);
            if (!tracked) {
                // On failure nothing is recorded and the pending entry is kept, so a later call
                // can try again.
                return false;
            }
            // The record and the pending removal share one editor so they are applied together;
            // apply updates the in-memory prefs at once, so the next contains check under the lock
            // already sees the record.
            SharedPreferences.Editor editor = prefs.edit().putLong(reportedKey, System.currentTimeMillis());
            if (!TextUtils.isEmpty(purchaseToken)) {
                editor.remove(pendingKey(purchaseToken));
            }
            editor.apply();
            Log.d(TAG, "Tracked verified purchase reference=" + reference);
            return true;
        }
    }

    // Prefers the order id, then the given token, then a hash of the purchase token.
    private static String resolveTransactionId(Purchase purchase, String purchaseToken) {
        if (!TextUtils.isEmpty(purchase.getOrderId())) {
            return purchase.getOrderId();
        }
        if (!TextUtils.isEmpty(purchaseToken)) {
            return purchaseToken;
        }
        if (!TextUtils.isEmpty(purchase.getPurchaseToken())) {
            // The token_ prefix marks ids built from the hashed Play token.
            return "token_" + sha256Hex(purchase.getPurchaseToken());
        }
        return null;
    }

    /**
     * Returns 64 lowercase hex characters, and value must not be null.
     */
    private static String sha256Hex(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder output = new StringBuilder(bytes.length * 2);
            for (byte item : bytes) {
                // Masking turns a signed byte into 0 to 255, so -1 becomes ff, and %02x pads small
                // values, so 5 becomes 05.
                output.append(String.format(Locale.US, "%02x", item & 0xff));
            }
            return output.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 is unavailable", e);
        }
    }
}
