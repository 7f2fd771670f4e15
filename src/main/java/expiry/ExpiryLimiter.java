package expiry;

import java.io.File;

/** Tells when a log file is older than the kept period and should be deleted. */
public class ExpiryLimiter {
    private final long maxAgeMillis;

    public ExpiryLimiter(long maxAgeMillis) {
        this.maxAgeMillis = maxAgeMillis;
    }

    public boolean isExpired(File file, long now) {
        return now - file.lastModified() > maxAgeMillis;
    }
}
