/*
 * A chat input button that picks its icon and label from the call type; a tap hands that type to
 * the container's proxy.
 */
package com.netease.nim.uikit.business.session.actions;

import com.chat.moko.R;
import com.qy.viso.agora.helper.AgoraAVChatType;

/**
 * Calls the chat's peer: a voice call or a video call.
 */
public class AVChatAction extends BaseAction {
    private final AgoraAVChatType type;

    public AVChatAction(AgoraAVChatType type) {
        // Any type other than AUDIO gets the video icon and label.
        super(type == AgoraAVChatType.AUDIO ? R.drawable.avchat_left_type_audio : R.drawable.avchat_left_type_video,
                type == AgoraAVChatType.AUDIO ? R.string.im_action_voice_call : R.string.im_action_video_call);
        this.type = type;
    }

    @Override
    public void onClick() {
        // setContainer must have run before a tap, or getContainer is still null.
        getContainer().proxy.startAudioVideoCall(type);
    }
}
