/*
 * Runs the full-screen 1:1 call UI for the single call held by AgoraAVChatManager and finishes at
 * once when no call is active. onCreate builds the control, top and bottom views and registers
 * itself as the manager's CallStateListener. It then replays the current state and either rings,
 * joins the channel, or re-attaches video after the floating window. Later the manager drives it
 * through the listener methods, which post view updates to the UI thread. The static flags let
 * other screens see whether a call screen exists and whether a call is still unfinished.
 */
package com.qy.viso.agora.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.chat.moko.R;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.agora.helper.AgoraAVChatRing;
import com.qy.viso.agora.helper.AgoraAVChatState;
import com.qy.viso.agora.helper.CallEndEvent;
import com.qy.viso.agora.view.AudioCallControlView;
import com.qy.viso.agora.view.BaseCallView;
import com.qy.viso.agora.view.CallBottomView;
import com.qy.viso.agora.view.CallTopView;
import com.qy.viso.agora.view.VideoCallControlView;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.view.BeautyPanel;

import app.util.CrashKeys;
import avchat.CallStateListener;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * The 1:1 call screen. It shows the call held by AgoraAVChatManager: the ringing bar
 * (CallBottomView), the peer bar with the timer (CallTopView), the call controls (BaseCallView)
 * and the remote video with the local preview. An outgoing call joins the RTC channel here and
 * rings until the peer joins; an incoming call rings until it is answered from the bottom bar.
 */
public class AgoraChatCallActivity extends BaseActivity implements CallStateListener {
    private static final String TAG = "AgoraChatCallActivity";

    /** True while the call screen exists (previews and overlays stay away from it). */
    public static boolean inCallScreen;
    /** True while a call screen holds an unfinished call. */
    public static boolean callOngoing;

    private BaseCallView callView;
    private CallBottomView bottomView;
    private CallTopView topView;
    private FrameLayout remoteContainer;
    private FrameLayout localContainer;
    private Dialog beautyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgoraAVChatManager manager = AgoraAVChatManager.getInstance();
        // Without this check, relaunching from a stale notification or intent would open an empty
        // call screen, so the activity closes before any view or flag is set up.
        if (!manager.isCallActive()) {
            finish();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_agora_chat_call);
        inCallScreen = true;
        // Both flags go up only after the early-return check, so a screen that closes at once
        // never marks a call as ongoing.
        callOngoing = true;
        CrashKeys.enterState("in_call");
        View root = findViewById(android.R.id.content);
        remoteContainer = findViewById(R.id.call_remote_video);
        localContainer = findViewById(R.id.call_local_preview);
        // The control view is picked once, when the screen is created; the call kind comes from
        // the manager.
        callView = manager.isVideoCall() ? new VideoCallControlView(root) : new AudioCallControlView(root);
        bottomView = new CallBottomView(root);
        topView = new CallTopView(root);
        showPeerName();
        if (TextUtils.isEmpty(manager.getNickname())) {
            // The fallback name is shown first; when the IM nickname arrives, the callback runs
            // showPeerName again to refresh both bars.
            UserInfoHelper.loadNickname(manager.getPeerId(), this::showPeerName);
        }

        // The listener is registered before the engine is set up and the channel joined, so engine
        // callbacks from those steps reach this screen.
        manager.setCallStateListener(this);
        manager.initRtcEngine();
        AgoraAVChatState state = manager.getCallState();
        // Replays the state the manager already holds, so the views match a call that may have
        // moved on before this screen opened.
        onCallStateChanged(state);
        if (state == AgoraAVChatState.OUTGOING_AUDIO_CALLING || state == AgoraAVChatState.OUTGOING_VIDEO_CALLING) {
            manager.playRing(AgoraAVChatRing.OUT_TO);
            manager.joinChannel();
        } else if (state == AgoraAVChatState.INCOMING_AUDIO_CALLING || state == AgoraAVChatState.INCOMING_VIDEO_CALLING) {
            // An incoming invitation that is already pending joins the channel straight away
            // instead of ringing.
            if (manager.isInvitePending()) {
                // Answered on the game lobby's card (CallInvitationSender): it joins, no ringing.
                manager.joinChannel();
            } else {
                manager.playRing(AgoraAVChatRing.RING);
            }
        } else if (manager.isVideoCall()) {
            // Back from the floating window: show the running call's video again.
            setLocalPreview(manager.getPreviewTextureView());
            // The peer id is parsed as the peer's numeric RTC uid. The size and elapsed arguments
            // are not read by this handler, so zeros are passed.
            onFirstRemoteVideoDecoded(Integer.parseInt(manager.getPeerId()), 0, 0, 0);
        }
    }

    /** The peer's name: the one the call was started with, else the IM account's display name. */
    private void showPeerName() {
        AgoraAVChatManager manager = AgoraAVChatManager.getInstance();
        // A non-empty nickname from the call wins; otherwise the IM display name for the peer id
        // is used.
        String name = TextUtils.isEmpty(manager.getNickname())
                ? UserInfoHelper.getUserDisplayName(manager.getPeerId()) : manager.getNickname();
        callView.showUser(name, manager.getPeerAvatar());
        // The timer starts at 0 here; onCallDuration updates it later.
        topView.updateInfo(name, manager.getPeerAvatar(), 0);
    }

    /** Ends the call from this screen (the bottom bar of a simulated call). */
    public void hangUpCall() {
        // The code sent with the hangup depends only on the stored sex value: 2 gives 11, and any
        // other value gives 12.
        int code = UserLoginInfo.getInstance().getSex() == 2 ? 11 : 12;
        AgoraAVChatManager.getInstance().endCall(true, "user_tap_hangup", code, CallEndEvent.LOCAL_USER_HANGUP);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inCallScreen = false;
        // callView is null only when onCreate returned early, so the crash state is left only if
        // it was entered.
        if (callView != null) {
            CrashKeys.exitState("in_call");
        }
        AgoraAVChatManager manager = AgoraAVChatManager.getInstance();
        // The listener is cleared only if it is still this screen, so a newer screen or the
        // floating window that registered since then keeps receiving events.
        if (manager.getCallStateListener() == this) {
            manager.setCallStateListener(null);
        }
        // The call counts as ongoing after this screen closes only if it is still active and has
        // moved into the floating window.
        callOngoing = manager.isCallActive() && manager.hasFloatingView();
        if (beautyDialog != null && beautyDialog.isShowing()) {
            beautyDialog.dismiss();
        }
    }

    @Override
    public void onJoinChannel(boolean success) {
        Log.i(TAG, "joined channel " + AgoraAVChatManager.getInstance().getRtId() + ": " + success);
    }

    @Override
    public void onCallStateChanged(final AgoraAVChatState state) {
        // Callbacks can arrive off the main thread; runOnUiThread runs at once when already on it,
        // as with the direct call from onCreate.
        runOnUiThread(() -> {
            callView.updateForState(state);
            bottomView.updateForState(state);
            topView.updateVisibility(state);
        });
    }

    @Override
    public void onCallDuration(final long duration) {
        runOnUiThread(() -> topView.updateTime(duration));
    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        runOnUiThread(() -> {
            RtcEngine engine = AgoraAVChatManager.getInstance().getRtcEngine();
            // With no engine there is nothing to bind a renderer to, so the event is dropped.
            if (engine == null) {
                return;
            }
            // Clearing first keeps repeated first-frame events, such as the replay after the
            // floating window, from stacking renderer surfaces.
            remoteContainer.removeAllViews();
            SurfaceView view = RtcEngine.CreateRendererView(this);
            remoteContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            engine.setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        });
    }

    @Override
    public void onFirstRemoteAudioFrame(int uid, int elapsed) {
        Log.i(TAG, "first audio from " + uid + " after " + elapsed + " ms");
    }

    @Override
    public void onUserMuteVideo(final int uid, final boolean muted) {
        // INVISIBLE keeps the container's layout space while the peer's video is muted.
        runOnUiThread(() -> remoteContainer.setVisibility(muted ? View.INVISIBLE : View.VISIBLE));
    }

    @Override
    public void onLocalVideoStateChanged(final boolean showingText) {
        runOnUiThread(() -> localContainer.setVisibility(showingText ? View.INVISIBLE : View.VISIBLE));
    }

    @Override
    public void setLocalPreview(TextureView preview) {
        if (preview == null) {
            return;
        }
        // A View can have only one parent, and addView throws if it still has one. The preview is
        // detached from wherever it was shown before, for example the previous screen.
        if (preview.getParent() instanceof ViewGroup) {
            ((ViewGroup) preview.getParent()).removeView(preview);
        }
        localContainer.removeAllViews();
        localContainer.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void showBeautyDialog(BeautyPanel.OnBeautyChangeListener listener) {
        beautyDialog = new Dialog(this);
        beautyDialog.setContentView(new BeautyPanel(this, listener));
        beautyDialog.show();
    }

    @Override
    public void showGiftDialog() {
        // The gift panel belongs to the chat screen (IM); the call screen only logs the request.
        Log.i(TAG, "gift panel asked for peer " + AgoraAVChatManager.getInstance().getPeerId());
    }

    @Override
    public void takeSnapshot() {
        // Before layout the remote container has zero width, so the whole window is captured
        // instead.
        View target = remoteContainer.getWidth() > 0 ? remoteContainer : getWindow().getDecorView();
        if (target.getWidth() <= 0 || target.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
        // The renderer surface is passed only when capturing the remote container; for the window,
        // the manager gets null.
        View child = target == remoteContainer ? remoteContainer.getChildAt(0) : null;
        // When the manager handles the copy itself it returns true, and this method stops;
        // otherwise the view tree is drawn into the bitmap and handed over.
        if (AgoraAVChatManager.getInstance().copySurfaceSnapshot(child, bitmap, target)) {
            return;
        }
        target.draw(new Canvas(bitmap));
        AgoraAVChatManager.getInstance().onSnapshotTaken(bitmap);
    }

    @Override
    public void onHangup() {
        // The flag is cleared before finishing, and finish is posted to the UI thread because
        // hangup can be reported from any thread.
        callOngoing = false;
        runOnUiThread(this::finish);
    }

    @Override
    public void release() {
        // The floating window takes the call over; this screen closes.
        remoteContainer.removeAllViews();
        localContainer.removeAllViews();
        finish();
    }
}
