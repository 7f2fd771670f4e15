/*
 * Shows an incoming-call banner over the full-screen game list and turns the user's choice into
 * call-manager actions. showIncomingCall inflates the layout, fills in the caller, binds the two
 * buttons, attaches the view to the parent's top-right corner, starts the ringtone and starts a
 * ten-second timeout. Accept or reject goes through answerCall, which sets up the call in
 * AgoraAVChatManager and then either hangs up or checks permissions. When permissions are granted,
 * receiveCall asks the server through RechargeHelper; its result either leaves the game and sends
 * the invitation or abandons the call. dismiss stops the timer and sound, detaches the view and
 * notifies the remove listener; rtId lets callers match the banner to a call.
 */
package com.qy.viso.game.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chat.moko.R;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.agora.helper.AgoraAVChatState;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.agora.helper.CallEndEvent;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.ImCheckResponse;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.common.utils.SoundPlayer;
import com.qy.viso.game.activity.FullScreenGameListActivity;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import app.analytics.AnalyticsEvents;
import app.chat.JumpRouter;
import app.util.AppUtils;

import call.CallInvitationSender;

public class GameIncomingCallView extends FrameLayout {

    /**
     * Called from dismiss after the view is detached; the field is cleared first, so each
     * registration fires at most once.
     */
    public interface OnRemoveListener {
        void onRemove(GameIncomingCallView view);
    }

    /**
     * Host activity used for permission checks, dialogs, and leaving the game once the server
     * accepts the answer.
     */
    private final FullScreenGameListActivity activity;
    private CountDownTimer countDownTimer;
    private RechargeHelper rechargeHelper;
    private DefaultDialog dialog;
    /**
     * Call id of the shown invitation, compared by isCallOf.
     */
    private String rtId;
    private OnRemoveListener removeListener;

    public GameIncomingCallView(FullScreenGameListActivity context) {
        super(context);
        this.activity = context;
    }

    public void showIncomingCall(ViewGroup parent, final String account, String avatar, final int callTypeInt, final int chargeMode, final ImCheckResponse.ImCheck check, final boolean isFree, final String extra, String rtId) {
        // Returns without changes when parent or check is null or the parent already contains a
        // banner (found by layout id), so a second invitation never stacks over the first.
        if (parent == null || check == null || parent.findViewById(R.id.game_incoming_call_layout) != null) {
            return;
        }
        this.rtId = rtId;
        // A non-empty rtId replaces the id on check, so endCall and receiveCall use the same id
        // that isCallOf matches.
        if (!TextUtils.isEmpty(rtId)) {
            check.setRt_id(rtId);
        }
        // Clears any earlier inflation so reusing this instance does not stack two layouts.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.view_game_incoming_call, this, true);
        showCallerInfo(account, avatar, callTypeInt, check);
        bindActions(account, callTypeInt, chargeMode, check, isFree, extra);
        ViewGroup.MarginLayoutParams params;
        // The parent's type decides which params class to build; both pin the 280dp-wide banner to
        // the top-right, with the margins set below.
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ScreenUtil.dip2px(280), ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params = relativeParams;
        } else {
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ScreenUtil.dip2px(280), ViewGroup.LayoutParams.WRAP_CONTENT);
            frameParams.gravity = Gravity.TOP | Gravity.RIGHT;
            params = frameParams;
        }
        params.topMargin = ScreenUtil.dip2px(16);
        params.rightMargin = ScreenUtil.dip2px(12);
        parent.addView(this, params);
        // Draws the banner above game content already in the parent.
        bringToFront();
        SoundPlayer.getInstance().setRingerType(SoundPlayer.RingerTypeEnum.VIDEO_PA_RING);
        startTimeout();
    }

    public boolean isShowing() {
        // True only while attached and while the inflated layout exists; dismiss clears both.
        return getParent() != null && findViewById(R.id.game_incoming_call_layout) != null;
    }

    public boolean isCallOf(String rtId) {
        // An empty stored id matches nothing, including an empty argument.
        return !TextUtils.isEmpty(this.rtId) && this.rtId.equals(rtId);
    }

    /**
     * Reached from both buttons and from the timeout; the timer is nulled after cancel and removal
     * runs only while attached, so a second call does little beyond releasing sound and clearing
     * children.
     */
    public void dismiss() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        SoundPlayer.getInstance().release();
        removeAllViews();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        // The listener is read and cleared before it runs, so a dismiss triggered inside the
        // callback cannot notify it again.
        OnRemoveListener listener = removeListener;
        removeListener = null;
        if (listener != null) {
            listener.onRemove(this);
        }
    }

    public void setOnRemoveListener(OnRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    private void showCallerInfo(String account, String avatar, int callTypeInt, ImCheckResponse.ImCheck check) {
        ImageView avatarView = findViewById(R.id.game_incoming_avatar);
        TextView nameView = findViewById(R.id.game_incoming_name);
        TextView typeView = findViewById(R.id.game_incoming_type);
        TextView priceView = findViewById(R.id.game_incoming_price);
        AppUtils.loadImage(getContext().getApplicationContext(), avatar, R.drawable.default_circle_bg, avatarView);
        String displayName = UserInfoHelper.getUserDisplayName(account);
        // Falls back to the raw account when no display name is known.
        nameView.setText(TextUtils.isEmpty(displayName) ? account : displayName);
        // 1: audio call
        typeView.setText(callTypeInt == 1 ? R.string.input_panel_audio_call : R.string.input_panel_video_call);
        String price = check.getPrice_txt();
        // The price row is hidden for an empty price text and shown otherwise.
        if (TextUtils.isEmpty(price)) {
            priceView.setVisibility(GONE);
        } else {
            priceView.setVisibility(VISIBLE);
            priceView.setText(price);
        }
    }

    private void bindActions(final String account, final int callTypeInt, final int chargeMode, final ImCheckResponse.ImCheck check, final boolean isFree, final String extra) {
        TextView rejectButton = findViewById(R.id.game_incoming_reject);
        TextView acceptButton = findViewById(R.id.game_incoming_accept);
        // Each button answers first and then dismisses, which stops the ring and the timeout.
        rejectButton.setOnClickListener(v -> {
            answerCall(false, callTypeInt, account, check, chargeMode, extra, isFree);
            dismiss();
        });
        acceptButton.setOnClickListener(v -> {
            answerCall(true, callTypeInt, account, check, chargeMode, extra, isFree);
            dismiss();
        });
    }

    private void answerCall(boolean accept, final int callTypeInt, String account, ImCheckResponse.ImCheck check, int chargeMode, String extra, boolean isFree) {
        SoundPlayer.getInstance().release();
        // Accept and reject both register the call with the manager and set its incoming state
        // first; callTypeInt 2 picks video, and every other value picks audio.
        AgoraAVChatManager.getInstance().setupCall(account, callTypeInt, chargeMode, check, extra, isFree);
        // 2: video call
        if (callTypeInt == 2) {
            AgoraAVChatManager.getInstance().setCallState(AgoraAVChatState.INCOMING_VIDEO_CALLING);
        } else {
            AgoraAVChatManager.getInstance().setCallState(AgoraAVChatState.INCOMING_AUDIO_CALLING);
        }
        if (accept) {
            // Video needs camera and microphone, audio only the microphone, so hasCamera is true
            // for any non-video call; e.g. an audio call with the mic granted gives true and true
            // and proceeds.
            boolean isVideo = callTypeInt == 2;
            boolean hasAudio = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            boolean hasCamera = !isVideo || ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            if (hasAudio && hasCamera) {
                checkPermissionAndReceive(callTypeInt, account, check, extra);
            } else {
                // Permissions missing: hang up, then ask for them
                AgoraAVChatManager.getInstance().hangupUnknown(true,  UserLoginInfo.getInstance().getSex() == 1?" 男拒绝接听" :"女拒绝接听", UserLoginInfo.getInstance().getSex() == 1?22:21);
                // The request runs after the hang-up, so granting here does not resume this call;
                // only a denial opens the settings dialog.
                new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        AndPermission.defaultSettingDialog(activity).show();
                    }
                }).checkPermission(activity, 200,
                        isVideo ? new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO} : new String[]{Manifest.permission.RECORD_AUDIO});
            }
        } else {
            // Reject uses the same hang-up as the missing-permission path.
            AgoraAVChatManager.getInstance().hangupUnknown(true,  UserLoginInfo.getInstance().getSex() == 1?" 男拒绝接听" :"女拒绝接听", UserLoginInfo.getInstance().getSex() == 1?22:21);
        }
    }

    private void checkPermissionAndReceive(int callTypeInt, final String account, final ImCheckResponse.ImCheck check, final String extra) {
        // Requests permissions through the helper for each type: a grant calls receiveCall with
        // the matching type, and a denial abandons the call with code 252 and opens settings.
        // Types other than 1 and 2 fall through with no action.
        if (callTypeInt == 2) {
            new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    receiveCall(AgoraAVChatType.VIDEO, account, check, extra);
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    endCall(check, "没有权限，挂断", 252, CallEndEvent.PERMISSION_DENIED);
                    AndPermission.defaultSettingDialog(activity).show();
                }
            }).checkPermission(activity, 200, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        } else if (callTypeInt == 1) {
            new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    receiveCall(AgoraAVChatType.AUDIO, account, check, extra);
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    endCall(check, "没有权限，挂断", 252, CallEndEvent.PERMISSION_DENIED);
                    AndPermission.defaultSettingDialog(activity).show();
                }
            }).checkPermission(activity, 200, Manifest.permission.RECORD_AUDIO);
        }
    }

    private void receiveCall(AgoraAVChatType type, final String account, final ImCheckResponse.ImCheck check, final String extra) {
        // Without a network the call is abandoned with code 29 before any server request is made.
        if (!NetworkUtil.isNetAvailable(activity)) {
            AppUtils.showToast(R.string.fail_to_net);
            endCall(check, "无网络 无法接听", 29, CallEndEvent.NETWORK_DISCONNECTED);
            return;
        }
        // The helper is created lazily and reused; its listener is replaced on every call, so only
        // the latest answer's callback receives results.
        if (rechargeHelper == null) {
            rechargeHelper = new RechargeHelper();
        }
        rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
            @Override
            public void result(HttpBaseResponse response) {
                // A null response counts as an interface failure: it is logged, toasted and
                // abandoned with code 29.
                if (response == null) {
                    AnalyticsEvents.logLabelEvent("analy_chart_hungup_type", "net_error");
                    AppUtils.showToast(R.string.fail_to_net);
                    endCall(check, "接口异常挂断", 29, CallEndEvent.RTC_ERROR);
                    return;
                }
                // Result 1 means the answer is accepted: the game is exited before the invitation
                // is sent with check's rt_id. Result -5 opens the pay dialog, -10008 shows the
                // server message in a pay-or-cancel dialog, and any other result is toasted; every
                // non-1 result abandons the call.
                if (response.getResult() == 1) {
                    activity.exitGameIfShowing();
                    CallInvitationSender.send(account, type.getValue(), CallInvitationSender.MODE_INCOMING, check, true, extra, check.getRt_id());
                } else if (response.getResult() == -5) {
                    AnalyticsEvents.logLabelEvent("analy_chart_hungup_type", "coin_less_-5");
                    endCall(check, "余额不足 无法接听", 24, CallEndEvent.INSUFFICIENT_BALANCE);
                    JumpRouter.showPayDialog("call_answer_lowbal");
                } else if (response.getResult() == -10008) {
                    endCall(check, "其他", 25, CallEndEvent.UNKNOWN);
                    showLowBalanceDialog(response.getMsg());
                } else {
                    AnalyticsEvents.logLabelEvent("analy_chart_hungup_type", "coin_less_other");
                    endCall(check, "其他", 25, CallEndEvent.UNKNOWN);
                    AppUtils.showToast(response.getMsg());
                }
            }
        });
        // The request is sent only after the listener is set, so its result reaches the handler
        // above.
        rechargeHelper.receiveAVChat(account, type, extra, check.getRt_id());
    }

    private void showLowBalanceDialog(String message) {
        // The dialog is built once and reused; its message and buttons are rebound on each show.
        if (dialog == null) {
            dialog = new DefaultDialog(activity);
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setMessage(message);
        dialog.setPositiveButton(AppUtils.getString(R.string.pay), v1 -> {
            dialog.dismiss();
            JumpRouter.showPayDialog("call_answer_lowbal");
        });
        dialog.setNegativeButton(AppUtils.getString(R.string.cancel), v12 -> dialog.dismiss());
        dialog.show();
    }

    private void endCall(ImCheckResponse.ImCheck check, String reason, int code, CallEndEvent hangupEvent) {
        // A null check gives a null call id to the manager.
        String callId = check == null ? null : check.getRt_id();
        AgoraAVChatManager.getInstance().abandonAcceptedInvite(callId, reason, code, hangupEvent);
    }

    private void startTimeout() {
        // Cancels a running timer so an earlier countdown cannot dismiss a newly shown banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Ten seconds with one-second ticks that do nothing; onFinish only dismisses the banner
        // and does not go through answerCall.
        countDownTimer = new CountDownTimer(10 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        countDownTimer.start();
    }
}
