package image.format;

/**
 * An encoded image format (JPEG, PNG, WebP, HEIF, ...): its name and usual file extension. Formats
 * are compared by identity, one constant per format.
 */
public final class ImageFormat {
    private final String name;
    private final String fileExtension;

    public ImageFormat(String name, String fileExtension) {
        this.name = name;
        this.fileExtension = fileExtension;
    }

    public String getName() {
        return name;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    @Override
    public String toString() {
        return name;
    }
}
