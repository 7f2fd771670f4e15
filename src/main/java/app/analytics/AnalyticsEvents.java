/*
 * Acts as the front door for app analytics. Login, sign-up and first-call events go straight to
 * Firebase Analytics, and plain, label and price events go through MultiEventLogger. Login and
 * registration also reach the attribution backend that AnalyticsRouter picks. initTrackingChannel
 * reads a channel id from manifest metadata to set up LoginManager, and setUser keeps Firebase's
 * user id and gender property in step with the signed-in uid.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.qy.viso.common.bean.UserLoginInfo;

import core.AppContext;
import logging.Logger2;
import app.login.LoginManager;

public abstract class AnalyticsEvents {
    public static void initTrackingChannel(Context context) {
        try {
            // Reads the integer TD_CHANNEL_ID manifest entry; Bundle.getInt yields 0 for an absent
            // key, so LoginManager would then receive "0".
            int channelId = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getInt("TD_CHANNEL_ID");
            LoginManager.getInstance().init(context, "" + channelId);
        } catch (PackageManager.NameNotFoundException exception) {
            Logger2.getInstance().logException(exception);
        }
        // Runs even when the package lookup failed.
        initOptionalSdks();
    }

    public static void trackFirstCall(boolean audioCall, boolean simulatedUser) {
        try {
            Context context = AppContext.getContext();
            int userId = UserLoginInfo.getInstance().getUid();
            // Nothing is recorded without a context and a positive uid, so the flag below is
            // always tied to a signed-in user.
            if (context == null || userId <= 0) {
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences("firebase_call_analytics", Context.MODE_PRIVATE);
            String key = "first_call_" + userId;
            // One flag per uid, e.g. first_call_42, so each account logs first_video_call at most
            // once on this install.
            if (prefs.getBoolean(key, false)) {
                return;
            }
            // The flag is written before the event is logged, so if logging throws afterwards the
            // event is not retried.
            prefs.edit().putBoolean(key, true).apply();
            int gender = UserLoginInfo.getInstance().getSex();
            Bundle params = new Bundle();
            params.putString("media", audioCall ? "audio" : "video");
            params.putLong("simulated", simulatedUser ? 1 : 0);
            // Gender code 1 maps to male, 2 to female, and anything else to unknown.
            params.putString("gender", gender == 1 ? "male" : gender == 2 ? "female" : "unknown");
            FirebaseAnalytics.getInstance(context).logEvent("first_video_call", params);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Maps 3 to google and 4 to facebook; 2 and every other code map to phone.
     */
    private static String loginTypeName(int type) {
        if (type == 3) {
            return "google";
        }
        if (type == 2) {
            return "phone";
        }
        if (type == 4) {
            return "facebook";
        }
        return "phone";
    }

    public static void logSimpleEvent(String event) {
        MultiEventLogger.logSimpleEvent(event);
    }

    public static void logPriceEvent(String event, double price) {
        MultiEventLogger.logPriceEvent(event, price);
    }

    /**
     * An empty or null label falls back to a plain event with an app_ prefix, so event pay becomes
     * app_pay; the label-price variant below does the same and drops the price.
     */
    public static void logLabelEvent(String event, String label) {
        if (!TextUtils.isEmpty(label)) {
            MultiEventLogger.logLabelEvent(event, label);
        } else {
            logSimpleEvent("app_" + event);
        }
    }

    public static void logLabelPriceEvent(String event, String label, double price) {
        if (!TextUtils.isEmpty(label)) {
            MultiEventLogger.logLabelPriceEvent(event, label, price);
        } else {
            logSimpleEvent("app_" + event);
        }
    }

    /**
     * Logs the same params under Firebase's standard login event and under a custom one, then
     * sends method and deviceId to the attribution backend; gender 1 gets the first sex label and
     * any other value gets the second.
     */
    public static void logLogin(int loginType, String deviceId, int gender) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(AppContext.getContext());
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.METHOD, loginTypeName(loginType));
        params.putString("uid", deviceId);
        params.putString("sex", gender == 1 ? "男" : "女");
        analytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
        analytics.logEvent("login_viso", params);
        AnalyticsRouter.trackLogin(AppContext.getContext(), loginTypeName(loginType), deviceId);
    }

    public static void logSignUp(int loginType, String deviceId) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(AppContext.getContext());
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.METHOD, loginTypeName(loginType));
        params.putString("uid", deviceId);
        // An empty label and a zero price leave params unchanged, so the same Bundle is reused for
        // the direct Firebase calls that follow.
        MultiEventLogger.logToProviders(FirebaseAnalytics.Event.SIGN_UP, "", 0d, params);
        analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
        analytics.logEvent("sign_up_viso", params);
        AnalyticsRouter.trackRegistration(AppContext.getContext(), loginTypeName(loginType), deviceId);
        logSimpleEvent("analy_register");
    }

    public static void logPerfectSignUp(String deviceId, int gender) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(AppContext.getContext());
        Bundle params = new Bundle();
        params.putString("uid", deviceId);
        params.putString("sex", gender == 1 ? "男" : "女");
        analytics.logEvent("sign_up_viso_perfect", params);
    }

    public static void setUser(int uid, int gender) {
        try {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(AppContext.getContext());
            if (uid > 0) {
                analytics.setUserId("" + uid);
                // A null property value clears the property, so a positive uid with an unknown
                // gender code removes any stored gender.
                analytics.setUserProperty("gender", gender == 1 ? "male" : gender == 2 ? "female" : null);
            } else {
                // A uid of 0 or below clears both the user id and the gender.
                analytics.setUserId(null);
                analytics.setUserProperty("gender", null);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void initOptionalSdks() {
    }

    public static void onPageStart(String ignored) {
    }

    public static void onPageEnd(String ignored) {
    }

    public static void logPurchaseCompleted() {
    }

    public static void placeholderSetup() {
    }
}
