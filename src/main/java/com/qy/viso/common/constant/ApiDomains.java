/*
 * Builds the URLs for API calls, images and uploads from a table with one row per environment,
 * whose columns 0, 1 and 2 hold the API, image and upload bases. Image and upload URLs follow
 * domainIndex, which loadDomainSettings restores from the "version_sp" preferences and setDomain
 * saves. The API base is instead chosen by PrefUtils.isOnline() between rows 0 and 1, so
 * domainIndex never affects it. Row 4 is the custom row, whose API entry is filled at runtime from
 * a saved domain.
 */
package com.qy.viso.common.constant;

import android.text.TextUtils;

import com.qy.viso.MOKOApplication;

import app.util.PrefUtils;
import logging.Logger2;
import prefs.SpUtils;

public abstract class ApiDomains {

    public static int domainIndex = 0;
    private static String[][] domains = {
            {"https://api.streamapp.example", "https://h5.streamapp.example/imgs", "https://upload.streamapp.example"},
            {"https://apitest.streamapp.example", "https://h5.streamapp.example/imgs", "https://upload.streamapp.example"},
            {"http://api.pre.devhost.example", "https://h5.streamapp.example/imgs", "https://upload.streamapp.example"},
            {"http://api.development.devhost.example", "https://h5.test.devhost.example/imgs", "http://upload.development.devhost.example"},
            {"","https://h5.test.devhost.example/imgs", "http://192.168.1.100"}
    };

    private static String getImageBase() {

        return domains[domainIndex][1];
    }

    private static String getApiBase() {

        // Only rows 0 and 1 are reachable here, so a custom API domain stored in row 4 is not used
        // by buildApiUrl.
        return domains[PrefUtils.isOnline() ? 0 : 1][0];
    }

    public static String buildApiUrl(String path) {
        return getApiBase() + path;
    }

    public static String getBubbleImageUrl(String view, String bubbleId) {
        return getImageBase() + "/images/bubble/android/" + view + "/" + bubbleId + ".png";
    }

    // --- 礼物 ---
    public static String getGiftImageUrl(int id) {
        // Ids of 50000 and up live in a separate folder: id 50012 gives
        // ".../images/imgift/webp/50012.webp", while id 120 gives ".../images/gift/webp/120.webp".
        if (id >= 50000) {
            return getImageBase() + "/images/imgift/webp/" + id + ".webp";
        } else {
            return getImageBase() + "/images/gift/webp/" + id + ".webp";
        }
    }

    public static String getGiftImageUrlByName(String giftUrl) {
        return getImageBase() + "/images/imgift/webp/" + giftUrl + ".webp";
    }


    public static String getImageIndexUrl() {
        return domains[domainIndex][2] + "/image/index";
    }

    public static void loadDomainSettings() {
        SpUtils sp = SpUtils.getInstance(MOKOApplication.getInstance().getApplicationContext(), "version_sp");
        // The current index is the default, so with nothing saved it keeps its starting value of
        // 0.
        domainIndex = (Integer) sp.get("domain_local_save", domainIndex);
        if (domainIndex == 4) {
            String customDomain = (String) sp.get("domain_custom_save", "");

            if (!TextUtils.isEmpty(customDomain)) {
                // This writes into the shared static table, so the custom domain takes effect for
                // every later lookup.
                domains[domainIndex][0] = customDomain;

            } else {
                // Without a saved custom domain, row 4 has no API entry of its own, so it falls
                // back to row 1.
                domainIndex = 1;

            }
        }
        // The log switch is restored from preferences and defaults to the logger's current state.
        boolean enable = (boolean) sp.get("domain_log_save", Logger2.getInstance().isEnabled());
        Logger2.getInstance().setEnabled(enable);
    }

    /**
     * The index must be 0 to 4, because the getters index the table with it directly. The custom
     * domain is only stored, and only written into the table, when the index is 4.
     */
    public static void setDomain(int index, String customDomain) {
        domainIndex = index;
        SpUtils sp = SpUtils.getInstance(MOKOApplication.getInstance().getApplicationContext(), "version_sp");
        sp.put("domain_local_save", domainIndex);
        if (domainIndex == 4) {
            domains[domainIndex][0] = customDomain;
            sp.put("domain_custom_save", customDomain);
        }

    }
}
