/*
 * Main-thread queue that shows notices one at a time as LevelUpDialog on the top activity. enqueue
 * posts to the main handler and schedules showNext after 600 ms. showNext prunes stale notices,
 * sorts by subCode and shows the first, and the dialog's dismiss listener schedules the next one
 * 250 ms later. The pending list and the dialog, notice and activity fields are changed only in
 * tasks run on the main looper or in dialog callbacks.
 */
package app.dialog3;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lifecycle.ActivityStack;
import logging.Logger2;

public final class NoticeQueue {
    private static final NoticeQueue instance = new NoticeQueue();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable instance, so removeCallbacks in enqueue can cancel a showNext that is
     * already scheduled.
     */
    private final Runnable showNextTask = this::showNext;
    private final List<NoticePayload> pendingNotices = new ArrayList<>();
    private LevelUpDialog dialog;
    private Activity currentActivity;
    private NoticePayload currentNotice;

    private NoticeQueue() {
    }

    public static NoticeQueue getInstance() {
        return instance;
    }

    // Clears the dialog state once it is no longer shown; requeues the notice if its activity died.
    private void dismissStaleDialog() {
        if (dialog == null) {
            return;
        }

        boolean invalidActivity = currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed();
        if (invalidActivity || !dialog.isShowing()) {
            if (invalidActivity && currentNotice != null) {
                // A notice whose activity died goes back to the front of the list, though the next
                // sort places it again by subCode.
                pendingNotices.add(0, currentNotice);
            }
            dialog = null;
            currentNotice = null;
            currentActivity = null;
        }
    }

    private void showNext() {
        dismissStaleDialog();
        if (dialog != null || pendingNotices.isEmpty()) {
            return;
        }

        // Notices older than 10 minutes are dropped.
        long now = System.currentTimeMillis();
        // Staleness is filtered before sorting, so a notice that expires while it waits for an
        // activity is dropped.
        List<NoticePayload> freshNotices = new ArrayList<>();
        for (NoticePayload noticePayload : pendingNotices) {
            if (now - noticePayload.createdAt <= 600000L) {
                freshNotices.add(noticePayload);
            }
        }
        pendingNotices.clear();
        pendingNotices.addAll(freshNotices);
        if (pendingNotices.isEmpty()) {
            return;
        }

        // Lowest subCode first; Collections.sort is stable, so notices with equal subCodes keep
        // their arrival order.
        Collections.sort(pendingNotices, (first, second) -> Integer.compare(first.subCode, second.subCode));
        Activity activity = ActivityStack.getTopActivity();
        // With no usable activity, the notice stays pending and showNext retries every 1.5
        // seconds.
        if (activity == null || activity.isFinishing()) {
            handler.postDelayed(showNextTask, 1500L);
            return;
        }

        // The notice is removed before the dialog is built, so if construction or show throws,
        // this notice is dropped rather than retried.
        NoticePayload noticePayload = pendingNotices.remove(0);
        try {
            LevelUpDialog levelUpDialog = new LevelUpDialog(activity, noticePayload);
            levelUpDialog.setOnDismissListener(dialogInterface -> {
                // State is cleared only if this dialog is still the current one, so a late dismiss
                // from a replaced dialog cannot wipe the newer state.
                if (dialog == levelUpDialog) {
                    dialog = null;
                    currentNotice = null;
                    currentActivity = null;
                }
                handler.postDelayed(showNextTask, 250L);
            });
            dialog = levelUpDialog;
            currentNotice = noticePayload;
            currentActivity = activity;
            levelUpDialog.show();
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
            dialog = null;
            currentNotice = null;
            currentActivity = null;
            handler.postDelayed(showNextTask, 250L);
        }
    }

    public void enqueue(NoticePayload noticePayload) {
        handler.post(() -> {
            pendingNotices.add(noticePayload);
            dismissStaleDialog();
            if (dialog == null) {
                // Cancelling before reposting collapses a burst of enqueues into a single
                // showNext, 600 ms after the last one.
                handler.removeCallbacks(showNextTask);
                handler.postDelayed(showNextTask, 600L);
            }
        });
    }
}
