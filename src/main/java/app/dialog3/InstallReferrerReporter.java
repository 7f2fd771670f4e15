/*
 * Reads the Play install referrer for the logged-in user and posts it to the server once per user,
 * keeping progress in the "install_referrer" preferences. scheduleReferrerReport checks the uid, a
 * per-user "done_" flag and an attempt counter, then waits 8 seconds on the main thread before
 * fetchInstallReferrer connects to the referrer service. On success, the details are read on a
 * background thread, and sendReferrerData posts them from the main thread. ReferrerResultCallback
 * sets the done flag only for a result of 1, so an unconfirmed user is retried on a later schedule
 * call in another process, up to five attempts.
 */
package app.dialog3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.HashMap;

import app.util.AppUtils;

public abstract class InstallReferrerReporter {
    // Set once a report has been scheduled in this process; never cleared.
    private static boolean pendingRequest;

    /**
     * Does nothing for a null context, a uid of 0 or less, or once pendingRequest is set; the flag
     * blocks every later call in this process, even one for a different user.
     */
    public static void scheduleReferrerReport(Context context) {
        if (context == null || pendingRequest) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        int uid = UserLoginInfo.getInstance().getUid();
        if (uid <= 0) {
            return;
        }

        SharedPreferences sharedPreferences =
                applicationContext.getSharedPreferences("install_referrer", Context.MODE_PRIVATE);
        // The "done_" flag is written only by ReferrerResultCallback, so a user whose report the
        // server confirmed never reaches the counter.
        if (sharedPreferences.getBoolean("done_" + uid, false)) {
            return;
        }

        // At most 5 attempts per user; the last one reports even failures.
        int attempts = sharedPreferences.getInt("attempts_" + uid, 0);
        // Worked case: a stored count of 4 is bumped to 5 and gives finalAttempt true because 4 +
        // 1 >= 5; a later process reads 5 and stops here.
        if (attempts >= 5) {
            return;
        }

        pendingRequest = true;
        // The count is raised before the delayed fetch runs, so an attempt is spent even if the
        // process ends during the 8 second wait.
        sharedPreferences.edit().putInt("attempts_" + uid, attempts + 1).apply();
        // The task captures the application context rather than the argument, so the delay holds
        // no reference to the caller's context.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> fetchInstallReferrer(applicationContext, uid, attempts + 1 >= 5),
                8000L);
    }

    /**
     * finalAttempt only affects failure reports: "error" and "unavailable" are sent only on the
     * last attempt, while "not_supported" is sent on any attempt.
     */
    private static void fetchInstallReferrer(Context context, int uid, boolean finalAttempt) {
        InstallReferrerClient client;
        try {
            // If the client cannot be built, the attempt ends with a log line and no report, even
            // on the last attempt.
            client = InstallReferrerClient.newBuilder(context).build();
        } catch (Throwable error) {
            Log.w("InstallReferrer", "client build failed", error);
            return;
        }
        try {
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        // The details are read and the send decision is made on a separate thread
                        // named "install-referrer", not inside the listener callback.
                        new Thread(() -> {
                            HashMap<String, String> payload = new HashMap<>();
                            try {
                                ReferrerDetails details = client.getInstallReferrer();
                                payload.put("status", "ok");
                                payload.put("referrer", details.getInstallReferrer() == null
                                        ? "" : details.getInstallReferrer());
                                payload.put("click_ts", String.valueOf(details.getReferrerClickTimestampSeconds()));
                                payload.put("install_ts", String.valueOf(details.getInstallBeginTimestampSeconds()));
                                payload.put("click_server_ts", String.valueOf(details.getReferrerClickTimestampServerSeconds()));
                                payload.put("install_server_ts", String.valueOf(details.getInstallBeginTimestampServerSeconds()));
                                payload.put("install_version", details.getInstallVersion() == null
                                        ? "" : details.getInstallVersion());
                                payload.put("instant", String.valueOf(details.getGooglePlayInstantParam()));
                            } catch (Throwable error) {
                                // A failure partway through keeps any fields already put and only
                                // overwrites the status.
                                payload.put("status", "error");
                            } finally {
                                // The connection is closed in finally, so it is released both
                                // after a successful read and after an error.
                                endReferrerConnection(client);
                            }
                            // A status of "ok" is always sent, and a status of "error" is sent
                            // only when finalAttempt is true.
                            if (!"error".equals(payload.get("status")) || finalAttempt) {
                                sendReferrerData(context, uid, payload);
                            }
                        }, "install-referrer").start();
                        return;
                    }

                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED) {
                        endReferrerConnection(client);
                        HashMap<String, String> unsupported = new HashMap<>();
                        unsupported.put("status", "not_supported");
                        sendReferrerData(context, uid, unsupported);
                        return;
                    }

                    // Every other response code closes the connection; it is reported as
                    // "unavailable" only on the last attempt and is otherwise dropped silently.
                    endReferrerConnection(client);
                    if (finalAttempt) {
                        HashMap<String, String> unavailable = new HashMap<>();
                        unavailable.put("status", "unavailable");
                        sendReferrerData(context, uid, unavailable);
                    }
                }

                // A disconnect is ignored and no reconnect is tried.
                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        } catch (Throwable error) {
            // If startConnection throws, the client is closed and no status is reported for this
            // attempt.
            Log.w("InstallReferrer", "startConnection failed", error);
            endReferrerConnection(client);
        }
    }

    /**
     * Swallows any Throwable from endConnection, so cleanup on any path cannot throw into its
     * caller.
     */
    private static void endReferrerConnection(InstallReferrerClient client) {
        try {
            client.endConnection();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Posts to the main looper, so calls made from the "install-referrer" thread also build the
     * request and run the uid check on the main thread.
     */
    private static void sendReferrerData(Context context, int uid, HashMap<String, String> referrerPayload) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Drop the report if the user changed meanwhile.
            if (UserLoginInfo.getInstance().getUid() != uid) {
                return;
            }
            // The payload is added over the common params, and "app" and "app_version" are put
            // last, so they win over any same-named keys from either map.
            HashMap<String, String> params = AppUtils.getCommonParams();
            params.putAll(referrerPayload);
            params.put("app", context.getPackageName());
            params.put("app_version", "1.1.0.17");
            // The response goes to ReferrerResultCallback with the same uid, and that callback
            // marks this user done on success.
            ApiClient.postWithBuvid(
                    ApiDomains.buildApiUrl("/install/referrer"),
                    new RequestParams(params),
                    new ReferrerResultCallback(HttpBaseResponse.class, false, context, uid));
        });
    }
}
