/*
 * Shows an in-app invitation for a social mission over the game lobby, loaded from the server by
 * mission id, either as a full top banner or as a small countdown pill. showIfPossible requests
 * the mission, then show attaches a new instance to the activity's content frame. bind inflates
 * the layout, places both views below the status bar and starts a countdown whose end dismisses
 * the view. A static weak reference tracks the attached banner, so no new one is shown while it
 * stays attached. Accept or decline posts the answer; an accepted audio or video mission then asks
 * for media permissions, runs a balance check and sends a call invitation.
 */
package com.qy.viso.exposure;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.viso.MOKOApplication;
import com.qy.viso.agora.activity.AgoraChatCallActivity;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.agora.summary.AgoraSummaryManager;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.http.ImCheckResponse;
import com.qy.viso.common.bean.http.MissionGetResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.game.activity.FullScreenGameListActivity;
import com.yanzhenjie.permission.AndPermission;

import io.agora.vlive.AgoraContext;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;

import app.dialog3.LobbyTipsFilter;

import app.chat.JumpRouter;

import fa.DialogFactory;

import ui.LoadingDialog;

import call.CallInvitationSender;

import call.CallManager;

public class LobbyInviteBanner extends FrameLayout {

    /**
     * Milliseconds the full banner stays before hideRunnable collapses it to the pill; also the
     * length of the linear drain of the progress bar.
     */
    private static final long SHOW_DURATION = 8000;
    /**
     * If a banner was fully shown less than this many milliseconds ago, per lastShowTime, a new
     * invite starts as a pill instead.
     */
    private static final long LAST_SHOW_DURATION = 60 * 1000;

    private final FullScreenGameListActivity activity;
    /**
     * Auto-hide is collapsing to the pill; showBanner posts it, and showPill, showBanner, dismiss
     * and onDetachedFromWindow each remove any pending post.
     */
    private final Runnable hideRunnable = this::showPill;
    private View bannerView;
    private View pillView;
    private TextView pillText;
    private CircleProgressView progressRing;
    /**
     * Elapsed-realtime instant when the invite expires; updateCountdown derives the remaining time
     * from it rather than from the timer's tick argument.
     */
    private long deadlineMillis;
    /**
     * Full invite lifetime in milliseconds, used as the denominator of the ring's fraction.
     */
    private long timeoutMillis;
    private CountDownTimer countDownTimer;
    private ObjectAnimator progressAnimator;
    private RechargeHelper rechargeHelper;
    private DefaultDialog rechargeDialog;
    private MissionGetResponse.MissionUserInfo missionInfo;
    private int missionId;
    /**
     * Read by accept and decline; when true they dismiss without posting a response.
     */
    private boolean actionTaken;
    /**
     * Held weakly so the static field alone does not keep the view, and through it the activity,
     * reachable.
     */
    private static WeakReference currentBanner;
    /**
     * Static, so the 60-second rule spans dismissals and new banners.
     */
    private static long lastShowTime;

    private LobbyInviteBanner(FullScreenGameListActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Returns false only when the activity is not the game lobby. It returns true otherwise, even
     * when nothing will show because a call is active, a banner is attached or the request fails.
     * The cast below throws unless lobby activities are FullScreenGameListActivity instances.
     */
    public static boolean showIfPossible(Activity activity, int missionId) {
        if (!LobbyTipsFilter.isInGameLobby(activity)) {
            return false;
        }
        FullScreenGameListActivity gameActivity = (FullScreenGameListActivity) activity;
        if (AgoraAVChatManager.getInstance().isCallActive() || getActiveBanner() != null) return true;
        AgoraSummaryManager.getInstance().reset();
        HashMap params = AppUtils.createParams();
        params.put("id", String.valueOf(missionId));
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/mission/get"),
                new RequestParams(params), new BaseJsonHandler(MissionGetResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Only result code 1 counts as success; any other response is dropped silently.
                if (response.getResult() != 1) return;
                MissionGetResponse res = (MissionGetResponse) response;
                // The reply is asynchronous, so the activity is checked again before views are
                // added to it.
                if (res.getData() == null || gameActivity.isFinishing() || gameActivity.isDestroyed()) {
                    return;
                }
                // Checked again because another request may have attached a banner while this one
                // was in flight.
                if (getActiveBanner() != null) return;
                show(gameActivity, res.getData(), missionId, false);
            }
        });
        return true;
    }

    /**
     * Only the banner for this mission is closed, so an older id cannot remove a newer invite.
     */
    public static void dismissById(int missionId) {
        LobbyInviteBanner current = getActiveBanner();
        if (current != null && current.missionId == missionId) current.dismiss();
    }

    private static LobbyInviteBanner getActiveBanner() {
        LobbyInviteBanner current = currentBanner == null ? null
                : (LobbyInviteBanner) currentBanner.get();
        // A banner that has left its parent counts as absent even while the reference still holds
        // it.
        return (current != null && current.getParent() != null) ? current : null;
    }

    /**
     * Returns null and shows nothing when the decor view has no content frame. Example: if
     * lastShowTime was 20 s ago (20000 < 60000), the invite starts as a pill even with pillOnly
     * false.
     */
    private static LobbyInviteBanner show(FullScreenGameListActivity activity,
                                          MissionGetResponse.MissionUserInfo info,
                                          int missionId, boolean pillOnly) {
        FrameLayout content = ((ViewGroup) activity.getWindow().getDecorView())
                .findViewById(android.R.id.content);
        if (content == null) return null;
        LobbyInviteBanner banner = new LobbyInviteBanner(activity);
        // Replaces any earlier reference; getActiveBanner sees this instance once bind adds it to
        // content.
        currentBanner = new WeakReference<>(banner);
        banner.bind(content, info, missionId);
        boolean shownRecently = SystemClock.elapsedRealtime() - lastShowTime < LAST_SHOW_DURATION;
        if (pillOnly || activity.isGameShowing() || shownRecently) {
            banner.showPill();
        } else {
            banner.showBanner();
        }
        AppUtils.setOverlayTimeout(activity, 60L);
        Log.i("LobbyInviteBanner", "show missionId=" + missionId
                + " pill=" + (pillOnly || activity.isGameShowing() || shownRecently));
        return banner;
    }

    /**
     * Must run before showPill or showBanner, which use the views found here. It attaches this
     * view to content and starts the countdown itself.
     */
    private void bind(FrameLayout content, MissionGetResponse.MissionUserInfo info, int missionId) {
        this.missionInfo = info;
        this.missionId = missionId;
        LayoutInflater.from(getContext()).inflate(R.layout.view_lobby_invite, this, true);

        bannerView = findViewById(R.id.lobby_invite_banner);
        pillView = findViewById(R.id.lobby_invite_pill);
        pillText = findViewById(R.id.lobby_invite_pill_text);
        ImageView avatar = findViewById(R.id.lobby_invite_avatar);
        ImageView pillAvatar = findViewById(R.id.lobby_invite_pill_avatar);
        AppUtils.loadImage(getContext().getApplicationContext(), info.getTalnevia(),
                R.drawable.default_circle_bg, avatar);
        AppUtils.loadImage(getContext().getApplicationContext(), info.getTalnevia(),
                R.drawable.default_circle_bg, pillAvatar);

        // Type 3 picks the audio icons; every other type, 4 included, gets the video icons.
        boolean audio = info.getType() == 3;
        ((ImageView) findViewById(R.id.lobby_invite_badge))
                .setImageResource(audio ? R.drawable.ic_lobby_invite_audio
                        : R.drawable.ic_lobby_invite_video);
        ((ImageView) findViewById(R.id.lobby_invite_accept))
                .setImageResource(audio ? R.drawable.ic_lobby_invite_audio
                        : R.drawable.ic_lobby_invite_video);
        TextView title = findViewById(R.id.lobby_invite_title);
        TextView sub = findViewById(R.id.lobby_invite_sub);
        // TextUtils.isEmpty also covers null, so a missing content falls back to the default
        // invite string.
        title.setText(TextUtils.isEmpty(info.getContent())
                ? getContext().getString(R.string.invite_you_video_chat) : info.getContent());
        if (TextUtils.isEmpty(info.getPrice_content())) {
            sub.setVisibility(GONE);
        } else {
            sub.setText(info.getPrice_content());
        }

        // Added at index 0 so the ring sits beneath the holder's other children.
        progressRing = new CircleProgressView(getContext());
        FrameLayout ringHolder = findViewById(R.id.lobby_invite_ring_holder);
        ringHolder.addView(progressRing, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Stays 0 when the content is not attached yet or reports no insets; the banner then sits
        // 6 dp from the top.
        int statusBarTop = 0;
        WindowInsetsCompat rootInset = ViewCompat.getRootWindowInsets(content);
        if (rootInset != null) {
            statusBarTop = rootInset.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        }
        FrameLayout.LayoutParams bannerParams = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
        bannerParams.topMargin = statusBarTop + ScreenUtil.dip2px(6);
        bannerView.setLayoutParams(bannerParams);
        FrameLayout.LayoutParams pillParams = (FrameLayout.LayoutParams) pillView.getLayoutParams();
        // Before the first layout the content height is 0, so the display height is used. Example:
        // height 2000 px, status bar 80 px, dip2px(96) of 288 px gives max(368, 760) = 760 px.
        int contentHeight = content.getHeight() > 0
                ? content.getHeight() : getResources().getDisplayMetrics().heightPixels;
        pillParams.topMargin =
                Math.max(statusBarTop + ScreenUtil.dip2px(96),
                        (int) (contentHeight * 0.38f));
        pillView.setLayoutParams(pillParams);

        findViewById(R.id.lobby_invite_accept).setOnClickListener(v -> accept());
        findViewById(R.id.lobby_invite_decline).setOnClickListener(v -> decline());
        pillView.setOnClickListener(v -> showBanner());

        // Full width at the top of the content frame; bringToFront keeps it above siblings already
        // added.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        content.addView(this, lp);
        bringToFront();

        // The server timeout is in seconds, with 30 used when it is zero or negative; for example
        // 45 gives 45000 ms. The timer ticks every 500 ms.
        timeoutMillis = (info.getTimeout() > 0 ? info.getTimeout() : 30) * 1000L;
        deadlineMillis = SystemClock.elapsedRealtime() + timeoutMillis;
        countDownTimer = new CountDownTimer(timeoutMillis, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdown();
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        // One timer covers both banner and pill modes, and its end removes the whole view. The
        // direct call fills the pill text and ring without waiting for a tick.
        countDownTimer.start();
        updateCountdown();
    }

    private void updateCountdown() {
        // Clamped at 0 once the deadline passes. Seconds round up, so 12300 ms shows 13; with a 30
        // s timeout the ring fraction is 12300 / 30000 = 0.41.
        long remaining = Math.max(0, deadlineMillis - SystemClock.elapsedRealtime());
        if (pillText != null) {
            pillText.setText(getContext().getString(R.string.lobby_invite_pill,
                    (int) Math.ceil(remaining / 1000.0)));
        }
        if (progressRing != null && timeoutMillis > 0) {
            progressRing.setProgress((float) remaining / timeoutMillis);
        }
    }

    /**
     * Also run by hideRunnable. It stops the bar drain but leaves the countdown running.
     */
    void showPill() {
        removeCallbacks(hideRunnable);
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        bannerView.setVisibility(GONE);
        pillView.setVisibility(VISIBLE);
        updateCountdown();
    }

    /**
     * Runs from show or a tap on the pill. Each call restarts the 8-second drain and auto-hide,
     * records lastShowTime and slides the banner in from 100 dp above.
     */
    void showBanner() {
        removeCallbacks(hideRunnable);
        pillView.setVisibility(GONE);
        bannerView.setVisibility(VISIBLE);
        lastShowTime = SystemClock.elapsedRealtime();
        // Linear drain of the auto-hide gauge across SHOW_DURATION.
        View progress = findViewById(R.id.lobby_invite_progress);
        // A pivot at the left edge makes scaleX shrink the bar toward its left side.
        progress.setPivotX(0);
        if (progressAnimator != null) progressAnimator.cancel();
        progressAnimator = ObjectAnimator.ofFloat(progress, "scaleX", 1f, 0f);
        progressAnimator.setDuration(SHOW_DURATION);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();
        bannerView.setTranslationY(-ScreenUtil.dip2px(100));
        bannerView.animate().translationY(0).setDuration(250).start();
        // Earlier posts were removed above, so repeated taps collapse once, SHOW_DURATION after
        // the latest tap.
        postDelayed(hideRunnable, SHOW_DURATION);
    }

    private void accept() {
        MissionGetResponse.MissionUserInfo pending = missionInfo;
        int pendingMissionId = missionId;
        boolean ignore = actionTaken;
        // The banner is removed first whatever happens next; the response uses the values captured
        // above.
        dismiss();
        if (ignore) {
            AppUtils.showToast("debug: accept");
            return;
        }
        // Any running game is left before the accept is posted.
        if (activity.isGameShowing()) {
            activity.exitGameIfShowing();
        }
        sendResponse(true, pending, pendingMissionId, 0);
    }

    private void decline() {
        MissionGetResponse.MissionUserInfo pending = missionInfo;
        int pendingMissionId = missionId;
        boolean ignore = actionTaken;
        dismiss();
        if (ignore) {
            return;
        }
        // A decline posts the deny call with self set to 1.
        sendResponse(false, pending, pendingMissionId, 1);
    }

    /**
     * Apply posts to the apply path with no self flag; deny posts to the deny path with it. A
     * network failure shows a toast, a result other than 1 shows the server message, and a
     * successful apply goes on to the permission step. These callbacks run after dismiss, so they
     * use the activity and fields, not the view tree.
     */
    private void sendResponse(boolean apply, MissionGetResponse.MissionUserInfo info, int missionId, int selfInitiated) {
        HashMap params = AppUtils.createParams();
        params.put("id", String.valueOf(missionId));
        String url;
        if (apply) {
            url = ApiDomains.buildApiUrl("/social/mission/apply");
        } else {
            url = ApiDomains.buildApiUrl("/social/mission/deny");
            params.put("self", String.valueOf(selfInitiated));
        }
        ApiClient.postWithBuvid(url, new RequestParams(params), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    if (apply) requestMediaPermission(info);
                } else {
                    AppUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Type 4 asks for camera and microphone and starts a video call, and type 3 asks for the
     * microphone and starts an audio call; any other type does nothing. A denial opens the
     * library's settings dialog.
     */
    private void requestMediaPermission(MissionGetResponse.MissionUserInfo info) {
        if (info == null || activity.isFinishing()) {
            return;
        }
        Context context = activity;
        if (info.getType() == 4) {
            new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List grantedList) {
                    startCall(AgoraAVChatType.VIDEO, info);
                }

                @Override
                public void onFailed(int requestCode, List deniedList) {
                    AndPermission.defaultSettingDialog(context).show();
                }
            }).checkPermission(context, 200, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        } else if (info.getType() == 3) {
            new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List grantedList) {
                    startCall(AgoraAVChatType.AUDIO, info);
                }

                @Override
                public void onFailed(int requestCode, List deniedList) {
                    AndPermission.defaultSettingDialog(context).show();
                }
            }).checkPermission(context, 200, Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * Needs a network connection and then lets RechargeHelper run the chat check behind a loading
     * dialog. The result listener handles the outcome: 1 with data sends the call invitation, -5
     * opens the coin dialog, -10008 shows a recharge prompt, null and other codes show toasts.
     */
    private void startCall(AgoraAVChatType chatType, MissionGetResponse.MissionUserInfo info) {
        Context context = getContext();
        if (!NetworkUtil.isNetAvailable(context)) {
            AppUtils.showToast(R.string.fail_to_net);
            return;
        }
        if (rechargeHelper == null) {
            rechargeHelper = new RechargeHelper();
        }
        // The listener is set again on each call, replacing the previous one on the shared helper.
        rechargeHelper.setRechargeResultListener(result -> {
            if (result == null) {
                AppUtils.showToast(R.string.fail_to_net);
                return;
            }
            if (result.getResult() == 1) {
                ImCheckResponse resp = (ImCheckResponse) result;
                if (resp.getData() != null) {
                    CallManager.getInstance().setBusy(true);
                    // If another call screen is marked ongoing, its camera capture and channel are
                    // stopped before the new invitation is sent.
                    if (AgoraChatCallActivity.callOngoing) {
                        MOKOApplication.getInstance().getCameraManager().stopCapture();
                        AgoraContext.getInstance().rtcEngine().leaveChannel();
                    }
                    CallInvitationSender.send(String.valueOf(info.getUid()), chatType.getValue(),
                            1, resp.getData(), "yueliao");
                }
            } else if (result.getResult() == -5) {
                JumpRouter.showInsufficientCoinDialog();
            } else if (result.getResult() == -10008) {
                // The dialog is created once and reused; its message and buttons are set again
                // each time.
                if (rechargeDialog == null) {
                    rechargeDialog = new DefaultDialog(context);
                    rechargeDialog.setCanceledOnTouchOutside(true);
                }
                rechargeDialog.setMessage(result.getMsg());
                rechargeDialog.setPositiveButton(context.getString(R.string.go_recharge),
                        v -> {
                            rechargeDialog.dismiss();
                            JumpRouter.showInsufficientCoinDialog();
                        });
                rechargeDialog.setNegativeButton(context.getString(R.string.cancel),
                        v -> rechargeDialog.dismiss());
                rechargeDialog.show();
            } else {
                AppUtils.showToast(result.getMsg());
            }
        });
        LoadingDialog loadingDialog = DialogFactory.createLoadingDialog(
                context, AppUtils.getString(R.string.loading1), false);
        rechargeHelper.avChatCheck(context, loadingDialog, String.valueOf(info.getUid()),
                chatType, null, "yueliao");
    }

    /**
     * Runs on any removal, including activity teardown, so the auto-hide post and the timer stop
     * even without dismiss. The static reference is cleared only if it still points here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(hideRunnable);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (currentBanner != null && currentBanner.get() == this) {
            currentBanner = null;
        }
    }

    /**
     * Called by the timer's end, accept, decline and dismissById. It can run more than once, since
     * each step first checks for null or a parent.
     */
    public void dismiss() {
        removeCallbacks(hideRunnable);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        if (currentBanner != null && currentBanner.get() == this) {
            currentBanner = null;
        }
    }

    /**
     * A ring drawn as a full track plus a clockwise arc from the top whose sweep follows progress.
     */
    private static final class CircleProgressView extends View {
        private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bounds = new RectF();
        private float progress = 1f;

        CircleProgressView(Context context) {
            super(context);
            float width = ScreenUtil.dip2px(3);
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setStrokeWidth(width);
            trackPaint.setColor(0xFF3A3450);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(width);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            progressPaint.setColor(0xFF22C55E);
        }

        void setProgress(float value) {
            // Clamps to the range 0 to 1: 1.2 becomes 1 and -0.1 becomes 0.
            progress = Math.max(0, Math.min(1f, value));
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Inset by half the stroke plus 1 px so the stroke is not clipped at the edges; a 9 px
            // stroke gives 5.5 px.
            float inset = trackPaint.getStrokeWidth() / 2 + 1;
            bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
            canvas.drawOval(bounds, trackPaint);
            // -90 degrees is the top; progress 0.5 sweeps 180 degrees, down to the bottom.
            canvas.drawArc(bounds, -90, 360 * progress, false, progressPaint);
        }
    }
}
