/*
 * Binds the video-call control panel to the call-view fields that BaseCallView works with, and
 * adds a report button on top of the inherited click handling. bindViews maps the base class's
 * wait, chatting and button fields to this layout's video ids.
 */
package com.qy.viso.agora.view;

import android.view.View;

import com.chat.moko.R;
import com.qy.viso.agora.helper.AgoraAVChatManager;

/**
 * Controls of a video call: the shared wait views with the video row (minimise, report, gift,
 * hangup). Report opens VideoReportDialog on the peer, which screenshots the video.
 */
public class VideoCallControlView extends BaseCallView {
    public VideoCallControlView(View root) {
        super(root);
        // The report button is wired here rather than in bindViews because it has no field in the
        // base class. Its clicks reach onClick with this view as the listener.
        root.findViewById(R.id.agora_chat_video_report).setOnClickListener(this);
    }

    @Override
    protected void bindViews(View root) {
        audioLayout = root.findViewById(R.id.agora_avchat_audio_layout);
        audioWaitLayout = root.findViewById(R.id.agora_avchat_audio_wait_layout);
        waitNicknameText = root.findViewById(R.id.agora_avchat_audio_wait_nickname);
        waitAvatar = root.findViewById(R.id.agora_avchat_audio_wait_talnevia);
        waitTipText = root.findViewById(R.id.agora_avchat_audio_wait_tip);
        chattingLayout = root.findViewById(R.id.agora_avchat_video_chatting);
        smallerButton = root.findViewById(R.id.agora_chat_video_smaller);
        sendGiftButton = root.findViewById(R.id.agora_avchat_video_send_gift);
        hangupButton = root.findViewById(R.id.agora_chat_video_hangup);
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first for every click, so the report check only adds to it.
        super.onClick(v);
        if (v.getId() == R.id.agora_chat_video_report) {
            // The dialog targets whichever peer AgoraAVChatManager currently holds for the call.
            new VideoReportDialog(context, AgoraAVChatManager.getInstance().getPeerId()).show();
        }
    }
}
