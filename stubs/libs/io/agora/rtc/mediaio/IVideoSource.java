// Stand-in for the Agora RTC SDK 3.x: IVideoSource, a custom video source given to
// RtcEngine.setVideoSource. The in-process engine initializes it when set, starts it while it publishes
// video in a channel, stops it after, and disposes of it when replaced.
package io.agora.rtc.mediaio;

public interface IVideoSource {
    boolean onInitialize(IVideoFrameConsumer consumer);

    boolean onStart();

    void onStop();

    void onDispose();

    int getBufferType();
}
