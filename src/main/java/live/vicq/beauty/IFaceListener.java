package live.vicq.beauty;

/**
 * Told how many faces the beauty renderer sees in the camera frames.
 */
public interface IFaceListener {
    void onTracking(int faceCount);
}
