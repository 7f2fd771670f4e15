// Stand-in for the Agora capture framework (io.agora.capture.video.camera, from Agora samples): no camera here,
// so the camera channel keeps its capture state, facing, preview and consumers, and no frames flow.
package io.agora.capture.video.camera;

import android.util.SparseArray;

public class VideoModule {
    /** The channel the camera captures on. */
    static final int CHANNEL_CAMERA = 0;
    private static final VideoModule instance = new VideoModule();

    private final SparseArray<VideoChannel> channels = new SparseArray<>();

    private VideoModule() {
    }

    public static VideoModule instance() {
        return instance;
    }

    public synchronized VideoChannel getVideoChannel(int id) {
        VideoChannel channel = channels.get(id);
        if (channel == null) {
            channel = id == CHANNEL_CAMERA ? new CameraVideoChannel(id) : new VideoChannel(id);
            channels.put(id, channel);
        }
        return channel;
    }

    /** Stand-in helper for consumers in other packages: adds or removes one on a channel. */
    public void connectConsumer(Object consumer, int channelId, boolean connect) {
        VideoChannel channel = getVideoChannel(channelId);
        if (connect) {
            if (!channel.consumers.contains(consumer)) {
                channel.consumers.add(consumer);
            }
        } else {
            channel.consumers.remove(consumer);
        }
    }
}
