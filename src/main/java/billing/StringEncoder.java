package billing;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.qy.viso.common.bean.UserLoginInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ties Play purchases to the app's own orders. The billing flow carries the hashed user id as the
 * obfuscated account id and the order (charge) number as the obfuscated profile id; without a
 * user id the order number goes in the account id (see BillingHelper.buildPurchaseParams).
 */
public abstract class StringEncoder {

    /**
     * SHA-256 hex of the signed-in uid, or null when no user is signed in.
     */
    public static String getEncodedUserId() {
        int uid = UserLoginInfo.getInstance().getUid();
        if (uid <= 0) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(uid).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 is unavailable", e);
        }
    }

    /**
     * The order number carried in a purchase's original JSON, or null when it has none.
     */
    public static String extractOrderId(String originalJson) {
        if (TextUtils.isEmpty(originalJson)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(originalJson);
            String profileId = json.optString("obfuscatedProfileId");
            if (!TextUtils.isEmpty(profileId)) {
                return profileId;
            }
            String accountId = json.optString("obfuscatedAccountId");
            return TextUtils.isEmpty(accountId) ? null : accountId;
        } catch (JSONException e) {
            return null;
        }
    }

    public static String encode(String originalJson) {
        return extractOrderId(originalJson);
    }

    public static String getChargeNo(Purchase purchase) {
        return purchase == null ? null : extractOrderId(purchase.getOriginalJson());
    }
}
