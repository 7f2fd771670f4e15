package live.vicq.beauty;

/**
 * Applies the beauty effect to camera frames on the GL thread, between start and stop.
 */
public interface IBeautyRenderer {
    void start();

    /**
     * Returns the texture to draw: the beautified one, or texId unchanged while stopped.
     * frame is the camera's latest NV21 buffer, used for face detection.
     */
    int render(int texId, int texTarget, int width, int height, int outWidth, int outHeight, int rotation, byte[] frame);

    void stop();

    void release();
}
