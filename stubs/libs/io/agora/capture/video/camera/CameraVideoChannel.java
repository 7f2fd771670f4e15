// Stand-in for the Agora capture framework (io.agora.capture.video.camera, from Agora samples): no camera here,
// so the camera channel keeps its capture state, facing, preview and consumers, and no frames flow.
package io.agora.capture.video.camera;

import android.view.View;

/** The channel the camera captures on. */
public class CameraVideoChannel extends VideoChannel {
    boolean capturing;
    boolean frontFacing = true;
    boolean preprocessorEnabled;
    View preview;

    CameraVideoChannel(int id) {
        super(id);
    }
}
