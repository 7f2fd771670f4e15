package com.qy.viso;

import android.app.Activity;
import android.os.Bundle;

import app.util.MemoryTrimmer;
import app.util.ScreenMetrics;
import app.util.SentinelValues;
import overlay.FxOverlayManager;
import com.netease.nim.uikit.NIMInitManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.qy.viso.msg.session.extension.CustomAttachParser;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.exposure.DebugExposureReceiver;
import com.qy.viso.utils.common.BaseAppliction;

import com.chat.moko.R;

import app.agconnect.AGConnectInstance;
import app.analytics.AnalyticsRouter;
import app.locale.LanguageManager;
import app.util.CrashKeys;
import io.agora.capture.video.camera.CameraManager;
import io.agora.vlive.AgoraContext;
import lifecycle.ActivityStack;
import lifecycle.ForegroundChecker;

/**
 * The application (named in the manifest). onCreate runs the start-up initialisers that nothing
 * else calls: the screen width that layouts read from SentinelValues.unsetD, the activity stack,
 * the saved API environment and log switch, the app language, the attribution SDK (its session
 * runs from each screen's resume), the crash context keys, AGConnect, the IM's parser of the
 * app's custom messages, the IM log-in of a stored session and the Agora engines (RTC and RTM)
 * with the camera capture that calls and live rooms share.
 */
public class MOKOApplication extends BaseAppliction {

    /** Account of the chat P2PDialogMessageActivity has open, or null. */
    public static String extraData;

    /** The camera capture shared by the live screens (preview, beauty, go live); made on first use. */
    private CameraManager cameraManager;

    public static MOKOApplication getInstance() {
        return (MOKOApplication) BaseAppliction.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SentinelValues.unsetD = ScreenMetrics.screenWidth;
        registerActivityLifecycleCallbacks(ActivityStack.CALLBACKS);
        registerActivityLifecycleCallbacks(ForegroundChecker.CALLBACKS);
        registerActivityLifecycleCallbacks(ATTRIBUTION_SESSIONS);
        ApiDomains.loadDomainSettings();
        LanguageManager.init(this);
        DebugExposureReceiver.register(this);
        AnalyticsRouter.initialize(this);
        CrashKeys.initCrashKeys(this);
        AGConnectInstance.initialize(this);
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        NIMInitManager.getInstance().init(this);
        AgoraContext.getInstance().init(this, getString(R.string.agora_app_id));
        FxOverlayManager.getInstance().init(this);
    }

    /** The attribution session follows the screens: each resume and pause reaches AnalyticsRouter. */
    private static final ActivityLifecycleCallbacks ATTRIBUTION_SESSIONS = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            AnalyticsRouter.onResumeAll(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            AnalyticsRouter.onPauseAll();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /** Low-memory signals reach the app's caches through MemoryTrimmer. */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        MemoryTrimmer.dispatchTrimMemory(level);
    }

    /** The camera capture shared by calls and live rooms, made on first use. */
    public synchronized CameraManager getCameraManager() {
        if (cameraManager == null) {
            cameraManager = new CameraManager(this);
            AgoraContext.getInstance().setCameraVideoManager(cameraManager);
        }
        return cameraManager;
    }
}
