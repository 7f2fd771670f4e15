/*
 * Walks the pattern once, copying plain characters and replacing each brace-enclosed field with
 * its value; e.g. "{l}/{t}: {m}" with Log.WARN, tag "Net" and message "down" gives "W/Net: down".
 */
package pattern;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import levelformat.LevelFormatter;

/**
 * Formats a log line from a pattern: {d date-pattern} the time, {l} the level letter, {t} the tag,
 * {m} the message. Other text is copied as it is.
 */
public class PatternFormatter {
    private final String pattern;
    private final LevelFormatter levels = new LevelFormatter();

    public PatternFormatter(String pattern) {
        this.pattern = pattern;
    }

    public String format(long millis, int level, String tag, String message) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            int close = c == '{' ? pattern.indexOf('}', i) : -1;
            // A character other than '{', or a '{' with no later '}', is copied literally.
            if (close < 0) {
                out.append(c);
                i++;
                continue;
            }
            String field = pattern.substring(i + 1, close).trim();
            if (field.startsWith("d")) {
                // Any field beginning with d is a date; "{d HH:mm}" uses "HH:mm", and a bare "{d}"
                // uses the full default date and time.
                String datePattern = field.length() > 1 ? field.substring(1).trim() : "yyyy-MM-dd HH:mm:ss";
                out.append(new SimpleDateFormat(datePattern, Locale.US).format(new Date(millis)));
            } else if (field.equals("l")) {
                out.append(levels.format(level));
            } else if (field.equals("t")) {
                out.append(tag);
            } else if (field.equals("m")) {
                out.append(message);
            } else {
                // An unknown field such as "{x}" is copied with its braces.
                out.append(pattern, i, close + 1);
            }
            i = close + 1;
        }
        return out.toString();
    }
}
