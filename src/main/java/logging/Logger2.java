/*
 * Routes each call to write, which has two paths: after init a message passes the config's level
 * filter and goes formatted to the printer and raw to each appender; before init it goes straight
 * to logcat. The error and throwable methods other than the static error(String) call Log.e
 * directly, so they bypass both the config and the enabled flag.
 */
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

    /** Set by init (the live module's log set-up): lines then go through its printer and files. */
    private volatile LogConfig config;
    private volatile printer.LogPrinter printer;
    /**
     * Empty rather than null so the loop in write works before init.
     */
    private volatile appender.FileAppender[] appenders = new appender.FileAppender[0];

    private Logger2() {
    }

    public static Logger2 getInstance() {
        return INSTANCE;
    }

    /** Routes lines below config.logLevel nowhere, others to the printer and each appender. */
    public static void init(LogConfig config, printer.LogPrinter printer, appender.FileAppender... appenders) {
        INSTANCE.config = config;
        INSTANCE.printer = printer;
        // A null varargs array becomes empty for the same reason.
        INSTANCE.appenders = appenders == null ? new appender.FileAppender[0] : appenders;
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
        // After init the error goes through write, where ERROR passes the enabled check; before
        // init it goes to logcat whatever enabled is.
        if (INSTANCE.config != null) {
            INSTANCE.write(Log.ERROR, TAG, msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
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
        LogConfig c = config;
        if (c != null) {
            // Below the configured level the line reaches neither the printer nor the appenders.
            if (priority < c.logLevel) {
                return;
            }
            // A null tag or the default tag is replaced by the config's tag, e.g. "MOKO" becomes
            // "Log" with the builder default; any other tag is kept.
            String t = tag == null || TAG.equals(tag) ? c.tag : tag;
            // ERROR and ASSERT are printed even while logging is disabled.
            if (enabled || priority >= Log.ERROR) {
                printer.println(priority, t, c.format(priority, String.valueOf(msg)));
            }
            // Appenders get every line that passed the level check, enabled or not, with the raw
            // message rather than the formatted one.
            for (appender.FileAppender a : appenders) {
                a.append(priority, t, String.valueOf(msg));
            }
            return;
        }
        // Without a config, disabled logging writes nothing here at any priority.
        if (enabled) {
            Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
        }
    }
}
