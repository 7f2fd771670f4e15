package io.agora.vlive.agora.rtc;

/**
 * Room-level RTC events the live module forwards from the engine to its registered listeners.
 */
public interface RtcEventHandler {
    void onRtcJoinChannelSuccess(String channel, int uid, int elapsed);

    void onRtcUserJoined(int uid, int elapsed);

    void onRtcUserOffline(int uid, int reason);

    void onRtcRemoteVideoStateChanged(int uid, int state, int reason, int elapsed);
}
