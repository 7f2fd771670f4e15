package image.options;

/**
 * How a transcoder turns the image: by the angle stored with the image (a negative angle), or by
 * the given angle in degrees.
 */
public final class RotationOptions {
    private final int angle;

    public RotationOptions(int angle) {
        this.angle = angle;
    }

    public boolean useImageRotation() {
        return angle < 0;
    }

    public int getAngle() {
        return angle;
    }
}
