package filename;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Names log files by day (yyyy-MM-dd.log), so each day starts a new file. */
public class FileNameGenerator {
    public String generate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis)) + ".log";
    }
}
