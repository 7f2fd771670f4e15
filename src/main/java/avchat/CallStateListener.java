package avchat;

import android.view.TextureView;

import com.qy.viso.agora.helper.AgoraAVChatState;
import com.qy.viso.view.BeautyPanel;

/**
 * What AgoraAVChatManager tells the view that currently shows the call (the call screen or the
 * floating window). release() is called when another view takes the call over.
 */
public interface CallStateListener {
    void onJoinChannel(boolean success);

    void onCallStateChanged(AgoraAVChatState state);

    void onCallDuration(long duration);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onFirstRemoteAudioFrame(int uid, int elapsed);

    void onUserMuteVideo(int uid, boolean muted);

    void onLocalVideoStateChanged(boolean showingText);

    void setLocalPreview(TextureView preview);

    void showBeautyDialog(BeautyPanel.OnBeautyChangeListener listener);

    void showGiftDialog();

    void takeSnapshot();

    void onHangup();

    void release();
}
