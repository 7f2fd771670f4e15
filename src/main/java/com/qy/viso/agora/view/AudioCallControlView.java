/*
 * Supplies the audio-call controls on top of BaseCallView: it binds the audio layout's views,
 * including the speaker and microphone toggles, and keeps their icons in step with
 * AgoraAVChatManager. The base constructor calls bindViews before this constructor's body runs, so
 * both toggle fields are already set when their click listeners are attached here. A click goes
 * first to the base handler, which covers the gift, hangup and shrink buttons. A speaker or mic
 * click then flips that state in the manager and redraws only that icon.
 */
package com.qy.viso.agora.view;

import android.view.View;
import android.widget.ImageView;

import com.chat.moko.R;
import com.qy.viso.agora.helper.AgoraAVChatManager;

public class AudioCallControlView extends BaseCallView {

    /**
     * Assigned inside bindViews while the super constructor runs; giving this field an initializer
     * would overwrite the bound view after bindViews returns and break the listener setup below.
     */
    private ImageView speakerButton; // 扬声器开关
    private ImageView micButton; // 麦克风开关

    public AudioCallControlView(View rootview) {
        super(rootview);
        speakerButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
    }


    @Override
    protected void bindViews(View root) {
        audioLayout = root.findViewById(R.id.agora_avchat_audio_layout);
        audioWaitLayout = root.findViewById(R.id.agora_avchat_audio_wait_layout);
        waitNicknameText = root.findViewById(R.id.agora_avchat_audio_wait_nickname);
        waitAvatar = root.findViewById(R.id.agora_avchat_audio_wait_talnevia);
        waitTipText = root.findViewById(R.id.agora_avchat_audio_wait_tip);

        chattingLayout = root.findViewById(R.id.agora_avchat_audio_chatting);
        smallerButton = root.findViewById(R.id.agora_chat_audio_smaller);
        speakerButton = root.findViewById(R.id.agora_chat_audio_ysq);
        micButton = root.findViewById(R.id.agora_chat_audio_mic);
        sendGiftButton = root.findViewById(R.id.agora_avchat_audio_send_gift);
        hangupButton = root.findViewById(R.id.agora_chat_audio_hangup);
    }

    @Override
    void refreshControls() {
        // Reached from updateForState each time the call enters AUDIO or VIDEO, so both icons are
        // redrawn from the manager whenever the chatting panel appears.
        super.refreshControls();

        updateSpeakerIcon();
        updateMicIcon();
    }

    private void updateSpeakerIcon() {
        if (AgoraAVChatManager.getInstance().isSpeakerphoneEnabled()) {
            speakerButton.setImageResource(R.drawable.chatting_ysq);
        } else {
            speakerButton.setImageResource(R.drawable.chatting_ysq_mute);
        }
    }

    private void updateMicIcon() {
        if (AgoraAVChatManager.getInstance().isLocalAudioMuted()) {
            micButton.setImageResource(R.drawable.chatting_mkf_mute);
        } else {
            micButton.setImageResource(R.drawable.chatting_mkf);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        final int id = v.getId();
        // Each toggle reads the manager's current state and writes its negation, and the icon is
        // then redrawn from the manager rather than from a local value.
        if (id == R.id.agora_chat_audio_ysq) {
            AgoraAVChatManager.getInstance()
                    .setSpeakerphone(!AgoraAVChatManager.getInstance().isSpeakerphoneEnabled());
            updateSpeakerIcon();
        } else if (id == R.id.agora_chat_audio_mic) {
            AgoraAVChatManager.getInstance().muteLocalAudio(!AgoraAVChatManager.getInstance().isLocalAudioMuted());
            updateMicIcon();
        }
    }

}
