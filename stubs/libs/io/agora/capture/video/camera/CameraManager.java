// Stand-in for the Agora capture framework (io.agora.capture.video.camera, from Agora samples): no camera here,
// so the camera channel keeps its capture state, facing, preview and consumers, and no frames flow.
package io.agora.capture.video.camera;

import android.content.Context;
import android.util.Log;
import android.view.View;

/** Drives the camera channel of the video module. */
public class CameraManager {
    private final CameraVideoChannel channel;

    public CameraManager(Context context) {
        channel = (CameraVideoChannel) VideoModule.instance().getVideoChannel(VideoModule.CHANNEL_CAMERA);
    }

    public void enablePreprocessor(boolean enabled) {
        channel.preprocessorEnabled = enabled;
    }

    public void setLocalPreview(View preview) {
        channel.preview = preview;
    }

    public void startCapture() {
        channel.capturing = true;
        Log.i("CameraManager", "capture started, front=" + channel.frontFacing);
    }

    public void stopCapture() {
        channel.capturing = false;
    }

    public void switchCamera() {
        channel.frontFacing = !channel.frontFacing;
    }
}
