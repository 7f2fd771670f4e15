/*
 * Holds the layout and behaviour shared by the call screen's audio and video control panels. The
 * constructor captures the context, lets the subclass bind its views through bindViews, then shows
 * the audio layout and wires the shrink, gift and hangup buttons to onClick. If bindViews leaves
 * any of those fields null, this constructor throws NullPointerException. updateForState switches
 * between the waiting panel and the chatting panel by call state and calls refreshControls when
 * chatting starts. onClick matches both the audio and the video id of each shared button, so one
 * handler serves either layout.
 */
package com.qy.viso.agora.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chat.moko.R;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.viso.agora.helper.AVChatFromType;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.agora.helper.AgoraAVChatState;
import com.qy.viso.agora.helper.CallEndEvent;
import com.qy.viso.common.bean.UserLoginInfo;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import app.util.AppUtils;
import core.AppContext;
import call.CallInvitationSender;
import app.analytics.AnalyticsEvents;

public abstract class BaseCallView implements View.OnClickListener {

    ViewGroup audioLayout;

    ViewGroup audioWaitLayout;
    TextView waitNicknameText;
    ImageView waitAvatar;
    TextView waitTipText;

    ViewGroup chattingLayout;
    protected Context context;



    View smallerButton; // 缩小按钮
    View sendGiftButton; // 送礼物按钮
    View hangupButton; // 挂断

    public BaseCallView(View rootView) {
        context = rootView.getContext();
        bindViews(rootView);
        audioLayout.setVisibility(View.VISIBLE);

        smallerButton.setOnClickListener(this);
        sendGiftButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
    }

    /**
     * Runs from the constructor before any subclass constructor body or field initializer, so
     * implementations should only assign fields. They must set audioLayout, the three shared
     * buttons, and the panels and texts that updateForState and showUser use.
     */
    protected abstract void bindViews(View rootview);

    public void showUser(String nickname, String avatar) {
        waitNicknameText.setText(nickname);
        // Loads through the application context, so the image request is not tied to this screen's
        // lifecycle. The same drawable is shown while loading and on error, and corners are
        // rounded at 25 px.
        Glide.with(AppContext.getContext()).load(avatar)
                .apply(new RequestOptions().error(R.drawable.room_loading)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.room_loading).transform(new RoundedCorners(25)))
                .into(waitAvatar);
    }


    /**
     * 根据状态刷新UI
     */
    public void updateForState(AgoraAVChatState state) {
        if (state == AgoraAVChatState.OUTGOING_AUDIO_CALLING || state == AgoraAVChatState.OUTGOING_VIDEO_CALLING
                || state == AgoraAVChatState.INCOMING_AUDIO_CALLING || state == AgoraAVChatState.INCOMING_VIDEO_CALLING) {
            chattingLayout.setVisibility(View.GONE);

            // Mission-sourced calls hide the waiting panel entirely, so they show no nickname,
            // avatar or tip; the source is looked up by the manager's current room key.
            AVChatFromType fromType = CallInvitationSender.getFromType(AgoraAVChatManager.getInstance().getRoomKey());
            if (fromType == AVChatFromType.Mission) {
                audioWaitLayout.setVisibility(View.GONE);
                return;
            }

            audioWaitLayout.setVisibility(View.VISIBLE);
            // Outgoing audio and video share one tip. Given the outer condition, the final else is
            // reached only by INCOMING_VIDEO_CALLING.
            if (state == AgoraAVChatState.OUTGOING_AUDIO_CALLING || state == AgoraAVChatState.OUTGOING_VIDEO_CALLING) {
                waitTipText.setText(AppUtils.getString(R.string.wait_to_receive));
            } else if (state == AgoraAVChatState.INCOMING_AUDIO_CALLING) {
                waitTipText.setText(AppUtils.getString(R.string.invite_voice));
            } else {
                waitTipText.setText(AppUtils.getString(R.string.invite_video));
            }
        } else if (state == AgoraAVChatState.AUDIO || state == AgoraAVChatState.VIDEO) {
            audioWaitLayout.setVisibility(View.GONE);
            chattingLayout.setVisibility(View.VISIBLE);
            refreshControls();
        } else {
            // Any other state, including null, hides both panels.
            audioWaitLayout.setVisibility(View.GONE);
            chattingLayout.setVisibility(View.GONE);
        }
    }


    public void onMuteChanged(boolean mute) {
    }

    public void onCallUpdate(String workId, long matchId, boolean videoChat, int ruid) {

    }

    public void onEvent(String msg) {
    }

    public void onMessage(IMMessage message) {
    }

    void refreshControls() {

    }

    void onCallEnded() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agora_avchat_audio_send_gift:
            case R.id.agora_avchat_video_send_gift:
                AgoraAVChatManager.getInstance().showGiftDialog();
                break;

            case R.id.agora_chat_audio_hangup:
            case R.id.agora_chat_video_hangup:
                AnalyticsEvents.logLabelEvent("analy_chart_hungup_type", "sex_error");
                // A getSex() of 2 gives code 11, and any other value gives 12; the code goes to
                // endCall with a fixed reason and LOCAL_USER_HANGUP.
                int code = UserLoginInfo.getInstance().getSex() == 2 ? 11 : 12;
                AgoraAVChatManager.getInstance().endCall(true, "user_tap_hangup_v1", code, CallEndEvent.LOCAL_USER_HANGUP);
                break;

            case R.id.agora_chat_audio_smaller:
            case R.id.agora_chat_video_smaller:
                // The floating window needs the overlay permission. When it is granted, the
                // manager shows the window; when it is denied, a dialog pointing to settings
                // appears and the call screen stays as it is.
                new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onSucceed(int requestCode, List grantedPermissions) {
                        AgoraAVChatManager.getInstance().showFloatingWindow();
                    }

                    @Override
                    public void onFailed(int requestCode, List deniedPermissions) {
                        AndPermission.defaultSettingDialog(context)
                                .setTitle(AppUtils.getString(R.string.friendly_reminder))
                                .setMessage(AppUtils.getString(R.string.float_window_permission))
                                .setPositiveButton(AppUtils.getString(R.string.go_to_setting))
                                .show();
                    }
                }).checkSystemAlertWindowPermission(context, 100);
                break;

            default:
                break;
        }
    }

}
