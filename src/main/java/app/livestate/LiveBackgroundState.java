/*
 * Keeps the server told whether the app is in the background while the user hosts their own live
 * room. Public calls hop onto the main looper, which owns all mutable state. Reports go through
 * report or reconcile into a FIFO queue, and sendNext posts them one request at a time. A success
 * reply records the confirmed room and state. A 15-second reconcile loop runs only while a room is
 * set, compares that confirmation with the real process state, and queues a correction when they
 * differ.
 */
package app.livestate;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.loopj.android.http.RequestParams;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.DataJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.ArrayDeque;
import java.util.Map;

import logging.Logger2;
import app.util.AppUtils;

public final class LiveBackgroundState {
    private static final LiveBackgroundState instance = new LiveBackgroundState();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Not cleared on stop, so reports queued before onSelfLiveStopped are still sent.
     */
    private final ArrayDeque<BackgroundReport> pending = new ArrayDeque<>();
    private final Runnable reconcileTask = new Runnable() {
        @Override
        public void run() {
            reconcile();
            if (!TextUtils.isEmpty(currentRoom)) {
                // Reschedules only while a room is set, so clearing currentRoom ends the loop even
                // mid-run.
                handler.postDelayed(this, 15_000L);
            }
        }
    };

    private String currentRoom;
    /**
     * The reported pair is the last state queued, which report uses to drop duplicates; the acked
     * pair is the last state the server confirmed.
     */
    private String reportedRoom;
    private boolean reportedBackground;
    private String ackedRoom;
    private boolean ackedBackground;
    private boolean requesting;
    /**
     * Also serves as a token: each reply compares its captured copy against this value.
     */
    private long requestTime;

    private LiveBackgroundState() {
    }

    public static LiveBackgroundState getInstance() {
        return instance;
    }

    private static boolean isAppInBackground() {
        try {
            Lifecycle.State currentState = ProcessLifecycleOwner.get().getLifecycle().getCurrentState();
            // INITIALIZED, DESTROYED or an exception fall back to AppForegroundTracker; CREATED
            // counts as background.
            if (currentState != Lifecycle.State.INITIALIZED && currentState != Lifecycle.State.DESTROYED) {
                return !currentState.isAtLeast(Lifecycle.State.STARTED);
            }
        } catch (Throwable ignored) {
        }
        return !app.lifecycle.AppForegroundTracker.isAppForeground();
    }

    private void reconcile() {
        // Frees a request with no reply after 20 seconds so the queue cannot stall; e.g. sent at
        // t=0, the tick near t=30s releases it.
        if (requesting && System.currentTimeMillis() - requestTime > 20_000L) {
            Logger2.getInstance().log("LiveBackgroundState request timed out, releasing queue");
            requesting = false;
            sendNext();
        }
        String roomId = currentRoom;
        // Compares only when idle, since queued or in-flight reports are about to change the
        // confirmed state.
        if (TextUtils.isEmpty(roomId) || requesting || !pending.isEmpty()) {
            return;
        }
        boolean background = isAppInBackground();
        boolean roomAcked = TextUtils.equals(ackedRoom, roomId);
        // Queues when another room was confirmed (logged acked=-1) or the state differs; setting
        // the reported pair keeps report from treating it as new.
        if (!roomAcked || ackedBackground != background) {
            Logger2.getInstance().log("LiveBackgroundState reconcile room=" + roomId + " actual=" + (background ? 1 : 0)
                            + " acked=" + (roomAcked ? (ackedBackground ? 1 : 0) : -1));
            reportedRoom = roomId;
            reportedBackground = background;
            enqueue(roomId, background);
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private void enqueue(String roomId, boolean background) {
        pending.offer(new BackgroundReport(roomId, background));
        sendNext();
    }

    private void sendNext() {
        if (requesting || pending.isEmpty()) {
            return;
        }
        BackgroundReport reportItem = pending.poll();
        if (reportItem == null) {
            return;
        }
        requesting = true;
        // Captured per request so onReportResult can tell whether its reply belongs to the current
        // one.
        final long requestToken = requestTime = System.currentTimeMillis();
        Map params = AppUtils.createParams();
        params.put("roomId", reportItem.roomId);
        params.put("isBackground", reportItem.isBackground ? "1" : "0");
        ApiClient.postWithBuvid(
                ApiDomains.buildApiUrl("/live/party/update_background_state"),
                new RequestParams(params),
                new DataJsonHandler<HttpBaseResponse>(HttpBaseResponse.class, false) {
                    @Override
                    public void onSuccess(HttpBaseResponse resp) {
                        onReportResult(reportItem, requestToken, true);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        onReportResult(reportItem, requestToken, false);
                    }
                }
        );
    }

    private void onReportResult(BackgroundReport reportItem, long requestToken, boolean success) {
        runOnMain(() -> {
            Logger2.getInstance().log("LiveBackgroundState report room=" + reportItem.roomId
                    + " state=" + (reportItem.isBackground ? 1 : 0)
                    + " result=" + (success ? "success" : "failed"));
            // The ack is stored before the token check, so even a stale success updates it.
            if (success) {
                ackedRoom = reportItem.roomId;
                ackedBackground = reportItem.isBackground;
            }
            // A stale reply must not clear requesting, or a second request would run beside the
            // current one.
            if (requestToken != requestTime) {
                return;
            }
            requesting = false;
            sendNext();
        });
    }

    private void report(String roomId, boolean background) {
        // Dedupes against the last queued state, whether or not it was confirmed.
        if (TextUtils.equals(reportedRoom, roomId) && reportedBackground == background) {
            return;
        }
        reportedRoom = roomId;
        reportedBackground = background;
        enqueue(roomId, background);
    }

    // Reports the current self-live room as being in the background.
    public void resume() {
        runOnMain(() -> {
            if (TextUtils.isEmpty(currentRoom)) {
                return;
            }
            report(currentRoom, true);
        });
    }

    // Reports the last backgrounded room as back in the foreground.
    public void pause() {
        runOnMain(() -> {
            // Uses reportedRoom, so it sends even after currentRoom has changed or been cleared.
            if (!reportedBackground || TextUtils.isEmpty(reportedRoom)) {
                return;
            }
            report(reportedRoom, false);
        });
    }

    public void onSelfLiveStarted(String roomId, String anchorId, String selfUserId, boolean selfAnchor) {
        runOnMain(() -> {
            if (!selfAnchor
                    || TextUtils.isEmpty(roomId)
                    || TextUtils.isEmpty(anchorId)
                    || TextUtils.isEmpty(selfUserId)
                    || !TextUtils.equals(anchorId, selfUserId)) {
                return;
            }
            currentRoom = roomId;
            reportedRoom = roomId;
            reportedBackground = false;
            // Assumes foreground both queued and confirmed, so nothing is sent until reconcile
            // sees background.
            ackedRoom = roomId;
            ackedBackground = false;
            handler.removeCallbacks(reconcileTask);
            handler.postDelayed(reconcileTask, 15_000L);
            Logger2.getInstance().log("LiveBackgroundState self live started room=" + roomId);
        });
    }

    public void onSelfLiveStopped(String roomId) {
        runOnMain(() -> {
            if (TextUtils.isEmpty(currentRoom)) {
                return;
            }
            // An empty roomId stops any active room; a different id is ignored.
            if (!TextUtils.isEmpty(roomId) && !TextUtils.equals(currentRoom, roomId)) {
                return;
            }
            Logger2.getInstance().log("LiveBackgroundState self live stopped room=" + currentRoom);
            currentRoom = null;
            handler.removeCallbacks(reconcileTask);
        });
    }

    private static final class BackgroundReport {
        final String roomId;
        final boolean isBackground;

        BackgroundReport(String roomId, boolean isBackground) {
            this.roomId = roomId;
            this.isBackground = isBackground;
        }
    }
}
