/*
 * Forwards registration, login, connect and purchase calls to one lazily built Galdelia SDK, which
 * getSdk fetches on every call. Registration and login first set the customer user id when one is
 * given. They then log the named event with the method as its value, or the bare event when the
 * method is empty. Purchases are validated before the SDK is touched and are sent as one-unit
 * transactions, in signed form when both signature parts are present.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galdelia.android.GaldeliaSDK;

/**
 * Creates one Galdelia SDK instance on first use. Every method returns quietly, or false, when
 * context is null or no API key is set.
 */
public abstract class GaldeliaTracker {
    private static final String API_KEY = "GALDELIA_API_KEY";
    private static final String REGISTRATION_EVENT = "registration_complete";
    private static final String LOGIN_EVENT = "login";
    /**
     * Volatile so the unsynchronized null check in getSdk sees a fully published instance.
     */
    private static volatile GaldeliaSDK sdk;

    public static void init(Context context) {
        // Only builds the SDK; the returned instance is discarded.
        getSdk(context);
    }

    public static void connect(Context context) {
        GaldeliaSDK instance = getSdk(context);
        if (instance != null) {
            instance.connect();
        }
    }

    public static void trackRegistration(Context context, String method, String customerId) {
        GaldeliaSDK instance = getSdk(context);
        if (instance == null) {
            return;
        }
        // Called before the event; an empty id leaves any id set by an earlier call in place.
        setCustomerId(instance, customerId);
        if (TextUtils.isEmpty(method)) {
            instance.eventWithName(REGISTRATION_EVENT);
        } else {
            instance.eventWithNameAndValue(REGISTRATION_EVENT, method);
        }
    }

    public static void trackLogin(Context context, String method, String customerId) {
        GaldeliaSDK instance = getSdk(context);
        if (instance == null) {
            return;
        }
        setCustomerId(instance, customerId);
        if (TextUtils.isEmpty(method)) {
            instance.eventWithName(LOGIN_EVENT);
        } else {
            instance.eventWithNameAndValue(LOGIN_EVENT, method);
        }
    }

    public static boolean trackPurchase(Context context, String productId, String currencyCode, double price,
                                        String signedData, String signature) {
        // Checked before getSdk, so a rejected purchase, such as one with price 0, never creates
        // the SDK.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(currencyCode) || price <= 0) {
            Log.w("GaldeliaManager", "Skip purchase because metadata is incomplete");
            return false;
        }
        GaldeliaSDK instance = getSdk(context);
        if (instance == null) {
            return false;
        }
        // The signed form needs both signedData and signature to be non-empty; if either is
        // missing, the plain form is sent. Quantity is always 1.
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(signature)) {
            instance.transaction(productId, currencyCode, 1, price, signedData, signature);
        } else {
            instance.transaction(productId, currencyCode, 1, price);
        }
        // True means the SDK was handed the transaction, not that it reached a server.
        return true;
    }

    private static boolean isConfigured() {
        return !TextUtils.isEmpty(API_KEY);
    }

    private static GaldeliaSDK getSdk(Context context) {
        if (context == null || !isConfigured()) {
            return null;
        }
        // Double-checked: only the first thread inside the lock builds the instance, and later
        // threads return the published one.
        if (sdk == null) {
            synchronized (GaldeliaTracker.class) {
                if (sdk == null) {
                    GaldeliaSDK created = GaldeliaSDK.getInstance(context.getApplicationContext(), API_KEY);
                    // The store type is set before the instance is published to sdk, so no caller
                    // can see it unconfigured.
                    created.setAppStore(GaldeliaSDK.AppStoreType.googleplay);
                    sdk = created;
                }
            }
        }
        return sdk;
    }

    private static void setCustomerId(GaldeliaSDK instance, String customerId) {
        if (!TextUtils.isEmpty(customerId)) {
            instance.setCustomerUserId(customerId);
        }
    }
}
