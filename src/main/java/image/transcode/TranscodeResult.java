package image.transcode;

/**
 * What ImageTranscoder.transcode did: the status (the image was transcoded, left as it was, or
 * failed) and the down-sampling ratio it used.
 */
public final class TranscodeResult {
    public static final int TRANSCODED = 0;
    public static final int NOT_TRANSCODED = 1;
    public static final int ERROR = 2;

    private final int status;
    private final int sampleSize;

    public TranscodeResult(int status, int sampleSize) {
        this.status = status;
        this.sampleSize = sampleSize;
    }

    public int getStatus() {
        return status;
    }

    public int getSampleSize() {
        return sampleSize;
    }
}
