/*
 * Schedules a Google Play in-app review request and limits how often it is launched, keeping its
 * state in the "in_app_review" preferences. markPending stores a timestamp and tries right away;
 * onMainActivityLaunched checks the flag against its 3-day validity and the frequency limits, then
 * posts tryRequestReview 1.5 s later. tryRequestReview rechecks the activity, requests ReviewInfo,
 * clears the pending flag once the request completes or throws, records the launch time and starts
 * the review flow. The static reviewInProgress flag blocks overlapping attempts until the flow
 * completes.
 */
package app.dialog3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.qy.viso.agora.summary.AgoraSummaryManager;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.main.activity.MainActivity;

/**
 * Google Play 内置评分弹窗：
 * <ul>
 *   <li>先登记待弹出标记，在 MainActivity 上尝试弹出</li>
 *   <li>待弹出标记 3 天内有效</li>
 *   <li>频控：365 天最多 3 次；相邻两次间隔 &ge; 7 天</li>
 * </ul>
 */
public abstract class InAppReviewHelper {

    private static final String PREF_NAME = "in_app_review";

    /**
     * Without a logged-in user the key uses uid 0.
     */
    private static String getPendingKey() {
        UserLoginInfo instance = UserLoginInfo.getInstance();
        return "pending_at_" + (instance == null ? 0 : instance.getUid());
    }

    private static String getLaunchesKey() {
        return "launches_" + UserLoginInfo.getInstance().getUid();
    }

    /** 待评分有效期：超过 3 天视为过期清标 */
    private static final long PENDING_WINDOW_MS = 3 * 24 * 3600 * 1000L;
    private static final int MAX_REVIEWS_PER_YEAR = 3;
    /**
     * 7 × 24 × 3600 is 604,800 in int; multiplying by 1000L moves the product to long, giving
     * 604,800,000 ms.
     */
    private static final long MIN_INTERVAL_MS = 7 * 24 * 3600 * 1000L;
    /**
     * 365 × 24 × 3600 is 31,536,000, which still fits in int before the long multiplication yields
     * 31,536,000,000 ms.
     */
    private static final long ONE_YEAR_MS = 365 * 24 * 3600 * 1000L;

    /**
     * Bound to the main looper, so the delayed attempt runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set before the request and cleared when the flow completes or fails, so any attempt
     * scheduled meanwhile returns early.
     */
    private static boolean reviewInProgress;

    /**
     * 登记待弹出标记，并尝试在当前 Activity 上弹出。
     */
    public static void markPending(Context context, Activity activity) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = getPrefs(context);
        // A new mark overwrites any earlier timestamp and restarts the validity window.
        prefs.edit().putLong(getPendingKey(), System.currentTimeMillis()).apply();
        // This only acts when the given activity is MainActivity; otherwise the flag waits for a
        // later MainActivity launch.
        onMainActivityLaunched(activity);
    }

    /**
     * 在 MainActivity 上检查待弹出标记，满足条件时延迟 1.5s 弹出评分框，否则清标。
     */
    public static void onMainActivityLaunched(Activity activity) {
        if (!(activity instanceof MainActivity)) {
            return;
        }
        SharedPreferences prefs = getPrefs(activity);
        long pendingAt = prefs.getLong(getPendingKey(), 0L);
        long now = System.currentTimeMillis();
        // 0 means nothing is pending.
        if (pendingAt <= 0L) {
            return;
        }
        if (now - pendingAt > PENDING_WINDOW_MS) {
            prefs.edit().remove(getPendingKey()).apply();
            return;
        }
        // A pending mark that fails the frequency limits is dropped rather than kept for later.
        if (!shouldRequestReview(prefs, now)) {
            prefs.edit().remove(getPendingKey()).apply();
            return;
        }
        // The activity's state is checked again when the delayed task runs, since it may have
        // changed within the 1.5 s.
        mainHandler.postDelayed(() -> tryRequestReview(activity), 1500L);
    }

    static boolean shouldRequestReview(SharedPreferences prefs, long now) {
        // "last_launch" is not keyed by user, so its value can raise lastLaunch for any account.
        long lastLaunch = prefs.getLong("last_launch", 0L);
        String[] launches = prefs.getString(getLaunchesKey(), "").split(",");
        int count = 0;
        for (String s : launches) {
            if (s.isEmpty()) {
                continue;
            }
            try {
                long t = Long.parseLong(s);
                // Only times within the past year and not in the future count; e.g. launches 10
                // and 3 days ago give count 2, but the 3-day gap fails the 7-day rule.
                if (t > now - ONE_YEAR_MS && t <= now) {
                    count++;
                    lastLaunch = Math.max(lastLaunch, t);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        // E.g. three counted launches block a request however far apart they are.
        return count < MAX_REVIEWS_PER_YEAR && (now - lastLaunch) >= MIN_INTERVAL_MS;
    }

    private static void tryRequestReview(Activity activity) {
        if (reviewInProgress) {
            return;
        }
        // Without window focus, such as while another dialog is in front, the attempt is skipped
        // and the flag stays for a later launch.
        if (activity.isFinishing() || activity.isDestroyed() || !activity.hasWindowFocus()) {
            return;
        }
        if (AgoraSummaryManager.getInstance().isBusy()) {
            return;
        }
        final SharedPreferences prefs = getPrefs(activity);
        // The flag may have been cleared between scheduling and running, e.g. by an earlier
        // attempt's completion.
        if (prefs.getLong(getPendingKey(), 0L) <= 0L) {
            return;
        }
        reviewInProgress = true;
        try {
            final ReviewManager manager = ReviewManagerFactory.create(activity.getApplicationContext());
            manager.requestReviewFlow().addOnCompleteListener(task -> {
                // Cleared on completion whether or not it succeeded, so each mark yields at most
                // one review request.
                prefs.edit().remove(getPendingKey()).apply();
                if (!task.isSuccessful() || activity.isFinishing() || activity.isDestroyed()) {
                    reviewInProgress = false;
                    Log.d("InAppReview", "requestReviewFlow failed/skip");
                    return;
                }
                ReviewInfo reviewInfo = task.getResult();
                // The launch counts toward the limits as soon as ReviewInfo is obtained, before
                // the flow is shown.
                recordLaunch(prefs, System.currentTimeMillis());
                manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(t -> reviewInProgress = false);
            });
        } catch (Throwable t) {
            reviewInProgress = false;
            prefs.edit().remove(getPendingKey()).apply();
            Log.w("InAppReview", "review unavailable", t);
        }
    }

    private static void recordLaunch(SharedPreferences prefs, long now) {
        StringBuilder sb = new StringBuilder();
        // Keeps entries newer than a year, drops unparsable ones, then appends now; e.g. "100,200"
        // with both recent becomes "100,200," followed by now.
        String[] launches = prefs.getString(getLaunchesKey(), "").split(",");
        for (String s : launches) {
            if (s.isEmpty()) {
                continue;
            }
            try {
                if (Long.parseLong(s) > now - ONE_YEAR_MS) {
                    sb.append(s).append(',');
                }
            } catch (NumberFormatException ignored) {
            }
        }
        sb.append(now);
        // commit writes synchronously, unlike the apply calls used for the pending flag.
        prefs.edit().putString(getLaunchesKey(), sb.toString()).putLong("last_launch", now).commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        // The application context is used so the preferences object holds no reference to an
        // activity.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
