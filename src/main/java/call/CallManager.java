package call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.chat.moko.R;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qy.viso.mission.view.CameraPreviewFrameView;

import java.net.URISyntaxException;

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

    /** The match screen's stream (camera preview, beauty filter, RTMP push); null when none. */
    private MediaStreamingManager streamer;
    private StreamingProfile profile;
    private boolean beautyOn = true;
    /** The small overlay that keeps a running match while the match screen is closed. */
    private View floatView;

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

    /**
     * The match screen opened: the standby session runs while it is open (so room entry and new
     * calls are refused), and a session kept in the floating window comes back to the screen.
     */
    public void init() {
        if (activeCall == null) {
            activeCall = new ActiveCall(false);
        }
        closeFloatWindow();
    }

    /** Readies the stream settings; a stream kept by the floating window is reused. */
    public void prepare() {
        if (profile == null) {
            profile = new StreamingProfile();
        }
    }

    /** Shows the camera on the screen's preview; pinch and tap on it go to the screen. */
    public void attachPreview(Activity activity, CameraPreviewFrameView preview) {
        if (activity instanceof CameraPreviewFrameView.OnZoomListener) {
            preview.setListener((CameraPreviewFrameView.OnZoomListener) activity);
        }
        if (streamer != null) {
            streamer.destroy();
        }
        streamer = newStreamer(activity, preview);
        streamer.resume();
    }

    private MediaStreamingManager newStreamer(Context context, CameraPreviewFrameView preview) {
        prepare();
        MediaStreamingManager manager = new MediaStreamingManager(context, preview);
        manager.prepare(profile);
        manager.setBuiltInFaceBeautyEnabled(beautyOn);
        return manager;
    }

    public void resume() {
        if (streamer != null) {
            streamer.resume();
        }
    }

    /** The screen left the foreground: the camera stops unless a match is streaming. */
    public void pause() {
        if (streamer != null && !streamer.isStreaming()) {
            streamer.pause();
        }
    }

    /** Turns the beauty filter on or off; the button shows the state as selected. */
    public void toggleBeauty(View button) {
        beautyOn = !beautyOn;
        if (streamer != null) {
            streamer.setBuiltInFaceBeautyEnabled(beautyOn);
        }
        button.setSelected(beautyOn);
    }

    /** Starts pushing the stream to the given RTMP address; false when it cannot start. */
    public boolean startRtmp(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        prepare();
        try {
            profile.setPublishUrl(url);
        } catch (URISyntaxException e) {
            return false;
        }
        if (streamer == null) {
            // No preview was attached (voice match): the stream carries sound only.
            streamer = newStreamer(AppContext.getContext(), null);
        }
        return streamer.startStreaming();
    }

    /** Ends the match: the stream stops, the camera preview stays. */
    public void stopCall() {
        if (streamer != null) {
            streamer.stopStreaming();
        }
        busy = false;
    }

    /**
     * Keeps a running match going while the match screen closes: a small window over other apps
     * shows it, and a tap on it opens the screen again in the matching state.
     */
    public void enterFloatWindow() {
        if (floatView != null) {
            return;
        }
        final Context app = AppContext.getContext();
        TextView view = new TextView(app);
        view.setText(R.string.call_match_float);
        view.setBackgroundColor(0xCC000000);
        view.setTextColor(0xFFFFFFFF);
        int pad = (int) (8 * app.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent().setClassName(app, MATCH_SCREEN)
                        .putExtra("from_window", true)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
        floatView = view;
    }

    private void closeFloatWindow() {
        if (floatView != null) {
            WindowManager wm = (WindowManager) floatView.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(floatView);
            floatView = null;
        }
    }

    /**
     * Ends the standby session (the match screen closed) and its stream. While the floating
     * window shows the match, the session and stream go on.
     */
    public void release() {
        if (floatView != null) {
            return;
        }
        if (streamer != null) {
            streamer.destroy();
            streamer = null;
        }
        profile = null;
        activeCall = null;
        busy = false;
    }
}
