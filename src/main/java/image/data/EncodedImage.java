package image.data;

import java.io.InputStream;

import image.format.ImageFormat;

/**
 * An image still in its encoded form, as handed to an ImageTranscoder: the stream of its bytes,
 * its format and the rotation stored with it (EXIF), in degrees.
 */
public final class EncodedImage {
    private final InputStream inputStream;
    private final ImageFormat imageFormat;
    private final int rotationAngle;

    public EncodedImage(InputStream inputStream, ImageFormat imageFormat, int rotationAngle) {
        this.inputStream = inputStream;
        this.imageFormat = imageFormat;
        this.rotationAngle = rotationAngle;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public ImageFormat getImageFormat() {
        return imageFormat;
    }

    public int getRotationAngle() {
        return rotationAngle;
    }
}
