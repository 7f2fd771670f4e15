/*
 * Keeps one process-wide holder for the RTC engine wrapper, RTM login state, logging, preferences
 * and per-room collaborators. init must run first: it stores the context, opens the preferences
 * behind Config, sets up logging and creates the engine wrapper, which rtcEngine and rtmClient
 * read until release nulls it. RTM login state is guarded by the instance lock together with a
 * sequence number that rtmLogout and release bump, so a login completing afterwards is treated as
 * stale.
 */
package io.agora.vlive;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

import logging.LogConfig;
import logging.Logger2;

import pattern.PatternFormatter;

import io.agora.capture.video.camera.CameraManager;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.vlive.agora.AgoraEngine;
import io.agora.vlive.agora.rtc.RtcEventHandler;
import io.agora.vlive.protocol.ClientProxy;
import io.agora.vlive.utils.UserUtil;

import java.io.File;
import java.util.ArrayList;

import threadformat.ThreadFormatter;
import levelformat.LevelFormatter;
import timeformat.TimestampFormatter;
import messageformat.MessageFormatter;
import classformat.ClassFormatter;
import printer.LogPrinter;
import appender.FileAppender;
import sizelimit.FileSizeLimiter;
import expiry.ExpiryLimiter;
import filename.FileNameGenerator;

public class AgoraContext {

    /**
     * Reports the outcome of rtmLogin; onFailure receives code 100 when no RTM client exists,
     * otherwise the code and description from the RTM error.
     */
    public interface RtmLoginListener {
        void onSuccess();
        void onFailure(int errCode, String errDetail);
    }

    /**
     * Supplies the user profile and the beauty settings view.
     */
    public interface AgoraContextListener {
        Config.UserProfile getUserProfile();
        PopupWindow getBeautySettingView(Context context);
    }

    private static AgoraContext mInstance;

    private boolean mIsRtmLogin = false;
    /**
     * Login generation: doRtmLogin captures it before calling login and compares it on success;
     * rtmLogout and release increment it, marking any attempt still in flight as stale.
     */
    private int mRtmLoginSeq = 0;
    private String mRtmLoginId = null;

    private Context mContext;

    private AgoraEngine mAgoraEngine;

    private Config mConfig;

    /**
     * Mirror of handlers registered on the RtcEngine through addHandler, used to reject duplicates
     * and unknown removals; release clears it after the engine is released.
     */
    private ArrayList<IRtcEngineEventHandler> mHandlers;

    private String mAppId;

    private CameraManager mCameraVideoManager;

    private SharedPreferences mPref;

    private AgoraContextListener mAgoraContextListener;

    /**
     * Runs the deferred login posted from the logout callback, so doRtmLogin starts on the main
     * thread instead of inside that callback.
     */
    final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private PopupWindow mBeautySettingView;

    /** The open room's RTM decoder; peer messages and connection changes go to it. */
    private io.agora.vlive.agora.rtm.RtmMessageManager mRtmMessageManager;

    private AgoraContext() {
        mHandlers = new ArrayList<>();
    }

    /**
     * The sequence number is read under the lock before login, so a logout or release during the
     * request is detected on success. Example: login starts with seq 3, rtmLogout raises it to 4,
     * success arrives and 3 != 4, so state stays cleared, the listener is not called and the
     * client is logged out. Failures skip the check and always reach the listener.
     */
    final void doRtmLogin(RtmClient client, String rtmToken, String rtmId, RtmLoginListener listener) {
        final int seq;
        synchronized (this) {
            seq = mRtmLoginSeq;
        }
        client.login(rtmToken, rtmId, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                boolean stale;
                synchronized (AgoraContext.this) {
                    stale = seq != mRtmLoginSeq;
                    if (!stale) {
                        mIsRtmLogin = true;
                        mRtmLoginId = rtmId;
                    }
                }
                if (stale) {
                    // Logs out only if this client is still the engine's current one; after
                    // release rtmClient() returns null, so nothing is called.
                    if (client == rtmClient()) {
                        client.logout(null);
                    }
                    return;
                }
                listener.onSuccess();
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Logger2.error("acme rtm login failed: " + errorInfo);
                listener.onFailure(errorInfo.getErrorCode(), errorInfo.getErrorDescription());
            }
        });
    }

    public static synchronized AgoraContext getInstance() {
        if (mInstance == null) {
            mInstance = new AgoraContext();
        }
        return mInstance;
    }

    /**
     * Always installs the console printer, and adds a file appender when a folder is found: from
     * UserUtil, else a log directory under the app's files directory, created if missing. If that
     * fails or throws, only the printer is used. The appender gets a 1024*1024*1024 byte (1 GiB)
     * size limit and a 1000*60*60*2 ms (two-hour) expiry.
     */
    private void initXLog() {
        LogConfig config = new LogConfig.LogConfigBuilder()
                .logLevel(4)
                .tag("AgoraLive")
                .flags(1)
                .threadFormatter(new ThreadFormatter())
                .timestampFormatter(new TimestampFormatter())
                .levelFormatter(new LevelFormatter())
                .classFormatter(new ClassFormatter())
                .messageFormatter(new MessageFormatter())
                .build();
        LogPrinter printer = new LogPrinter();
        String logFolder = UserUtil.appLogFolderPath(mContext);
        if (logFolder == null || logFolder.isEmpty()) {
            try {
                File dir = new File(mContext.getFilesDir(), "log");
                if (dir.exists() || dir.mkdirs()) {
                    logFolder = dir.getAbsolutePath();
                }
            } catch (Throwable e) {
                logFolder = "";
            }
        }
        if (logFolder == null || logFolder.isEmpty()) {
            Logger2.init(config, printer);
            return;
        }
        FileAppender appender = new FileAppender.FileAppenderBuilder(logFolder)
                .fileNameGenerator(new FileNameGenerator())
                .sizeLimiter(new FileSizeLimiter(1024L * 1024 * 1024))
                .expiryLimiter(new ExpiryLimiter(1000L * 60 * 60 * 2))
                .formatter(new PatternFormatter("{d yy/MM/dd HH:mm:ss} {l}|{t}: {m}"))
                .build();
        Logger2.init(config, printer, appender);
    }

    /**
     * Engine and mirror list are updated together under the lock; the call is refused and logged
     * when there is no engine or the handler, by equals, is already present.
     */
    public void addHandler(IRtcEngineEventHandler handler) {
        synchronized (this) {
            RtcEngine engine = rtcEngine();
            if (engine == null) {
                Logger2.warn("acme remote addHandler failed due to no engine.");
                return;
            }
            if (mHandlers.contains(handler)) {
                Logger2.warn("handler " + handler + " already added");
                return;
            }
            mHandlers.add(handler);
            engine.addHandler(handler);
            Logger2.info("acme remote handlers after add: " + mHandlers.size());
        }
    }

    public CameraManager cameraVideoManager() {
        return mCameraVideoManager;
    }

    public Config config() { return mConfig; }

    /**
     * Created once from the listener and cached; while no listener is set it returns null and
     * tries again on the next call.
     */
    public PopupWindow getBeautySettingView() {
        if(this.mBeautySettingView == null && mAgoraContextListener != null){
            this.mBeautySettingView = mAgoraContextListener.getBeautySettingView(mContext);
        }
        return mBeautySettingView;
    }

    public Context getContext() { return mContext; }


    /**
     * Order matters: mPref must exist before Config is built from it, and mContext before initXLog
     * and initEngine, which both read it.
     */
    public void init(Context context, String appId) {
        mAppId = appId;
        mContext = context;
        mPref = context.getSharedPreferences("sf-agora-live", Context.MODE_PRIVATE);
        mConfig = new Config(mPref);
        initXLog();
        initEngine(appId);
    }

    public void initEngine(String appId) {
        mAgoraEngine = new AgoraEngine(mContext, appId);
    }

    public void initUserProfile() {
        if (mAgoraContextListener != null) {
            mConfig.setUserProfile(mAgoraContextListener.getUserProfile());
        }
    }

    public void setRtmMessageManager(io.agora.vlive.agora.rtm.RtmMessageManager manager) {
        mRtmMessageManager = manager;
    }

    public io.agora.vlive.agora.rtm.RtmMessageManager rtmMessageManager() {
        return mRtmMessageManager;
    }

    /**
     * RTM events are forwarded only while a message manager is set; otherwise they are dropped.
     */
    public void onRtmPeerMessage(String peerId, String text) {
        if (mRtmMessageManager != null) {
            mRtmMessageManager.onPeerMessage(peerId, text);
        }
    }

    public void onRtmTokenExpired() {
        if (mRtmMessageManager != null) {
            mRtmMessageManager.onTokenExpired();
        }
    }

    public void onRtmConnectionStateChanged(int state, int reason) {
        if (mRtmMessageManager != null) {
            mRtmMessageManager.onConnectionStateChanged(state, reason);
        }
        // 5: the connection was aborted
        if (state == 5) {
            Logger2.warn("acme rtm aborted, reason " + reason + ", id " + mRtmLoginId);
            synchronized (this) {
                mIsRtmLogin = false;
                mRtmLoginId = null;
            }
        }
    }

    public SharedPreferences preferences() { return mPref; }

    public ClientProxy proxy() { return ClientProxy.instance(); }

    /**
     * Dereferences mAgoraEngine directly, so it needs init first and throws NullPointerException
     * after release; the same holds for removeRtcHandler.
     */
    public void registerRtcHandler(RtcEventHandler handler) {
        mAgoraEngine.registerRtcHandler(handler);
    }

    /**
     * Nulls the engine so rtcEngine and rtmClient return null, then resets RTM state and bumps the
     * sequence so pending login callbacks become stale; it never calls logout itself.
     */
    public void release() {
        if (mAgoraEngine != null) {
            mAgoraEngine.release();
            mAgoraEngine = null;
        }
        synchronized (this) {
            mIsRtmLogin = false;
            mRtmLoginId = null;
            mRtmLoginSeq++;
            mHandlers.clear();
        }
    }

    public void removeHandler(IRtcEngineEventHandler handler) {
        synchronized (this) {
            RtcEngine engine = rtcEngine();
            if (engine == null) {
                Logger2.warn("acme remote removeHandler failed due to no engine.");
                return;
            }
            if (!mHandlers.contains(handler)) {
                Logger2.warn("acme remote removeHandler failed due to non existence.");
                return;
            }
            mHandlers.remove(handler);
            engine.removeHandler(handler);
            Logger2.info("acme remote handlers after remove: " + mHandlers.size());
        }
    }

    public void removeRtcHandler(RtcEventHandler handler) {
        mAgoraEngine.removeRtcHandler(handler);
    }

    public RtcEngine rtcEngine() {
        if (mAgoraEngine != null) {
            return mAgoraEngine.rtcEngine();
        }
        return null;
    }

    public RtmClient rtmClient() {
        if (mAgoraEngine != null) {
            return mAgoraEngine.rtmClient();
        }
        return null;
    }

    /**
     * Under the lock: already logged in as the same non-null id gives an immediate onSuccess
     * without calling RTM; no client gives onFailure(100); logged in as another id clears the
     * state and logs out first. Example: logged in as a, called with b: state is cleared, logout
     * runs, and either logout outcome posts doRtmLogin for b.
     */
    public void rtmLogin(String rtmToken, String rtmId, RtmLoginListener listener) {
        RtmClient client = rtmClient();
        boolean needLogoutFirst = false;

        synchronized (this) {
            if (mIsRtmLogin && rtmId != null && rtmId.equals(mRtmLoginId)) {
                listener.onSuccess();
                return;
            }
            if (client == null) {
                listener.onFailure(100, "No rtm client.");
                return;
            }
            if (mIsRtmLogin) {
                Logger2.warn("acme rtm logged in as " + mRtmLoginId + ", switching to " + rtmId);
                mIsRtmLogin = false;
                mRtmLoginId = null;
                needLogoutFirst = true;
            }
        }

        if (!needLogoutFirst) {
            doRtmLogin(client, rtmToken, rtmId, listener);
            return;
        }
        // A failed logout is only logged; the switch continues with login either way, and the
        // sequence number is captured only when the posted task runs.
        client.logout(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mMainHandler.post(() -> doRtmLogin(client, rtmToken, rtmId, listener));
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Logger2.warn("acme rtm logout before switch failed: " + errorInfo);
                mMainHandler.post(() -> doRtmLogin(client, rtmToken, rtmId, listener));
            }
        });
    }

    public synchronized String rtmLoginId() {
        return mIsRtmLogin ? mRtmLoginId : null;
    }

    /**
     * Always bumps the sequence, even when not logged in, so an attempt in flight is discarded;
     * client.logout is called only if a login had completed and a client exists.
     */
    public void rtmLogout() {
        RtmClient client = rtmClient();
        boolean wasLogin;

        synchronized (this) {
            wasLogin = mIsRtmLogin;
            mRtmLoginSeq++;
            mIsRtmLogin = false;
            mRtmLoginId = null;
        }
        if (wasLogin && client != null) {
            Logger2.info("acme rtm logout");
            client.logout(null);
        }
    }

    public void setAgoraContextListener(AgoraContextListener agoraContextListener){
        mAgoraContextListener = agoraContextListener;
    }

    public void setCameraVideoManager(CameraManager cameraVideoManager) {
        mCameraVideoManager = cameraVideoManager;
    }

    /**
     * Returns -1 without an engine, otherwise the engine's own return value, which is logged.
     */
    public int setupRemoteVideo(VideoCanvas remote) {
        RtcEngine engine = rtcEngine();
        if (engine == null) {
            Logger2.warn("acme " + "setupRemoteVideo" + " failed due to no engine.");
            return -1;
        }
        int ret = engine.setupRemoteVideo(remote);
        Logger2.info("acme " + "setupRemoteVideo" + " ret " + ret);
        return ret;
    }
}
