package messageformat;

/** Formats a log message: null becomes "null" and trailing line breaks are dropped. */
public class MessageFormatter {
    public String format(String message) {
        String m = String.valueOf(message);
        int end = m.length();
        while (end > 0 && (m.charAt(end - 1) == '\n' || m.charAt(end - 1) == '\r')) {
            end--;
        }
        return m.substring(0, end);
    }
}
