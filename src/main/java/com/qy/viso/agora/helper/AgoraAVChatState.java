package com.qy.viso.agora.helper;

/**
 * State of the single 1:1 call held by AgoraAVChatManager: ringing in either direction, then
 * connected as audio or video; INVALID when no call is held.
 */
public enum AgoraAVChatState {
    INVALID,
    OUTGOING_AUDIO_CALLING,
    OUTGOING_VIDEO_CALLING,
    INCOMING_AUDIO_CALLING,
    INCOMING_VIDEO_CALLING,
    AUDIO,
    VIDEO
}
