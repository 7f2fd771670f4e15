// Stand-in for the Agora RTC SDK 3.x: IRtcEngineEventHandler, the engine's callbacks (all optional) and
// the stats types they carry. The in-process engine calls them on the main looper.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /**
     * The SDK's RtcStats carries many more fields, such as byte counts, bitrates and CPU use; this
     * stub keeps only these two.
     */
    public static class RtcStats {
        /** Seconds in the channel. */
        public int totalDuration;
        /** Users in the channel when the stats were taken. */
        public int users;
    }

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
        public int vad;
        public String channelId;
    }

    /**
     * The SDK's RemoteVideoStats also has fields such as delay and received bitrate, which this
     * stub leaves out.
     */
    public static class RemoteVideoStats {
        public int uid;
        public int width;
        public int height;
        public int decoderOutputFrameRate;
        public int rendererOutputFrameRate;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onFirstRemoteAudioFrame(int uid, int elapsed) {
    }

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
    }

    public void onVideoPublishStateChanged(String channel, int oldState, int newState, int elapseSinceLastState) {
    }

    public void onLocalVideoStateChanged(int localVideoState, int error) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onAudioMixingStateChanged(int state, int reason) {
    }

    public void onChannelMediaRelayStateChanged(int state, int code) {
    }

    public void onChannelMediaRelayEvent(int code) {
    }

    public void onError(int err) {
    }
}
