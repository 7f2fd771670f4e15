package com.qy.viso.agora.view;

import android.view.View;

import com.chat.moko.R;

/** Controls of a video call: the shared wait and chat views with the video buttons. */
public class VideoCallControlView extends BaseCallView {
    public VideoCallControlView(View root) {
        super(root);
    }

    @Override
    protected void bindViews(View root) {
        audioLayout = root.findViewById(R.id.agora_avchat_audio_layout);
        audioWaitLayout = root.findViewById(R.id.agora_avchat_audio_wait_layout);
        waitNicknameText = root.findViewById(R.id.agora_avchat_audio_wait_nickname);
        waitAvatar = root.findViewById(R.id.agora_avchat_audio_wait_talnevia);
        waitTipText = root.findViewById(R.id.agora_avchat_audio_wait_tip);
        chattingLayout = root.findViewById(R.id.agora_avchat_audio_chatting);
        smallerButton = root.findViewById(R.id.agora_chat_video_smaller);
        sendGiftButton = root.findViewById(R.id.agora_avchat_video_send_gift);
        hangupButton = root.findViewById(R.id.agora_chat_video_hangup);
    }
}
