package levelformat;

import android.util.Log;

/** Formats an android.util.Log priority as its one-letter name (V, D, I, W, E, A). */
public class LevelFormatter {
    public String format(int level) {
        switch (level) {
            case Log.VERBOSE: return "V";
            case Log.DEBUG: return "D";
            case Log.INFO: return "I";
            case Log.WARN: return "W";
            case Log.ERROR: return "E";
            case Log.ASSERT: return "A";
            default: return "L" + level;
        }
    }
}
