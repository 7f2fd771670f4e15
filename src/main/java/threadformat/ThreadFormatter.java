package threadformat;

/** Formats the writing thread of a log line as its name. */
public class ThreadFormatter {
    public String format(Thread thread) {
        return thread == null ? "?" : thread.getName();
    }
}
