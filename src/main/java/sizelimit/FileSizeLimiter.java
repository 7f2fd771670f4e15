package sizelimit;

import java.io.File;

/** Tells when a log file has reached its size limit and must be rolled over. */
public class FileSizeLimiter {
    private final long maxBytes;

    public FileSizeLimiter(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    public boolean isFull(File file) {
        return file.length() >= maxBytes;
    }
}
