/*
 * Runs a queue of full-screen web overlays over the top activity and shows at most one at a time.
 * Pages enter through enqueuePage or enqueueH5Page, which post enqueueItem to the main handler.
 * enqueueItem filters, orders and trims the queue, then calls showNext. showNext drops expired
 * entries, retries while the top activity is blocked, and shows the head page; closing that page
 * schedules the next try. init must run first, because without an Application every enqueue is
 * dropped, and shown non-H5 ids are stored in SharedPreferences so they are not queued again.
 */
package overlay;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.qy.viso.agora.activity.AgoraChatCallActivity;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.game.activity.FullScreenGameListActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import lifecycle.ActivityStack;
import app.util.CrashKeys;

public final class FxOverlayManager {

    private static final String TAG = "FxOverlay";

    private static final FxOverlayManager INSTANCE = new FxOverlayManager();
    public static FxOverlayManager getInstance() { return INSTANCE; }

    /**
     * At most three pending pages; enqueueItem evicts any extras.
     */
    private static final int MAX_QUEUE = 3;
    /**
     * Ten minutes; showNext discards queued entries whose createdAt is older than this.
     */
    private static final long MAX_AGE_MS = 10 * 60 * 1000L;
    private static final long RETRY_DELAY_MS = 2000L;
    private static final String PREFS = "fx_overlay";
    private static final String PREF_SEEN = "seen";
    /** keeps the stored set of seen keys bounded */
    private static final int MAX_SEEN = 200;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<FxOverlayItem> pendingQueue = new ArrayDeque<>();
    /** LinkedHashSet gives insertion order for oldest-first eviction */
    private final LinkedHashSet<String> seenKeys = new LinkedHashSet<>();
    private boolean seenLoaded;
    private Application application;
    /**
     * A single shared Runnable, so removeCallbacks at the start of showNext cancels a pending
     * blocked-activity retry; the delayed this::showNext posts elsewhere are separate instances
     * and are not removed by it.
     */
    private final Runnable showNextTask = this::showNext;

    private static String toUrl(String url) {
        return url;
    }

    /**
     * True when no overlay may be shown now: there is no usable top activity, a call is in
     * progress, a game is running, or the top activity is the game list or the call screen.
     */
    private static boolean isBlocked(Activity a) {
        if (a == null || a.isFinishing() || a.isDestroyed()) return true;
        if (AgoraChatCallActivity.inCallScreen) return true;
        if (CrashKeys.isInGame()) return true;
        if (a instanceof FullScreenGameListActivity || a instanceof AgoraChatCallActivity) return true;
        return false;
    }

    private boolean isQueued(String key) {
        for (FxOverlayItem it : pendingQueue) {
            if (key.equals(it.id)) return true;
        }
        return false;
    }

    private void enqueueItem(FxOverlayItem item) {
        try {
            if (application == null) return;
            // Only absolute http or https URLs are accepted.
            if (TextUtils.isEmpty(item.url) || !isHttpUrl(item.url)) return;
            if (!TextUtils.isEmpty(item.id)) {
                loadSeenKeys();
                // Ids prefixed "h5:" skip the seen check, so the same nested page can be pushed
                // again after being shown; any id already waiting in the queue is rejected.
                if ((!item.id.startsWith("h5:") && seenKeys.contains(item.id))
                        || isQueued(item.id)) return;
            }

            // For example, a queue of [H1, L1, L2] plus a new high-priority H2 becomes [H1, H2,
            // L1, L2]; when there is no lower-priority item, the new one goes to the tail.
            if (item.priority == 2) {
                // Insert ahead of the first lower-priority item, after other high-priority ones.
                List<FxOverlayItem> snapshot = new ArrayList<>(pendingQueue);
                pendingQueue.clear();
                boolean inserted = false;
                for (FxOverlayItem it : snapshot) {
                    if (!inserted && it.priority < 2) {
                        pendingQueue.add(item);
                        inserted = true;
                    }
                    pendingQueue.add(it);
                }
                if (!inserted) pendingQueue.add(item);
            } else {
                pendingQueue.add(item);
            }
            // Evicts the oldest-created item below priority 2, or the head when all items are
            // priority 2; for example, [H, A(t=5), B(t=9), C(t=12)] loses A.
            while (pendingQueue.size() > MAX_QUEUE) {
                FxOverlayItem victim = null;
                for (FxOverlayItem it : pendingQueue) {
                    if (it.priority >= 2) continue;
                    if (victim == null || it.createdAt < victim.createdAt) victim = it;
                }
                if (victim == null) victim = pendingQueue.peekFirst();
                pendingQueue.remove(victim);
            }
            showNext();
        } catch (Throwable t) {
            Log.w(TAG, "enqueue failed", t);
        }
    }

    private static boolean isHttpUrl(String url) {
        return url.startsWith("https://") || url.startsWith("http://");
    }

    private void loadSeenKeys() {
        // Loads once per process; seenLoaded is set before the read, so a failed read is not
        // retried and the set starts empty.
        if (seenLoaded || application == null) return;
        seenLoaded = true;
        try {
            String raw = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getString(PREF_SEEN, "");
            if (!TextUtils.isEmpty(raw)) {
                // The set is stored as one newline-separated string, and empty segments are
                // skipped.
                for (String key : raw.split("\n")) {
                    if (!key.isEmpty()) seenKeys.add(key);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private void markSeen(String key) {
        if (TextUtils.isEmpty(key) || application == null) return;
        loadSeenKeys();
        // Removing and re-adding moves a repeated key to the end, so it counts as the newest for
        // eviction.
        seenKeys.remove(key);
        seenKeys.add(key);
        // Drops keys from the front, oldest first, until 200 remain, then rewrites the whole
        // stored string.
        while (seenKeys.size() > MAX_SEEN) {
            Iterator<String> it = seenKeys.iterator();
            it.next();
            it.remove();
        }
        try {
            application.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(PREF_SEEN, TextUtils.join("\n", seenKeys))
                    .apply();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reports true when the animator duration scale is 0, the system flags low RAM, or total
     * memory is under 3 GB; any exception gives false. The result is passed to WebOverlay.show.
     */
    private static boolean isLowEndDevice(Context ctx) {
        try {
            float animScale = Settings.Global.getFloat(
                    ctx.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
            if (animScale == 0f) return true;
            ActivityManager am = (ActivityManager)
                    ctx.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) return false;
            if (am.isLowRamDevice()) return true;
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return mi.totalMem > 0 && mi.totalMem < 3L * 1024 * 1024 * 1024; // < 3 GB
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Compares the URL host, case-insensitively, with the host of the API base URL, with
     * apphost.example, and with any subdomain of it; input that cannot be parsed or has no host
     * gives false.
     */
    static boolean isTrustedHost(String url) {
        try {
            String host = Uri.parse(url).getHost();
            if (host == null) return false;
            host = host.toLowerCase(Locale.US);
            String base = Uri.parse(ApiDomains.buildApiUrl("")).getHost();
            if (base != null && host.equals(base.toLowerCase(Locale.US))) return true;
            return host.equals("apphost.example") || host.endsWith(".apphost.example");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The overlay currently on screen, or null; while it is set, showNext shows nothing else.
     */
    private WebOverlay currentPage;

    public void init(Application app) {
        this.application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Each resume retries the queue after 600 ms, which picks up pages held back while
                // a blocked activity was on top.
                mainHandler.postDelayed(FxOverlayManager.this::showNext, 600L);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Only an overlay hosted by the paused activity is closed; pausing other
                // activities leaves it alone.
                WebOverlay wp = currentPage;
                if (wp != null && wp.getActivity() == activity) {
                    wp.close("host_paused");
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                WebOverlay wp = currentPage;
                if (wp != null && wp.getActivity() == activity) {
                    wp.close("host_destroyed");
                }
            }
        });
    }

    /** Queues a page; any priority other than 2 is treated as 1. */
    public void enqueuePage(String id, String url, long end, int priority) {
        // Posted, so enqueueItem runs on the main thread whichever thread calls this.
        mainHandler.post(() -> enqueueItem(new FxOverlayItem(id, url, end,
                priority == 2 ? 2 : 1)));
    }

    /** Nested H5 push from JS with the highest priority. */
    public void enqueueH5Page(String url) {
        // An end of 0 disables endTime expiry, priority 2 puts the page ahead of normal pages, and
        // the "h5:" prefix keeps it out of the seen set.
        mainHandler.post(() -> enqueueItem(
                new FxOverlayItem("h5:" + url, url, 0, 2)));
    }

    void showNext() {
        mainHandler.removeCallbacks(showNextTask);
        if (currentPage != null || pendingQueue.isEmpty()) return;
        // endTime is compared in epoch seconds and 0 means no end; age is measured with elapsed
        // realtime, which changes to the wall clock do not affect.
        long now = System.currentTimeMillis() / 1000L;
        long monoNow = SystemClock.elapsedRealtime();
        for (Iterator<FxOverlayItem> it = pendingQueue.iterator(); it.hasNext(); ) {
            FxOverlayItem i = it.next();
            boolean expired = i.endTime > 0 && i.endTime < now;
            boolean stale = monoNow - i.createdAt > MAX_AGE_MS;
            if (expired || stale) it.remove();
        }
        if (pendingQueue.isEmpty()) return;

        Activity a = ActivityStack.getTopActivity();
        if (isBlocked(a)) {
            // While blocked, the queue is kept and the check repeats every two seconds until the
            // top activity allows it or the entries expire.
            mainHandler.postDelayed(showNextTask, RETRY_DELAY_MS);
            return;
        }

        FxOverlayItem item = pendingQueue.pollFirst();
        if (item == null) return;
        // Marked seen before showing, so a page that fails to show will not be accepted again; a
        // null id reaches markSeen and is ignored there.
        if (item.id == null || !item.id.startsWith("h5:")) markSeen(item.id);
        try {
            // The close callback frees the slot and tries the next page 400 ms later.
            currentPage = WebOverlay.show(a, toUrl(item.url), isLowEndDevice(a), () -> {
                currentPage = null;
                mainHandler.postDelayed(this::showNext, 400L);
            });
        } catch (Throwable t) {
            Log.w(TAG, "show failed", t);
            // A failed show leaves the slot free; the item has already been removed from the
            // queue.
            currentPage = null;
        }
    }
}
