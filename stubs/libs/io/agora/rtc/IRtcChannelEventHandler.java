// Stand-in for the Agora RTC SDK 3.x: IRtcChannelEventHandler, the callbacks of an RtcChannel (all
// optional). The in-process engine calls them on the main looper.
package io.agora.rtc;

public abstract class IRtcChannelEventHandler {

    public void onJoinChannelSuccess(RtcChannel rtcChannel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcChannel rtcChannel, IRtcEngineEventHandler.RtcStats stats) {
    }

    public void onUserJoined(RtcChannel rtcChannel, int uid, int elapsed) {
    }

    public void onUserOffline(RtcChannel rtcChannel, int uid, int reason) {
    }

    public void onFirstRemoteVideoFrame(RtcChannel rtcChannel, int uid, int width, int height, int elapsed) {
    }

    public void onRemoteVideoStateChanged(RtcChannel rtcChannel, int uid, int state, int reason, int elapsed) {
    }
}
