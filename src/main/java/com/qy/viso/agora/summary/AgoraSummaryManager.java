package com.qy.viso.agora.summary;

import android.app.Activity;

import com.chat.moko.R;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.base.view.dialog.DefaultDialog;

import java.util.Locale;

import app.util.AppUtils;
import lifecycle.ActivityStack;

/**
 * The summary shown after a connected call: a record is started at hangup, finished once the
 * engine has left the channel, and shown (peer and duration) when the server has settled the
 * cost. A record dropped by a failed settlement is never shown.
 */
public final class AgoraSummaryManager {
    private static final AgoraSummaryManager INSTANCE = new AgoraSummaryManager();

    /** One ended call waiting for its summary. */
    public static final class SummaryRecord {
        final String rtId;
        final String peerId;
        final long duration;
        boolean finished;
        boolean settled;
        Runnable fallback;

        SummaryRecord(String rtId, String peerId, long duration) {
            this.rtId = rtId;
            this.peerId = peerId;
            this.duration = duration;
        }
    }

    private SummaryRecord pending;
    private DefaultDialog dialog;

    private AgoraSummaryManager() {
    }

    public static AgoraSummaryManager getInstance() {
        return INSTANCE;
    }

    public synchronized SummaryRecord startRecord(String rtId) {
        AgoraAVChatManager call = AgoraAVChatManager.getInstance();
        long start = call.getCallStartTime();
        long duration = start > 0 ? System.currentTimeMillis() - start : 0;
        pending = new SummaryRecord(rtId, call.getPeerId(), duration);
        return pending;
    }

    public synchronized void discardRecord(SummaryRecord record) {
        if (pending == record) {
            pending = null;
        }
    }

    /** The call has left the channel; a settled record is shown now. */
    public synchronized void finishRecord(SummaryRecord record) {
        if (record == null || pending != record) {
            return;
        }
        record.finished = true;
        if (record.settled) {
            show(record);
        }
    }

    /**
     * The cost is settled. Returns false when the record is no longer pending, so the caller
     * shows its own message; otherwise the summary appears once the call has left the channel,
     * or the fallback runs when no screen can host it.
     */
    public synchronized boolean showSummary(SummaryRecord record, Runnable fallback) {
        if (record == null || pending != record) {
            return false;
        }
        record.settled = true;
        record.fallback = fallback;
        if (record.finished) {
            show(record);
        }
        return true;
    }

    private void show(SummaryRecord record) {
        pending = null;
        Activity activity = ActivityStack.getTopActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            if (record.fallback != null) {
                record.fallback.run();
            }
            return;
        }
        dismiss();
        long seconds = record.duration / 1000;
        String time = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        dialog = new DefaultDialog(activity);
        dialog.setMessage(String.format(AppUtils.getString(R.string.call_summary_duration), time));
        dialog.setPositiveButton(AppUtils.getString(R.string.iknow), v -> dismiss());
        dialog.show();
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /** Drops a summary still waiting, before a new call starts. */
    public synchronized void reset() {
        pending = null;
    }

    /** Drops a waiting summary and closes a shown one. */
    public synchronized void clear() {
        pending = null;
        dismiss();
    }

    public synchronized boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** A call is held or its summary still waits. */
    public synchronized boolean isInCall() {
        return AgoraAVChatManager.getInstance().isCallActive() || pending != null;
    }

    public synchronized boolean isBusy() {
        return isInCall() || isShowing();
    }
}
