package call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import core.AppContext;
import lifecycle.ActivityStack;

/**
 * Holds the standby/match session of a host waiting for calls (the video match screen) and the
 * busy flag that tells the server-side matching this user is in a call. While a standby session
 * runs, getActiveCall returns it, so room entry and new calls are refused.
 */
public final class CallManager {
    private static final String MATCH_SCREEN = "com.qy.viso.mission.activity.GirlVideoMatchActivity";
    private static final CallManager INSTANCE = new CallManager();

    /** The running standby session, or null. */
    public static final class ActiveCall {
        public final long startTime = System.currentTimeMillis();
        public final boolean fromMatch;

        ActiveCall(boolean fromMatch) {
            this.fromMatch = fromMatch;
        }
    }

    private volatile boolean busy;
    private volatile ActiveCall activeCall;

    private CallManager() {
    }

    public static CallManager getInstance() {
        return INSTANCE;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isBusy() {
        return busy;
    }

    public ActiveCall getActiveCall() {
        return activeCall;
    }

    /** Opens the video match screen to wait for a match. */
    public void startMatch() {
        start(true);
    }

    /** Opens the video match screen to stand by for calls. */
    public void startStandby() {
        start(false);
    }

    private void start(boolean fromMatch) {
        if (activeCall != null) {
            return;
        }
        activeCall = new ActiveCall(fromMatch);
        busy = false;
        Activity top = ActivityStack.getTopActivity();
        Context context = top != null ? top : AppContext.getContext();
        Intent intent = new Intent().setClassName(context, MATCH_SCREEN);
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Ends the standby session (the match screen closed). */
    public void release() {
        activeCall = null;
        busy = false;
    }
}
