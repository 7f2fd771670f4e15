package timeformat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats the time of a log line as HH:mm:ss.SSS. */
public class TimestampFormatter {
    public String format(long millis) {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }
}
