/*
 * The builder collects the settings and build hands them to the private constructor, which
 * supplies a default formatter for each one left unset, so a built config never holds a null
 * formatter. Logger2 uses format to build the printed line, and callerOf walks the stack to find
 * the code that called the logger.
 */
package logging;

import classformat.ClassFormatter;
import levelformat.LevelFormatter;
import messageformat.MessageFormatter;
import threadformat.ThreadFormatter;
import timeformat.TimestampFormatter;

/**
 * Settings of the live module's log: the lowest level written, the default tag, flags (1 adds the
 * thread and time to each printed line) and the formatters of each part of a line.
 */
public final class LogConfig {
    /**
     * Compared with android.util.Log priorities; the builder's default 2 is Log.VERBOSE, so by
     * default no level is dropped.
     */
    public final int logLevel;
    public final String tag;
    public final int flags;
    final ThreadFormatter threadFormatter;
    final TimestampFormatter timestampFormatter;
    final LevelFormatter levelFormatter;
    final ClassFormatter classFormatter;
    final MessageFormatter messageFormatter;

    private LogConfig(LogConfigBuilder b) {
        logLevel = b.logLevel;
        tag = b.tag;
        flags = b.flags;
        threadFormatter = b.threadFormatter != null ? b.threadFormatter : new ThreadFormatter();
        timestampFormatter = b.timestampFormatter != null ? b.timestampFormatter : new TimestampFormatter();
        levelFormatter = b.levelFormatter != null ? b.levelFormatter : new LevelFormatter();
        classFormatter = b.classFormatter != null ? b.classFormatter : new ClassFormatter();
        messageFormatter = b.messageFormatter != null ? b.messageFormatter : new MessageFormatter();
    }

    /** The printed line of one message: "[thread time] caller: message" when flag 1 is set. */
    String format(int level, String message) {
        String body = messageFormatter.format(message);
        // With bit 1 clear only the cleaned message is printed, with no thread, time, level or
        // caller.
        if ((flags & 1) == 0) {
            return body;
        }
        StackTraceElement caller = callerOf(Logger2.class.getName());
        // Besides the thread and time, the level letter sits inside the brackets, e.g. "[<thread>
        // <time> W] <class>: message"; when no caller is found the class part is left out.
        return "[" + threadFormatter.format(Thread.currentThread()) + " "
                + timestampFormatter.format(System.currentTimeMillis()) + " "
                + levelFormatter.format(level) + "] "
                + (caller != null ? classFormatter.format(caller.getClassName()) + ": " : "") + body;
    }

    /**
     * Scans the stack from the innermost frame: frames of LogConfig or the logger class mark that
     * logging code has been entered, and the first frame after them that belongs to neither is the
     * caller. Returns null when no such frame follows, e.g. when the stack holds no logger frames.
     */
    private static StackTraceElement callerOf(String loggerClass) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        boolean inLogger = false;
        for (StackTraceElement e : trace) {
            boolean isLogger = e.getClassName().equals(loggerClass) || e.getClassName().equals(LogConfig.class.getName());
            if (isLogger) {
                inLogger = true;
            } else if (inLogger) {
                return e;
            }
        }
        return null;
    }

    public static final class LogConfigBuilder {
        int logLevel = 2;
        String tag = "Log";
        int flags;
        ThreadFormatter threadFormatter;
        TimestampFormatter timestampFormatter;
        LevelFormatter levelFormatter;
        ClassFormatter classFormatter;
        MessageFormatter messageFormatter;

        public LogConfigBuilder logLevel(int level) { logLevel = level; return this; }
        public LogConfigBuilder tag(String t) { tag = t; return this; }
        public LogConfigBuilder flags(int f) { flags = f; return this; }
        public LogConfigBuilder threadFormatter(ThreadFormatter f) { threadFormatter = f; return this; }
        public LogConfigBuilder timestampFormatter(TimestampFormatter f) { timestampFormatter = f; return this; }
        public LogConfigBuilder levelFormatter(LevelFormatter f) { levelFormatter = f; return this; }
        public LogConfigBuilder classFormatter(ClassFormatter f) { classFormatter = f; return this; }
        public LogConfigBuilder messageFormatter(MessageFormatter f) { messageFormatter = f; return this; }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
