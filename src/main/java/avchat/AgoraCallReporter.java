/*
 * Reports each call step twice, to logcat and as an analytics label event named analy_call_ plus
 * the step. The label holds step detail, the current rt_id and the milliseconds since setup. rtId
 * and setupTime are process-wide state shared by every hook, so reports belong to whichever call
 * was set up last. onCallSetup must run first for elapsed times to mean anything, and onHangup
 * resets the clock.
 */
package avchat;

import android.util.Log;

import app.analytics.AnalyticsEvents;

/**
 * Reports the steps of a 1:1 call to analytics: set-up, join, peer joined, first media, engine
 * errors and the hangup, each labelled with the call's rt_id.
 */
public final class AgoraCallReporter {
    private static final String TAG = "AgoraCallReporter";
    private static String rtId;
    private static long setupTime;

    private AgoraCallReporter() {
    }

    private static void report(String step, String label) {
        // Elapsed is 0 while no call is set up, that is, before onCallSetup or after onHangup.
        long elapsed = setupTime > 0 ? System.currentTimeMillis() - setupTime : 0;
        // Example: setup at 1000 ms and join at 1350 ms for rt_id r1 give the text
        // "|rt_id=r1|t=350", since the join label is empty.
        String text = label + "|rt_id=" + rtId + "|t=" + elapsed;
        Log.i(TAG, step + " " + text);
        AnalyticsEvents.logLabelEvent("analy_call_" + step, text);
    }

    public static void onCallSetup(String id) {
        rtId = id;
        // The clock is set before the report, so the setup step itself reports t of about 0.
        setupTime = System.currentTimeMillis();
        report("setup", "");
    }

    public static void onJoinChannel() {
        report("join", "");
    }

    public static void onUserJoined() {
        report("user_joined", "");
    }

    public static void onFirstRemoteVideoDecoded() {
        report("first_video", "");
    }

    public static void onFirstRemoteAudioFrame() {
        report("first_audio", "");
    }

    public static void onLocalVideoStateChanged(int state, int error) {
        report("local_video", state + "/" + error);
    }

    public static void onConnectionStateChanged(int state, int reason) {
        report("connection", state + "/" + reason);
    }

    public static void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        // Only poor links (quality 4 and worse) are worth a report.
        if (txQuality >= 4 || rxQuality >= 4) {
            report("network", uid + ":" + txQuality + "/" + rxQuality);
        }
    }

    public static void onError(int err) {
        report("error", String.valueOf(err));
    }

    public static void onHangup(String id, boolean audio, String roomKey, boolean isLocal, int reason, int code) {
        rtId = id;
        // Example: an audio call ended remotely with reason 1 and code 0 gives the label
        // "audio|<roomKey>|remote|1|0".
        report("hangup", (audio ? "audio" : "video") + "|" + roomKey + "|" + (isLocal ? "local" : "remote")
                + "|" + reason + "|" + code);
        // The clock is cleared only after the report, so the hangup carries the whole call length
        // and later reports show t=0.
        setupTime = 0;
    }
}
