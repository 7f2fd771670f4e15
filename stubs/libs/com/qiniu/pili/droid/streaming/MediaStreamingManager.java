// Stand-in for the Qiniu streaming SDK's MediaStreamingManager: there is no camera, encoder or RTMP
// push here. It keeps the session's state (prepared, camera previewing, beauty filter, streaming
// to the profile's publish address) so the code that drives it runs; a preview of null means audio only.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

public class MediaStreamingManager {
    private static final String TAG = "MediaStreamingManager";

    private final GLSurfaceView preview;
    private StreamingProfile profile;
    private boolean previewing;
    private boolean streaming;
    private boolean beauty;

    public MediaStreamingManager(Context context, GLSurfaceView preview) {
        this.preview = preview;
    }

    public boolean prepare(StreamingProfile profile) {
        this.profile = profile;
        return true;
    }

    /** Opens the camera onto the preview; false before prepare or without a preview. */
    public boolean resume() {
        previewing = profile != null && preview != null;
        return previewing;
    }

    public void pause() {
        previewing = false;
    }

    public void setBuiltInFaceBeautyEnabled(boolean enabled) {
        beauty = enabled;
    }

    /** Starts pushing to the profile's publish address; false when there is none. */
    public boolean startStreaming() {
        if (profile == null || profile.getPublishUrl() == null) {
            Log.w(TAG, "no publish url");
            return false;
        }
        streaming = true;
        return true;
    }

    public boolean stopStreaming() {
        boolean was = streaming;
        streaming = false;
        return was;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void destroy() {
        stopStreaming();
        pause();
        profile = null;
    }
}
