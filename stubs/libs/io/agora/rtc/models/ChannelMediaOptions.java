// Stand-in for the Agora RTC SDK 3.x: ChannelMediaOptions of RtcChannel.joinChannel.
package io.agora.rtc.models;

public class ChannelMediaOptions {
    public boolean autoSubscribeAudio = true;
    public boolean autoSubscribeVideo = true;
    public boolean publishLocalAudio = true;
    public boolean publishLocalVideo = true;
}
