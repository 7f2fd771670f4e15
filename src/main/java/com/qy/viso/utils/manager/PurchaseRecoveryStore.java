/*
 * Keeps one recovery record per purchase in a private SharedPreferences file so purchases can be
 * listed again and their consumed flag and order entry checked. Records are JSON objects stored
 * under "purchase_" + type + "_" + the SHA-256 hex of the purchase token, holding the original
 * JSON, the signature, an optional charge_no and a consumed flag. A second key, "order_" + type +
 * "_" + charge number, stores a billingOrderId string. migrateLegacyReceipt copies the receipt
 * held in UserLoginInfo's preferences into this file, and removeRecord deletes both keys and
 * clears that receipt when the tokens match. Every non-private method that touches the file is
 * synchronized on the class and writes with commit().
 */
package com.qy.viso.utils.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.qy.viso.MOKOApplication;
import com.qy.viso.common.bean.UserLoginInfo;
import tc.StringEncoder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class PurchaseRecoveryStore {

    private static final String TAG = "GooglePurchase";
    private static final String FILE_NAME = "google_purchase_recovery";
    private static final String KEY_PREFIX = "purchase_";
    private static final String ORDER_PREFIX = "order_";
    private static final String LEGACY_JSON_KEY = "key_originalJson";
    private static final String LEGACY_SIGNATURE_KEY = "key_signature";
    private static final String LEGACY_CHARGE_NO_KEY = "key_Charge_no";
    private static final String JSON_FIELD = "json";
    private static final String SIGNATURE_FIELD = "signature";
    private static final String CHARGE_NO_FIELD = "charge_no";
    private static final String CONSUMED_FIELD = "consumed";
    private static final String ROOT_SEPARATOR = "_";
    /**
     * String.matches needs the whole string to match, so only exactly 22 ASCII digits pass.
     */
    private static final String VALID_CHARGE_NO_PATTERN = "[0-9]{22}";

    /**
     * The charge number is resolved before anything is removed, because resolveChargeNo may read
     * charge_no from the stored record. Doing it after the removal would leave the order entry
     * behind for purchases that carry no valid charge number. With an empty result, the key
     * removed is "order_<type>_".
     */
    static synchronized void removeRecord(int productType, Purchase purchaseInfo) {
        String chargeNo = resolveChargeNo(productType, purchaseInfo);
        prefs().edit()
            .remove(buildRecordKey(productType, purchaseInfo))
            .remove(ORDER_PREFIX + productType + ROOT_SEPARATOR + chargeNo)
            .commit();

        String payload = (String)UserLoginInfo.getInstance().getSpUtils()
            .get(LEGACY_JSON_KEY, "");
        // The legacy receipt is cleared only when it parses and its purchase token equals the removed
        // purchase's token. A payload that fails to parse stays in place.
        try {
            if (!TextUtils.isEmpty(payload)
                && TextUtils.equals(
                purchaseInfo.getPurchaseToken(),
                new Purchase(payload, "").getPurchaseToken())) {
                UserLoginInfo.getInstance().getSpUtils().put(LEGACY_JSON_KEY, "");
                UserLoginInfo.getInstance().getSpUtils().put(LEGACY_SIGNATURE_KEY, "");

                String legacyChargeNo = (String)UserLoginInfo.getInstance().getSpUtils()
                    .get(LEGACY_CHARGE_NO_KEY, "");
                // When both charge numbers are empty, TextUtils.equals is true and the key is
                // written as empty again.
                if (TextUtils.equals(chargeNo, legacyChargeNo)) {
                    UserLoginInfo.getInstance().getSpUtils().put(LEGACY_CHARGE_NO_KEY, "");
                }
            }
        } catch (JSONException ignored) {
            Log.w(TAG, "Retaining unrecognized legacy receipt");
        }
    }

    /**
     * Returns "" instead of null when StringEncoder yields no 22-digit value, so callers can test
     * with TextUtils.isEmpty.
     */
    static String getValidChargeNo(Purchase purchaseInfo) {
        String chargeNo = StringEncoder.getChargeNo(purchaseInfo);
        return chargeNo != null && chargeNo.matches(VALID_CHARGE_NO_PATTERN) ? chargeNo : "";
    }

    /**
     * Null is hashed as "", so a null token and an empty token share one key. Each byte is masked
     * with 255 and printed as two lowercase hex digits, which always gives 64 characters, and
     * Locale.US keeps the digits ASCII.
     */
    static String sha256Hex(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                (value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte item : digest) {
                hex.append(String.format(Locale.US, "%02x", item & 255));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is a required MessageDigest algorithm on the platform, and this rethrows it
            // unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns without writing when no legacy JSON is stored, when the parsed purchase has no
     * token, or when a record for that token already exists. Repeat calls therefore never
     * overwrite a record.
     */
    static synchronized void migrateLegacyReceipt(int productType) {
        String payload = (String)UserLoginInfo.getInstance().getSpUtils()
            .get(LEGACY_JSON_KEY, "");
        if (TextUtils.isEmpty(payload)) {
            return;
        }

        try {
            String signature = (String)UserLoginInfo.getInstance().getSpUtils()
                .get(LEGACY_SIGNATURE_KEY, "");
            Purchase purchaseInfo = new Purchase(payload, signature);
            if (TextUtils.isEmpty(purchaseInfo.getPurchaseToken())
                || prefs().contains(buildRecordKey(productType, purchaseInfo))) {
                return;
            }

            // The purchase's own 22-digit charge number wins, and the legacy charge number key is
            // used only when the purchase yields none.
            String chargeNo = getValidChargeNo(purchaseInfo);
            saveRecord(
                productType,
                purchaseInfo,
                TextUtils.isEmpty(chargeNo)
                    ? (String)UserLoginInfo.getInstance().getSpUtils().get(LEGACY_CHARGE_NO_KEY, "")
                    : chargeNo);
        } catch (JSONException ignored) {
            Log.w(TAG, "Retaining invalid legacy receipt");
        }
    }

    /**
     * A missing or unparseable record loads as an empty object, so optBoolean reports false.
     */
    static synchronized boolean isConsumed(int productType, Purchase purchaseInfo) {
        return loadRecord(productType, purchaseInfo).optBoolean(CONSUMED_FIELD);
    }

    /**
     * True only when an entry exists for this type and charge number and its stored value appears
     * in the purchase's getProducts() list.
     */
    static synchronized boolean isOrderRecorded(int productType,
                                                String chargeNo,
                                                Purchase purchaseInfo) {
        String recordedBillingOrderId = prefs().getString(
            ORDER_PREFIX + productType + ROOT_SEPARATOR + chargeNo,
            "");
        return !TextUtils.isEmpty(recordedBillingOrderId)
            && purchaseInfo.getProducts().contains(recordedBillingOrderId);
    }

    /**
     * Scans every entry and keeps only keys under this type's purchase prefix, so order keys never
     * match. The trailing separator keeps type 1 from matching "purchase_12_…" keys.
     */
    static synchronized List<Purchase> loadRecoveryRecords(int productType) {
        List records = new ArrayList<>();
        Map<String, ?> recordsMap = prefs().getAll();
        for (Map.Entry record : recordsMap.entrySet()) {
            if (!((String)record.getKey()).startsWith(KEY_PREFIX + productType + ROOT_SEPARATOR)) {
                continue;
            }
            try {
                JSONObject saved = new JSONObject((String)record.getValue());
                records.add(new Purchase(
                    saved.getString(JSON_FIELD),
                    saved.optString(SIGNATURE_FIELD)));
            } catch (JSONException | ClassCastException ignored) {
                Log.w(TAG, "Retaining invalid recovery record");
            }
        }
        return records;
    }

    private static SharedPreferences prefs() {
        return MOKOApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as "{}", and unparseable JSON also yields an empty object, so callers
     * can add fields without a null check.
     */
    private static JSONObject loadRecord(int productType, Purchase purchaseInfo) {
        try {
            return new JSONObject(
                prefs().getString(buildRecordKey(productType, purchaseInfo), "{}"));
        } catch (JSONException ignored) {
            Log.w(TAG, "Invalid cached purchase record");
            return new JSONObject();
        }
    }

    private static String buildRecordKey(int productType, Purchase purchaseInfo) {
        return KEY_PREFIX + productType + ROOT_SEPARATOR + sha256Hex(purchaseInfo.getPurchaseToken());
    }

    /**
     * Read-modify-write of the whole record keeps its other fields. If no record existed, one
     * holding only consumed=true is created.
     */
    static synchronized void markConsumed(int productType, Purchase purchaseInfo) {
        try {
            JSONObject record = loadRecord(productType, purchaseInfo);
            record.put(CONSUMED_FIELD, true);
            prefs().edit()
                .putString(buildRecordKey(productType, purchaseInfo), record.toString())
                .commit();
        } catch (JSONException ignored) {
            Log.w(TAG, "Failed to store consumption result");
        }
    }

    /**
     * Overwrites any earlier value stored for the same type and charge number.
     */
    static synchronized void saveOrderRecord(int productType,
                                             String chargeNo,
                                             String billingOrderId) {
        prefs().edit().putString(
            ORDER_PREFIX + productType + ROOT_SEPARATOR + chargeNo,
            billingOrderId
        ).commit();
    }

    /**
     * Example: a purchase carrying a 22-digit charge number returns it. Otherwise the charge_no
     * saved in its record is returned, or "" when neither exists.
     */
    static synchronized String resolveChargeNo(int productType, Purchase purchaseInfo) {
        String purchaseChargeNo = getValidChargeNo(purchaseInfo);
        String recordedChargeNo = loadRecord(productType, purchaseInfo).optString(CHARGE_NO_FIELD);
        return TextUtils.isEmpty(purchaseChargeNo) ? recordedChargeNo : purchaseChargeNo;
    }

    /**
     * Merges into the existing record so an earlier consumed flag survives, and a stored charge_no
     * is replaced only by a non-empty chargeNo. Returns commit()'s result, or false when a put
     * fails.
     */
    static synchronized boolean saveRecord(int productType,
                                           Purchase purchaseInfo,
                                           String chargeNo) {
        try {
            JSONObject record = loadRecord(productType, purchaseInfo);
            record.put(JSON_FIELD, purchaseInfo.getOriginalJson());
            record.put(SIGNATURE_FIELD, purchaseInfo.getSignature());
            if (!TextUtils.isEmpty(chargeNo)) {
                record.put(CHARGE_NO_FIELD, chargeNo);
            }
            return prefs().edit()
                .putString(buildRecordKey(productType, purchaseInfo), record.toString())
                .commit();
        } catch (JSONException ignored) {
            return false;
        }
    }
}
