// Stand-in for the Agora capture framework (io.agora.capture.video.camera, from Agora samples): no camera here,
// so the camera channel keeps its capture state, facing, preview and consumers, and no frames flow.
package io.agora.capture.video.camera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One video channel of the module; frames captured on it go to its consumers. */
public class VideoChannel {
    final int id;
    final List<Object> consumers = new CopyOnWriteArrayList<>();

    VideoChannel(int id) {
        this.id = id;
    }
}
