// Stand-in for the Agora capture framework's RTC consumer (io.agora.framework, from Agora samples): the
// video source given to RtcEngine.setVideoSource; it takes the camera channel's frames while the engine
// runs it (no frames flow without a camera).
package io.agora.framework;

import io.agora.capture.video.camera.VideoModule;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;

public class RtcVideoConsumer implements IVideoSource {
    /** Frames are handed over as textures. */
    private static final int BUFFER_TYPE_TEXTURE = 3;
    private static final int CHANNEL_CAMERA = 0;

    private final VideoModule videoModule;
    private IVideoFrameConsumer rtcConsumer;

    public RtcVideoConsumer(VideoModule videoModule) {
        this.videoModule = videoModule;
    }

    @Override
    public boolean onInitialize(IVideoFrameConsumer consumer) {
        rtcConsumer = consumer;
        return true;
    }

    @Override
    public boolean onStart() {
        videoModule.connectConsumer(this, CHANNEL_CAMERA, true);
        return true;
    }

    @Override
    public void onStop() {
        videoModule.connectConsumer(this, CHANNEL_CAMERA, false);
    }

    @Override
    public void onDispose() {
        onStop();
        rtcConsumer = null;
    }

    @Override
    public int getBufferType() {
        return BUFFER_TYPE_TEXTURE;
    }
}
