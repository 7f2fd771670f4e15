/*
 * Singleton that holds the state of one audio or video call on an RTC engine: the peer, pricing
 * from a server check, the channel id rtId, and a callState that runs from INVALID through ringing
 * states to AUDIO or VIDEO once the peer's uid joins the channel. Server calls made through
 * RechargeHelper decide whether a call may be answered and what it cost. Engine events arriving in
 * rtcEventHandler drive the move to connected, stop the ringing, and end the call when the peer
 * goes offline. Ending goes through endCall and hangupCall, where markCallEnded lets one hangup
 * proceed per setup; clearCallState then leaves the channel and resets the fields. The expected
 * order is setupCall, initRtcEngine, then joinChannel (directly or through receiveAVChat), and
 * finally clearCallState.
 */
package com.qy.viso.agora.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.chat.moko.R;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.qy.viso.MOKOApplication;
import com.qy.viso.agora.summary.AgoraSummaryManager;
import com.qy.viso.agora.summary.AgoraSummaryManager.SummaryRecord;
import com.qy.viso.agora.view.AgoraAVChatFloatingView;
import com.qy.viso.agora.view.CallToast;
import com.qy.viso.agora.view.IncomingCallView;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.ImCheckResponse;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.common.utils.SoundPlayer;
import com.qy.viso.view.BeautyPanel;

import io.agora.rtc.IAudioFrameObserver;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.vlive.AgoraContext;

import java.util.Random;

import app.util.AppUtils;
import app.util.DensityUtil;

import task.TaskScheduler;

import avchat.CallStateListener;
import avchat.ScreenshotCallback;
import avchat.AgoraCallReporter;
import call.CallInvitationSender;

import app.analytics.AnalyticsEvents;

import core.AppContext;
import prefs.SpUtils;

import lifecycle.ActivityStack;

import app.chat.JumpRouter;

import logging.Logger2;

import io.agora.capture.video.camera.VideoModule;
import io.agora.framework.RtcVideoConsumer;

/**
 * The UI is reached only through callStateListener, which can be swapped between the call screen
 * and a floating overlay. The lock field guards the ringing-to-connected transition, while the
 * end-event fields are guarded by this instance's monitor through synchronized methods.
 */
public class AgoraAVChatManager {
    private static AgoraAVChatManager sInstance;
    private String peerId;//对方id
    private String targetUid;
    private String nickname;
    private int callType;//通话类型 1：音频，2：视频
    /**
     * Comes from setupCall, is set to 3 by minimizeCall, and is reset to 0 by clearCallState.
     */
    private int callMode;
    private int chargeMode;
    private String peerAvatar;
    private String channelId;
    private String roomKey;
    private int price;// 价格
    private String priceText;//
    private int income;// 收入
    private int myCoin;// 剩余金币
    private long callStartTime;//onUserJoined 后更新时间戳，挂断置为-1
    /**
     * INVALID means no call. isCallActive means any other value, and isConnected means AUDIO or
     * VIDEO.
     */
    private volatile AgoraAVChatState callState = AgoraAVChatState.INVALID;//
    private final Object lock = new Object();
    private CallStateListener callStateListener;
    private ScreenshotCallback snapshotCallback;
    private CallSessionHelper sessionHelper;
    /**
     * Set by markInvitePending and cleared by setupCall and clearCallState. The class only stores
     * it for callers to read.
     */
    private volatile boolean invitePending = false;
    private String hangupMessage;
    private String rtId;
    /**
     * Copied from the server check in setupCall and receiveAVChat. A value of 1 on a video call
     * turns on the beauty controls through shouldShowBeauty.
     */
    private int illegalStatus;
    private boolean isFreeCall;// 免费通话的标记
    private AgoraAVChatFloatingView floatingView = null;
    /**
     * Re-entry guard for showFloatingWindow, reset when it returns and in clearCallState.
     */
    private boolean floatWindowAdding = false;
    private String callSessionId;
    /**
     * Started in reportSessionCost and finished by leaveRtcChannel, which clearCallState calls
     * before nulling it.
     */
    private SummaryRecord callSummary;

    /**
     * The first non-UNKNOWN reason recorded for the current call. endEventSet stops later reasons
     * from replacing it, and endHandled marks that a hangup already ran.
     */
    private CallEndEvent endEvent = CallEndEvent.UNKNOWN;
    private boolean endEventSet = false;
    private boolean endHandled = false;

    private RtcEngine rtcEngine;
    private SpUtils beautyPrefs;
    /**
     * Beauty levels filled by loadBeautyConfig, which uses 0.5 for any key that is not stored.
     */
    float beautyGrind = 0.0f;
    float beautyWhite = 0.0f;
    float beautyRed = 0.0f;
    float beautyThinFace = 0.0f;
    float beautyBigEye = 0.0f;

    private String extraInfo;

    /**
     * Created lazily by getPreviewTextureView and not cleared by clearCallState, so one view is
     * reused across calls.
     */
    protected TextureView previewTextureView;
    private TextureView localPreviewView;
    boolean speakerphoneEnabled = true;
    boolean localAudioMuted = false;
    /**
     * Set only when joinChannel succeeds while a listener is attached. It blocks a second join and
     * makes abandonAcceptedInvite skip the call.
     */
    private boolean channelJoined = false;
    /**
     * True while hangupAfterMissionCheck waits for the server or its timer. Whichever side runs
     * first clears it, so the hangup happens once.
     */
    private boolean hangupPending = false;
    private DefaultDialog hangupDialog;

    private AgoraAVChatManager() {

    }

    /**
     * Lazy creation with a second null check inside the class lock, so concurrent first callers
     * share one instance.
     */
    public static AgoraAVChatManager getInstance() {
        if (sInstance == null) {
            synchronized (AgoraAVChatManager.class) {
                if (sInstance == null) {
                    sInstance = new AgoraAVChatManager();
                }
            }
        }
        return sInstance;
    }

    public boolean isAudioCall() {
        return callType == 1;
    }

    public boolean isVideoCall() {
        return callType == 2;
    }

    public String getPeerId() {
        return peerId;
    }

    /** The user a call from the current screen goes to (set from an invitation or a card). */
    public void setTargetUid(String uid) {
        this.targetUid = uid;
    }

    public String getTargetUid() {
        return targetUid;
    }

    /** The call partner's name, as the screen that starts the call knows it. */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }


    /**
     * Calls hangupCall directly, so it never goes through the mission check that endCall applies
     * to local hangups.
     */
    public void hangupUnknown(boolean isLocal, String error, int code) {
        hangupCall(isLocal, error, code, CallEndEvent.UNKNOWN);
    }

    /**
     * Marks the call as minimized (mode 3) and releases the current listener. It removes any
     * overlay and sends an invitation carrying mode 3 and the room key to the peer.
     */
    public void minimizeCall() {
        AnalyticsEvents.logSimpleEvent("analy_chart_float_window_back");
        callMode = 3;
        if (callStateListener != null) {
            callStateListener.release();
            callStateListener = null;
        }
        removeFloatingView();
        AgoraAVChatType type = isVideoCall() ? AgoraAVChatType.VIDEO : AgoraAVChatType.AUDIO;
        CallInvitationSender.send(peerId, type.getValue(),
                3, null, AgoraAVChatManager.getInstance().getRoomKey());
    }

    /**
     * Resets the end-event bookkeeping and the summary manager first, so a hangup from the
     * previous call cannot block this one. Pricing, rtId and illegalStatus are copied only when
     * data is non-null; otherwise they keep the values clearCallState left.
     */
    public void setupCall(String peerId, int type, int mode, ImCheckResponse.ImCheck data,
                          String roomKey, boolean isFreeCall) {
        resetCallEndState();
        AgoraSummaryManager.getInstance().reset();
        invitePending = false;
        this.peerId = peerId;
        this.callType = type;
        this.callMode = mode;
        if (data != null) {
            this.price = data.getPrice();
            this.priceText = data.getPrice_txt();
            this.income = data.getIncome();
            this.myCoin = data.get_mycoin();
            this.roomKey = roomKey;
            this.hangupMessage = data.get_hangup_msg();
            this.rtId = data.getRt_id();
            illegalStatus = data.getIllegal();
        }
        this.isFreeCall = isFreeCall;
        AgoraCallReporter.onCallSetup(rtId);
        // nextInt(100) gives 0..99, so the suffix is 1..100. The session id is the user id, then
        // the date and time strings, then that number.
        int random = new Random().nextInt(100) + 1;
        long currentTimeMillis = System.currentTimeMillis();
        String time = TimeUtil.getDateString(currentTimeMillis) + TimeUtil.getTimeString(currentTimeMillis);
        callSessionId = UserLoginInfo.getInstance().getUid() + time + random;
    }

    /**
     * All four conditions must hold: a local hangup, a connected call, getSex() equal to 2, and a
     * non-empty rtId.
     */
    private boolean shouldCheckMissionBeforeHangup(boolean isLocal) {
        return isLocal
                && isConnected()
                && UserLoginInfo.getInstance().getSex() == 2
                && !TextUtils.isEmpty(rtId);
    }

    /**
     * Only LOCAL_USER_HANGUP can be diverted to the mission check. Every other reason hangs up at
     * once.
     */
    public void endCall(boolean isLocal, String error, int code, CallEndEvent reason) {
        if (reason == CallEndEvent.LOCAL_USER_HANGUP && shouldCheckMissionBeforeHangup(isLocal)) {
            hangupAfterMissionCheck(isLocal, error, code, reason);
            return;
        }
        hangupCall(isLocal, error, code, reason);
    }

    /**
     * Ignores repeat taps while a check is pending or the confirm dialog is open. The server
     * request and a 1200 ms fallback timer race. The server path cancels the timer, and either
     * path first clears hangupPending so the other does nothing.
     */
    private void hangupAfterMissionCheck(boolean isLocal, String error, int code, CallEndEvent reason) {
        if (hangupPending || isHangupDialogShowing()) {
            return;
        }
        hangupPending = true;
        Runnable hangupRunnable = () -> {
            if (!hangupPending) {
                return;
            }
            hangupPending = false;
            hangupCall(isLocal, error, code, reason);
        };
        final RechargeHelper helper = new RechargeHelper();
        helper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
            @Override
            public void result(HttpBaseResponse result) {
                if (!hangupPending) {
                    return;
                }
                TaskScheduler.remove(hangupRunnable);
                hangupPending = false;
                // A null result (no response) hangs up like a passing check. Only a non-null
                // result other than 1 asks the user to confirm.
                if (result != null && result.getResult() != 1) {
                    showHangupConfirm(result.getMsg(), isLocal, error, code, reason);
                    return;
                }
                hangupCall(isLocal, error, code, reason);
            }
        });
        helper.checkMissionBeforeHangup(rtId);
        TaskScheduler.postDelayed(hangupRunnable, 1200);
    }

    /**
     * Without a live top activity the call is hung up without asking. The dialog cannot be
     * dismissed by back or an outside touch, and Cancel only closes it, so the call continues.
     */
    private void showHangupConfirm(String msg, boolean isLocal, String error, int code, CallEndEvent reason) {
        Activity activity = ActivityStack.getTopActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            hangupCall(isLocal, error, code, reason);
            return;
        }
        dismissHangupDialog();
        String content = TextUtils.isEmpty(msg) ? "确认挂断？" : msg;
        hangupDialog = new DefaultDialog(activity);
        hangupDialog.setMessage(content);
        hangupDialog.setCancelable(false);
        hangupDialog.setCanceledOnTouchOutside(false);
        hangupDialog.setNegativeButton(AppUtils.getString(R.string.cancel), v -> dismissHangupDialog());
        hangupDialog.setPositiveButton(AppUtils.getString(R.string.hangup), v -> {
            dismissHangupDialog();
            hangupCall(isLocal, error, code, reason);
        });
        hangupDialog.show();
    }

    private boolean isHangupDialogShowing() {
        return hangupDialog != null && hangupDialog.isShowing();
    }

    private void dismissHangupDialog() {
        if (hangupDialog != null) {
            if (hangupDialog.isShowing()) {
                hangupDialog.dismiss();
            }
            hangupDialog = null;
        }
    }

    /**
     * stale is computed before markCallEnded because markCallEnded must still run to set
     * endHandled. A hangup that arrives after clearCallState (state INVALID and no listener) only
     * clears again, with no server report.
     */
    private void hangupCall(boolean isLocal, String error, int code, CallEndEvent reason) {
        boolean stale = callState == AgoraAVChatState.INVALID;
        stale = stale && callStateListener == null;
        if (!markCallEnded(reason)) {
            return;
        }
        if (stale) {
            Log.i("AgoraAVChatManager", "late hangup after clear: " + error + " code: " + code);
            clearCallState(false);
            return;
        }
        // Read after markCallEnded, so it is the first reason recorded for this call. For example,
        // if TIMEOUT was recorded earlier, a later call passing UNKNOWN still reports TIMEOUT's
        // value.
        int reasonCode = getCallEndEventValue();
        AgoraCallReporter.onHangup(rtId, isAudioCall(), roomKey, isLocal, reasonCode, code);
        // A connected call reports its cost. A call that was still ringing reports a refusal with
        // a zero amount instead, and an INVALID call reports neither.
        if (isConnected()) {
            reportSessionCost(isLocal, error, code, reasonCode);
        } else if (isCallActive()) {
            RechargeHelper support = new RechargeHelper();
            support.refuseFastIM(peerId, isVideoCall() ? AgoraAVChatType.VIDEO : AgoraAVChatType.AUDIO, roomKey, 0, rtId, error, code);
        }
        if (callStateListener != null) {
            callStateListener.onHangup();
        }
        Log.i("AgoraAVChatManager", "hangupownHangup " + isLocal + " reason: " + error + " code: " + code);
        // The camera is stopped only when the hangup came from the remote side (isLocal false).
        clearCallState(!isLocal);
    }

    /**
     * Assigns the new record to callSummary so that leaveRtcChannel, run by the following
     * clearCallState, can finish it. The local copy keeps the record reachable for this callback
     * after callSummary is nulled.
     */
    private void reportSessionCost(boolean isLocal, String error, int code, int reasonCode) {
        // 本次通话的记录在回调中使用，callSummary 随后会被清空
        final SummaryRecord summaryRecord = callSummary = AgoraSummaryManager.getInstance().startRecord(rtId);
        RechargeHelper rechargeHelper = new RechargeHelper();
        rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
            @Override
            public void result(HttpBaseResponse response) {
                // On no response or a failed result, the record is discarded and so never shown as
                // a summary.
                if (response == null) {
                    AgoraSummaryManager.getInstance().discardRecord(summaryRecord);
                    AppUtils.showToast(R.string.fail_to_net);
                    return;
                }
                ImCheckResponse imCheckResponse = (ImCheckResponse) response;
                if (imCheckResponse.getResult() == 1) {
                    String hint = imCheckResponse.getData() != null ? imCheckResponse.getData().getLowbal_line() : null;
                    if (!TextUtils.isEmpty(hint)) {
                        AppUtils.showToastText(hint);
                    }
                    // showSummary reports whether it takes over. If it does, the server message is
                    // toasted from its callback; otherwise it is toasted at once.
                    boolean handled = AgoraSummaryManager.getInstance().showSummary(summaryRecord, () -> showToast(imCheckResponse.getMsg()));
                    if (!handled) {
                        showToast(imCheckResponse.getMsg());
                    }
                } else {
                    AgoraSummaryManager.getInstance().discardRecord(summaryRecord);
                    AppUtils.showToastText(response.getMsg());
                }
            }
        });
        // The server type is 3 for audio and 4 for video, and the local flag is sent as 1 or 0.
        int type = isAudioCall() ? 3 : 4;
        rechargeHelper.getSessionCost(peerId, type, isLocal ? 1 : 0, roomKey, rtId, error, code, reasonCode);
    }

    /**
     * Any exception while building or showing the toast is logged and swallowed, so toasting
     * cannot break the hangup path.
     */
    private void showToast(String msg) {
        try {
            CallToast.makeText(msg, 1).show();
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
        }
    }

    private synchronized int getCallEndEventValue() {
        return endEvent.getValue();
    }

    private synchronized void resetCallEndState() {
        endEvent = CallEndEvent.UNKNOWN;
        endEventSet = false;
        endHandled = false;
    }

    /**
     * The first non-null, non-UNKNOWN reason wins and later ones are dropped. For example, TIMEOUT
     * followed by RTC_ERROR keeps TIMEOUT. Nothing is recorded once the call end has been handled.
     */
    public synchronized void recordEndEvent(CallEndEvent reason) {
        if (endHandled || endEventSet) {
            return;
        }
        if (reason == null || reason == CallEndEvent.UNKNOWN) {
            return;
        }
        endEvent = reason;
        endEventSet = true;
    }

    /**
     * Test-and-set under the instance monitor: only the first caller after a reset gets true. It
     * still records the reason before closing the window.
     */
    private synchronized boolean markCallEnded(CallEndEvent reason) {
        if (endHandled) {
            return false;
        }
        recordEndEvent(reason);
        endHandled = true;
        return true;
    }

    /**
     * The flag changes only while an engine exists. onUserJoined reapplies it when the call
     * connects, and clearCallState resets it to false.
     */
    public void muteLocalAudio(boolean isMute) {
        if (rtcEngine != null) { // 如果组件存在
            localAudioMuted = isMute;
            rtcEngine.muteLocalAudioStream(localAudioMuted); //关闭本地媒体流
        }
    }

    /**
     * Entering AUDIO or VIDEO stamps callStartTime and starts the session helper on the UI thread.
     * The helper is created once and reused for later calls.
     */
    public void setCallState(AgoraAVChatState inComingAudioCalling) {
        callState = inComingAudioCalling;
        if (inComingAudioCalling == AgoraAVChatState.AUDIO || inComingAudioCalling == AgoraAVChatState.VIDEO) {
            callStartTime = System.currentTimeMillis();
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sessionHelper == null) {
                        sessionHelper = new CallSessionHelper();
                    }
                    sessionHelper.start(AgoraAVChatManager.getInstance(), shouldShowBeauty());
                }
            });
        }
    }

    /**
     * Shares lock with onUserJoined, so a late ringing state can never overwrite a call that has
     * already connected. It returns false in that case.
     */
    public boolean trySetCallState(AgoraAVChatState inComingAudioCalling) {
        synchronized (lock) {
            if (isConnected()) {
                Log.w("AgoraAVChatManager", "setCallState " + inComingAudioCalling + " ignored, already connected");
                return false;
            }
            setCallState(inComingAudioCalling);
            return true;
        }
    }

    public void setSpeakerphone(boolean isSpeaker) {
        if (rtcEngine != null) { // 如果组件存在
            speakerphoneEnabled = isSpeaker;

            rtcEngine.setEnableSpeakerphone(isSpeaker); //设置是否使用扬声器
        }
    }

    /**
     * Does nothing without an active call. When neither the call is free nor getSex() is 2, the
     * call ends at once with code 24 and no server request. Otherwise the server answer decides: 1
     * joins the channel, -5 ends with insufficient balance, and -10008 or any other value ends
     * with code 25.
     */
    public void receiveAVChat() {
        if (!isCallActive()) {
            return;
        }
        boolean canReceive = isFreeCall || UserLoginInfo.getInstance().getSex() == 2;
        if (!canReceive) {
            endCall(true, "余额不足 无法接听", 24, CallEndEvent.INSUFFICIENT_BALANCE);
            AnalyticsEvents.logLabelEvent("analy_chart_hungup_type", "showpay");
            showLowBalanceNotice();
            return;
        }
        RechargeHelper rechargeHelper = new RechargeHelper();
        rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
            @Override
            public void result(HttpBaseResponse response) {
                if (response == null) {
                    AnalyticsEvents.logLabelEvent("analy_chart_hungup_type", "net_error");
                    endCall(true, "接口异常挂断", 29, CallEndEvent.RTC_ERROR);
                    AppUtils.showToast(R.string.fail_to_net);
                } else {
                    if (response.getResult() == 1) {
                        ImCheckResponse response1 = (ImCheckResponse) response;
                        illegalStatus = response1.getData().getIllegal();
                        joinChannel();
                    } else if (response.getResult() == -5) {// 余额不足
                        AnalyticsEvents.logLabelEvent("analy_chart_hungup_type", "coin_less_-5");
                        endCall(true, "余额不足 无法接听", 24, CallEndEvent.INSUFFICIENT_BALANCE);
                        showLowBalanceNotice();
                    } else if (response.getResult() == -10008) {// 余额不足 大于0金币小于3分钟的提示
                        AnalyticsEvents.logLabelEvent("analy_chart_hungup_type", "coin_less_3min");
                        hangupUnknown(true, "其他", 25);
                        showLowBalanceNotice();
                    } else {// 返回其他
                        AnalyticsEvents.logLabelEvent("analy_chart_hungup_type", "coin_less_other");
                        hangupUnknown(true, "其他", 25);
                        AppUtils.showToastText(response.getMsg());
                    }
                }
            }
        });

        rechargeHelper.receiveAVChat(peerId, AgoraAVChatType.typeOfValue(callType), roomKey, rtId);
    }

    /**
     * Removes the overlay from the window manager, if one exists, and drops the reference.
     */
    public void removeFloatingView() {
        AnalyticsEvents.logSimpleEvent("analy_chart_float_window_remove");
        WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        if (getFloatingView() != null) {
            if (wm != null) {
                wm.removeView(getFloatingView());
            }
            floatingView = null;
        }
    }

    /**
     * Only a connected call gets an overlay, but the current listener is released in every case.
     * On success the overlay becomes the listener. For video it receives the local preview and a
     * replayed first-remote-frame event for the peer's uid.
     */
    public void showFloatingWindow() {
        AnalyticsEvents.logSimpleEvent("analy_chart_float_window_add");
        if (floatWindowAdding) {
            return;
        }
        floatWindowAdding = true;
        if (callStateListener != null) {
            callStateListener.release();
            callStateListener = null;
        }
        if (isConnected()) {
            WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            AgoraAVChatFloatingView view = new AgoraAVChatFloatingView(AppContext.getContext());
            LayoutParams params = new LayoutParams();
            // An application overlay window. addView throws without the overlay permission, and
            // that exception is caught and logged below.
            params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            params.format = PixelFormat.RGBA_8888;
            // Not focusable and not touch-modal, so touches outside the small window reach the app
            // underneath.
            params.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | LayoutParams.FLAG_HARDWARE_ACCELERATED;
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.x = (int) DensityUtil.floatWindowX;
            params.y = 0;
            view.setWindowParams(params);
            try {
                wm.addView(view, params);
                floatingView = view;
                setCallStateListener(floatingView.getAgoraAVChatStateListener());
                if (isVideoCall() && callStateListener != null) {
                    callStateListener.setLocalPreview(localPreviewView);
                    // getPeerId is parsed as an int uid. A non-numeric id makes Integer.valueOf
                    // throw, which lands in the catch below.
                    callStateListener.onFirstRemoteVideoDecoded(Integer.valueOf(getPeerId()), 0, 0, 0);
                }
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        }
        floatWindowAdding = false;
    }

    public void markInvitePending() {
        invitePending = true;
    }

    /**
     * Ends the call only for the same rtId while it is still ringing and before any channel join.
     * Otherwise it logs and leaves the call alone.
     */
    public void abandonAcceptedInvite(String rtId, String error, int code, CallEndEvent reason) {
        if (!isCallActive()
                || !isSameRtId(rtId)
                || isConnected()
                || channelJoined) {
            Log.w("AgoraAVChatManager", "abandonAcceptedInvite skipped rt_id=" + rtId + " callState=" + callState);
            return;
        }
        Log.w("AgoraAVChatManager", "abandonAcceptedInvite rt_id=" + rtId + " reason=" + error + " code=" + code);
        endCall(true, error, code, reason);
    }

    public AgoraAVChatState getCallState() {
        return callState;
    }

    public CallStateListener getCallStateListener() {
        return callStateListener;
    }

    public boolean isConnected() {
        return callState == AgoraAVChatState.VIDEO || callState == AgoraAVChatState.AUDIO;
    }

    public boolean isCallActive() {
        return callState != AgoraAVChatState.INVALID;
    }

    public boolean isInvitePending() {
        return invitePending;
    }

    /**
     * False when either id is null.
     */
    public boolean isSameRtId(String rtId) {
        return this.rtId != null && rtId != null && this.rtId.equals(rtId);
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphoneEnabled;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    /**
     * Posted 30 s after an outgoing or answering ring starts. When it fires, NO_RESPONSE ends the
     * call unless it has connected.
     */
    private Runnable ringTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            playRing(AgoraAVChatRing.NO_RESPONSE);
        }
    };

    /**
     * With a summary and an engine, a temporary handler is registered before leaveChannel so the
     * onLeaveChannel callback is not missed. That handler finishes the record on the main looper
     * and removes itself. If no callback arrives within 10 s, the handler is removed and the
     * record stays unfinished. Without an engine, the record is finished at once.
     */
    private void leaveRtcChannel() {
        if (callSummary != null && rtcEngine != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            final SummaryRecord record = callSummary;
            IRtcEngineEventHandler leaveHandler = new IRtcEngineEventHandler() {
                @Override
                public void onLeaveChannel(RtcStats stats) {
                    handler.post(() -> {
                        AgoraContext.getInstance().removeHandler(this);
                        AgoraSummaryManager.getInstance().finishRecord(record);
                    });
                }
            };
            AgoraContext.getInstance().addHandler(leaveHandler);
            handler.postDelayed(() -> AgoraContext.getInstance().removeHandler(leaveHandler), 10_000L);
        } else if (callSummary != null) {
            AgoraSummaryManager.getInstance().finishRecord(callSummary);
        }

        if (rtcEngine != null) {
            Log.e("AgoraAVChatManager", "开始挂断");
            rtcEngine.leaveChannel();
        }
    }

    /**
     * OUT_TO, RING and ANSWERING act only while a call is active and not yet connected. ANSWERING
     * skips the ringer, RING skips the timeout, and OUT_TO does both. Each timeout replaces the
     * previous one, so it counts 30 s from the latest ring.
     */
    public void playRing(AgoraAVChatRing ring) {
        if (ring == AgoraAVChatRing.OUT_TO || ring == AgoraAVChatRing.RING || ring == AgoraAVChatRing.ANSWERING) {
            synchronized (lock) { // 上锁
                if (isConnected() || !isCallActive()) {
                    Log.w("AgoraAVChatManager", "ring " + ring + " ignored, callState=" + callState);
                    return;
                }

                if (ring != AgoraAVChatRing.ANSWERING) {
                    SoundPlayer.getInstance().setRingerType(SoundPlayer.RingerTypeEnum.RING); // 响铃
                }
                if (ring != AgoraAVChatRing.RING) {
                    TaskScheduler.remove(ringTimeoutRunnable);
                    TaskScheduler.postDelayed(ringTimeoutRunnable, 30000); // 设置延时任务
                }
            }
        } else if (ring == AgoraAVChatRing.NO_RESPONSE) {
            // NO_RESPONSE on a connected call only stops ringing. Otherwise it ends the call with
            // TIMEOUT and code 23.
            if (isConnected()) {
                playRing(AgoraAVChatRing.STOP);
                return;
            }
            AppUtils.showToast(R.string.avchat_call_no_response);
            AnalyticsEvents.logLabelEvent("analy_chart_hungup_type", "noanswering");
            endCall(true, "超时", 23, CallEndEvent.TIMEOUT);
        } else if (ring == AgoraAVChatRing.STOP) {
            synchronized (lock) {
                SoundPlayer.getInstance().release();
                TaskScheduler.remove(ringTimeoutRunnable);
            }
        }
    }

    public void setCallStateListener(CallStateListener callStateListener) {
        this.callStateListener = callStateListener;
    }

    /**
     * Requests recorded audio frames at 16000 Hz, one channel, 1024 samples per callback, which is
     * 1024 / 16000 = 64 ms of audio per frame.
     */
    public void registerAudioObserver(IAudioFrameObserver callback) {
        if (rtcEngine != null) {
            rtcEngine.registerAudioFrameObserver(callback);
            rtcEngine.setRecordingAudioFrameParameters(16000, 1, 0, 1024);
        }
    }

    /**
     * Posted 5 s after an incoming call joins. If the peer has not joined by then, the call ends
     * with RTC_ERROR and code 251. onUserJoined and clearCallState cancel it.
     */
    private Runnable joinCheckRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("AgoraAVChatManager", "joinChannel:" + isConnected() + "inCallCheckRunnable");
            if (!isConnected()) {
                AppUtils.showToast(R.string.other_party_join_fail);
                AnalyticsEvents.logLabelEvent("analy_chart_hungup_type", "connect_fail_other");
                endCall(true, "加入不了频道", 251, CallEndEvent.RTC_ERROR);
            }
        }
    };

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Built once from the app context and reused for every later call.
     */
    public TextureView getPreviewTextureView() {
        if (previewTextureView == null) {
            previewTextureView = RtcEngine.CreateTextureView(AppContext.getContext());
            Log.d("AgoraAVChatManager", "xdf surface texture: " + previewTextureView.getSurfaceTexture());
        }
        return previewTextureView;
    }

    /**
     * Returns silently when initRtcEngine has not run. It turns the speaker on only if it is off,
     * then sets fixed-portrait encoding at 840x480 and 15 fps.
     */
    public void configureVideo() {
        if (rtcEngine == null) {
            return;
        }
        rtcEngine.enableVideo();
        rtcEngine.enableAudio();
        if (!rtcEngine.isSpeakerphoneEnabled()) {
            rtcEngine.setEnableSpeakerphone(true); // 开启扬声器
        }
        rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration( // 设置视频编码配置
                VideoEncoderConfiguration.VD_840x480, // 视频的像素宽度高度
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, // 帧率
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT)); // 方向
    }

    /**
     * The engine takes frames from the app's own capture module through RtcVideoConsumer, not from
     * its internal camera.
     */
    private void setupLocalVideo() {
        // 如果engine为空或者不是视频，直接返回
        if (rtcEngine == null || !isVideoCall()) {
            return;
        }
        rtcEngine.setVideoSource(new RtcVideoConsumer(VideoModule.instance()));
        rtcEngine.enableLocalVideo(true);
        rtcEngine.muteLocalVideoStream(false);
    }

    public boolean shouldShowBeauty() {
        return isVideoCall() && illegalStatus == 1;
    }

    public void showGiftDialog() {
        AnalyticsEvents.logSimpleEvent("analy_show_gift_dialog");
        if (callStateListener != null) {
            callStateListener.showGiftDialog();
        }
    }

    public boolean hasFloatingView() {
        return floatingView != null;
    }

    /**
     * Reads the five levels from the beauty_file preferences under the application context.
     * Missing keys fall back to 0.5.
     */
    private void loadBeautyConfig(Context context) {
        beautyPrefs = SpUtils.getInstance(AppContext.getContext(), "beauty_file");
        beautyGrind = (float) beautyPrefs.get("beauty_grind", 0.5f);
        beautyWhite = (float) beautyPrefs.get("beauty_white", 0.5f);
        beautyRed = (float) beautyPrefs.get("beauty_red", 0.5f);
        beautyThinFace = (float) beautyPrefs.get("beauty_thin_face", 0.5f);
        beautyBigEye = (float) beautyPrefs.get("beauty_big_eye", 0.5f);
    }

    public void updateMyCoin(int amount) {
        myCoin = amount;
    }

    private BeautyPanel.OnBeautyChangeListener beautyDialogListener =
            new BeautyPanel.OnBeautyChangeListener() {
                @Override
                public void onBeautyChanged(int type, int progress, boolean persist) {
                }
            };

    public void showBeautyDialog() {
        AnalyticsEvents.logSimpleEvent("analy_show_beauty_dialog");
        if (callStateListener != null) {
            callStateListener.showBeautyDialog(beautyDialogListener);
        }
    }

    /**
     * Runs on the UI thread. It loads beauty levels, then gives the single preview view to both
     * the listener and the camera manager so the capture module draws into it.
     */
    public void initLocalPreview() {
        TaskScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadBeautyConfig(AppContext.getContext());
                localPreviewView = getPreviewTextureView();
                if (callStateListener != null) {
                    callStateListener.setLocalPreview(localPreviewView);
                }
                if (MOKOApplication.getInstance().getCameraManager() != null) {
                    MOKOApplication.getInstance().getCameraManager().setLocalPreview(localPreviewView);
                }
            }
        });
    }

    /**
     * The engine is fetched once per call. The event handler is added on every call here and
     * removed in clearCallState, which also nulls the engine so the next call fetches it again.
     */
    public void initRtcEngine() {
        if (rtcEngine == null) {
            rtcEngine = AgoraContext.getInstance().rtcEngine(); //Agora 客户端 SDK 中全局唯一的类 提供了调用 SDK 所需的所有核心方法
        }
        AgoraContext.getInstance().addHandler(rtcEventHandler); //添加引擎回调
    }

    /**
     * Shown only when getSex() is not 2 and an activity is on top.
     */
    void showLowBalanceNotice() {
        if (UserLoginInfo.getInstance().getSex() != 2) {
            if ((BaseActivity) ActivityStack.getTopActivity() != null) {
                JumpRouter.showPayDialog("call_answer_lowbal");
            }
        }
    }

    // 加入一个房间
    public void joinChannel() {
        // Needs rtcEngine set by initRtcEngine, since it is dereferenced below. The channelJoined
        // guard prevents a second join while one succeeded.
        if (channelJoined) {
            return;
        }
        if (isVideoCall()) {
            configureVideo();
        }
        // Leaves any earlier channel before setting the role and joining the one named by rtId.
        rtcEngine.leaveChannel();
        setupLocalVideo();
        rtcEngine.setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER);//同时收听和播发音频流
        rtcEngine.enableLocalAudio(true);//开启本地音频采集
        AgoraCallReporter.onJoinChannel();
        int ret = rtcEngine.joinChannel(
                null,
                rtId,
                "",
                UserLoginInfo.getInstance().getUid());
        Log.e("AgoraAVChatManager", "joinChannel:" + ret + ",rt_id:" + rtId);
        Log.e("AgoraAVChatManager", "joinChannel:" + (callStateListener != null) + "");

        // The return value is handled only while a listener is attached. With none, a failed join
        // is not ended and channelJoined stays false.
        if (callStateListener != null) {
            if (ret == 0) {
                channelJoined = true;
                callStateListener.onJoinChannel(true);
                // Only incoming calls start the 5 s join check. Outgoing calls rely on the ring
                // timeout instead.
                if (callState == AgoraAVChatState.INCOMING_AUDIO_CALLING
                        || callState == AgoraAVChatState.INCOMING_VIDEO_CALLING) {
                    TaskScheduler.postDelayed(joinCheckRunnable, 5000); // RtcEngine.joinChannel ret 已 0
                }
            } else {
                AppUtils.showToast(R.string.other_party_hang_up);
                AnalyticsEvents.logLabelEvent("analy_chart_hungup_type", "other_hangup");
                endCall(true, "加入频道失败", 251, CallEndEvent.RTC_ERROR);
            }
        }
    }

    /**
     * Reporting callbacks act only during an active call. The state callbacks forward to
     * callStateListener only once connected.
     */
    private IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed); // 当加入某个频道成功之后就会执行
        }

        @Override
        public void onLocalVideoStateChanged(int state, int error) {
            if (AgoraAVChatManager.getInstance().isCallActive()) {
                AgoraCallReporter.onLocalVideoStateChanged(state, error);
            }
        }

        @Override
        public void onConnectionStateChanged(int p, int reason) {
            super.onConnectionStateChanged(p, reason);
            if (isCallActive()) {
                AgoraCallReporter.onConnectionStateChanged(p, reason);
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            if (AgoraAVChatManager.getInstance().isCallActive()) {
                AgoraCallReporter.onNetworkQuality(uid, txQuality, rxQuality);
            }
        }

        @Override
        public void onError(int err) {
            if (AgoraAVChatManager.getInstance().isCallActive()) {
                AgoraCallReporter.onError(err);
            }
        }

        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
        }

        // 收到视频帧解码了
        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            Log.e("AgoraAVChatManager", "onFirstRemoteVideoDecoded");
            AgoraCallReporter.onFirstRemoteVideoDecoded();
            if (isConnected()) {
                if (callStateListener != null) {
                    callStateListener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
                }
            }
        }

        // 收到了音频帧
        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            Log.e("AgoraAVChatManager", "onFirstRemoteAudioFrame");
            AgoraCallReporter.onFirstRemoteAudioFrame();
            if (isConnected()) {
                if (callStateListener != null) {
                    callStateListener.onFirstRemoteAudioFrame(uid, elapsed);
                }
            }
        }

        // 有用户加入：1、加入频道 2.已加入频道的用户收到新用户加入
        @Override
        public void onUserJoined(final int uid, final int elapsed) {
            AnalyticsEvents.logLabelEvent("analy_chart_user_in", "" + callState);
            Log.e("AgoraAVChatManager", "onUserJoined:" + uid + ",callState=" + callState + " elapse: " + elapsed);
            // Only the peer's uid counts. Under lock, the first join flips the state, cancels the
            // join check and stops ringing; later joins find the call connected and do nothing.
            // engine doubles as the flag that carries the listener work outside the lock.
            if (String.valueOf(uid).equals(peerId)) {
                RtcEngine engine = null;

                synchronized (lock) { // 上锁事件
                    if (!isConnected() && rtcEngine != null) {
                        engine = rtcEngine;

                        TaskScheduler.remove(joinCheckRunnable); // 清除 runnable
                        AgoraCallReporter.onUserJoined();
                        if (AgoraAVChatManager.getInstance().isAudioCall()) {
                            setCallState(AgoraAVChatState.AUDIO);
                        } else {
                            setCallState(AgoraAVChatState.VIDEO);
                            Log.e("AgoraAVChatManager", "onUserJoined:" + uid + ",等待视频=" + AgoraAVChatState.VIDEO);
                        }
                        stopRingtones();

                    }
                }

                // 连接ok
                if (engine != null) {
                    // After connecting, this reads the engine's real speaker state, reapplies a
                    // mute chosen while ringing, tells the listener the new state, and for video
                    // starts the local preview.
                    speakerphoneEnabled = engine.isSpeakerphoneEnabled();
                    engine.muteLocalAudioStream(localAudioMuted);
                    if (callStateListener != null) {
                        callStateListener.onCallStateChanged(callState);
                    }
                    if (isVideoCall()) {
                        AgoraAVChatManager.getInstance().initLocalPreview();
                    }
                }
            }
        }

        // 远端视频开关状态 只要是判断对方的
        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            Log.e("AgoraAVChatManager", "onUserMuteVideo");
            if (callStateListener != null) {
                callStateListener.onUserMuteVideo(uid, muted);
            }
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            Log.e("AgoraAVChatManager", "onUserOffline: " + uid + " reason " + reason);
            AnalyticsEvents.logLabelEvent("analy_chart_failed", "user_offline");
            // Only the peer leaving ends the call. It does so on the UI thread as a remote hangup
            // with code 11 when getSex() is 1, otherwise 12.
            if (String.valueOf(uid).equals(peerId)) {  // user is finish call
                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AnalyticsEvents.logLabelEvent("analy_chart_hungup_type", "user_offline");
                        AgoraAVChatManager.getInstance().endCall(false, "接通 挂断", UserLoginInfo.getInstance().getSex()
                                == 1 ? 11 : 12, CallEndEvent.PEER_DISCONNECTED);
                    }
                });
            }
        }
    };

    /**
     * callStartTime is positive only after a connect, since clearCallState sets it to -1. For
     * example, a start at 1000 ms and a current time of 61000 ms report 60000 ms.
     */
    void reportCallDuration() { // 挂断电话的持续时间
        if (callStateListener != null && callStartTime > 0) {
            long duration = System.currentTimeMillis() - callStartTime;
            callStateListener.onCallDuration(duration);
            if (sessionHelper != null) {
                sessionHelper.updateDuration(duration);
            }
        }
    }

    public long getCallStartTime() {
        return callStartTime;
    }

    /**
     * A pending one-shot callback from takeSnapshot takes the bitmap and is cleared. Only without
     * one does the session helper receive it.
     */
    public void onSnapshotTaken(Bitmap bitmap) {
        if (snapshotCallback != null) { // 快照回调
            snapshotCallback.onScreenshot(bitmap);
            snapshotCallback = null;
        } else if (sessionHelper != null) {
            sessionHelper.onSnapshot(bitmap);
        }
    }

    /**
     * Video that renders into a surface is not captured by drawing the views, so a valid surface
     * is copied into the bitmap instead (the drawn target stands in if the copy fails), and the
     * bitmap goes to onSnapshotTaken. Returns false where there is no such surface to copy.
     */
    public boolean copySurfaceSnapshot(View child, Bitmap bitmap, View target) {
        // PixelCopy exists only from API 24, and it needs a surface that is still valid.
        if (!(child instanceof SurfaceView) || Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || !((SurfaceView) child).getHolder().getSurface().isValid()) {
            return false;
        }
        PixelCopy.request((SurfaceView) child, bitmap, result -> {
            if (result != PixelCopy.SUCCESS) {
                target.draw(new Canvas(bitmap));
            }
            onSnapshotTaken(bitmap);
        }, new Handler(Looper.getMainLooper()));
        return true;
    }

    /**
     * Stores the callback for onSnapshotTaken and asks the listener to capture. The listener later
     * delivers the bitmap through onSnapshotTaken.
     */
    public void takeSnapshot(ScreenshotCallback listener) {
        AnalyticsEvents.logSimpleEvent("analy_chat_take_snap");
        snapshotCallback = listener;
        if (callStateListener != null) {
            callStateListener.takeSnapshot();
        }
    }

    /**
     * Stops the ring player and its timeout, releases the ringer if it is still ringing, and hides
     * the incoming-call view.
     */
    private void stopRingtones() {
        AgoraAVChatManager.getInstance().playRing(AgoraAVChatRing.STOP);
        SoundPlayer.getInstance().releaseIfRinging();
        IncomingCallView.hide();
    }

    public void resetCall() {
        clearCallState(true);
    }

    /**
     * Ringing and the join check are cancelled before the state becomes INVALID. leaveRtcChannel
     * runs before rtId and callSummary are nulled, because it needs both. targetUid, nickname,
     * peerAvatar, channelId, chargeMode and extraInfo are not reset here.
     */
    public void clearCallState(boolean stopCamera) {
        Log.d("AgoraAVChatManager", "xdf clear agora stop " + stopCamera);
        TaskScheduler.remove(joinCheckRunnable);
        AgoraAVChatManager.this.playRing(AgoraAVChatRing.STOP);
        callState = AgoraAVChatState.INVALID;
        invitePending = false;
        if (sessionHelper != null) {
            sessionHelper.stop();
        }
        if (!TextUtils.isEmpty(rtId)) { // 去掉频道信息
            leaveRtcChannel();
        }
        peerId = null;
        callType = 0;
        roomKey = null;
        price = 0;
        priceText = "";
        income = 0;
        callStartTime = -1;
        myCoin = 0;
        hangupMessage = null;
        rtId = null;
        callSummary = null;
        illegalStatus = 0;
        isFreeCall = false;
        callMode = 0;
        callSessionId = null;
        // Drops only the reference. Taking the overlay off the window is done by
        // removeFloatingView.
        floatingView = null;
        channelJoined = false;
        hangupPending = false;
        dismissHangupDialog();
        speakerphoneEnabled = true;
        localAudioMuted = false;
        if (stopCamera) {
            if (MOKOApplication.getInstance().getCameraManager() != null) {
                MOKOApplication.getInstance().getCameraManager().stopCapture();
            }
        }


        // Leaves the engine unmuted with local audio capture on, so the next call does not inherit
        // this call's mute.
        if (rtcEngine != null) {
            rtcEngine.muteLocalAudioStream(false);
            rtcEngine.enableLocalAudio(true);
        }
        // Removing the handler and nulling the engine mean initRtcEngine must run again before the
        // next joinChannel.
        AgoraContext.getInstance().removeHandler(rtcEventHandler);
        rtcEngine = null;
        callStateListener = null;
        floatWindowAdding = false;

        // Runs last, so a hangup that arrives after this clear takes the stale path in hangupCall.
        resetCallEndState();
    }

    public String getSessionId() {
        return callSessionId;
    }

    public String getHangupMessage() {
        return hangupMessage;
    }

    public void setMyCoin(int myCoin) {
        this.myCoin = myCoin;
    }

    public String getPeerAvatar() {
        return peerAvatar;
    }

    public void setPeerAvatar(String avatar) {
        this.peerAvatar = avatar;
    }

    public String getPriceText() {
        return priceText;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getCallMode() {
        return callMode;
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public void setChargeMode(int chargeMode) {
        this.chargeMode = chargeMode;
    }

    public int getCallType() {
        return callType;
    }

    public int getPrice() {
        return price;
    }

    public int getChargeModeValue() {
        return chargeMode;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getRtId() {
        return rtId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getRoomKey() {
        return roomKey;
    }

    public AgoraAVChatFloatingView getFloatingView() {
        return floatingView;
    }

    /**
     * The flag is forwarded unchanged to the current listener, if any.
     */
    void notifyLocalVideoState(boolean showingText) {
        if (callStateListener != null) {
            callStateListener.onLocalVideoStateChanged(showingText);
        }
    }
}
