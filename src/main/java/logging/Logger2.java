package logging;

import android.util.Log;

/**
 * The app's logger. Messages go to logcat under the "MOKO" tag (or the caller's tag) while
 * logging is enabled (ChangeDomainDialog toggles it; ApiDomains persists the choice). Exceptions
 * and errors are always written, since they are what a crash report needs.
 */
public final class Logger2 {

    private static final String TAG = "MOKO";
    private static final Logger2 INSTANCE = new Logger2();

    private volatile boolean enabled = true;

    private Logger2() {
    }

    public static Logger2 getInstance() {
        return INSTANCE;
    }

    public static Logger2 get() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static void info(String msg) {
        INSTANCE.write(Log.INFO, TAG, msg);
    }

    public static void warn(String msg) {
        INSTANCE.write(Log.WARN, TAG, msg);
    }

    public void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public void log(String msg) {
        write(Log.DEBUG, TAG, msg);
    }

    public static void log(String tag, String msg) {
        INSTANCE.write(Log.DEBUG, tag, msg);
    }

    public void debug(String msg) {
        write(Log.DEBUG, TAG, msg);
    }

    public void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public void d(String msg) {
        write(Log.DEBUG, TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void error(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logException(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    public void report(Throwable e) {
        Log.e(TAG, "reported: " + e, e);
    }

    public void reportError(Throwable e) {
        report(e);
    }

    public void recordException(Throwable e) {
        report(e);
    }

    private void write(int priority, String tag, String msg) {
        if (enabled) {
            Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
        }
    }
}
