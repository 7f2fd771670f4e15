package overlay;

import android.os.SystemClock;

/**
 * One queued overlay page: its de-duplication key, URL, end time (epoch seconds, 0 for none),
 * priority (2 jumps the queue) and when it was queued (elapsed realtime, for the age limit).
 */
final class FxOverlayItem {
    final String id;
    final String url;
    final long endTime;
    final int priority;
    final long createdAt;

    FxOverlayItem(String id, String url, long endTime, int priority) {
        this.id = id;
        this.url = url;
        this.endTime = endTime;
        this.priority = priority;
        this.createdAt = SystemClock.elapsedRealtime();
    }
}
