package printer;

import android.util.Log;

/** Prints log lines to logcat. */
public class LogPrinter {
    public void println(int level, String tag, String line) {
        Log.println(level, tag, line);
    }
}
