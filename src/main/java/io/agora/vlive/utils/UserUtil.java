package io.agora.vlive.utils;

import android.content.Context;
import android.os.Environment;

import com.chat.moko.R;

import java.io.File;

/**
 * Small helpers of the live module: the log folder and the stand-in picture of a user or room
 * without an avatar.
 */
public final class UserUtil {
    private static final int[] PROFILE_ICONS = {
            R.drawable.default_talnevia_circle_bg,
            R.drawable.default_circle_bg,
    };

    private UserUtil() {
    }

    /** The app's external log folder (created on demand), or null when storage is unavailable. */
    public static String appLogFolderPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (dir == null) {
            return null;
        }
        File log = new File(dir, "log");
        return log.exists() || log.mkdirs() ? log.getAbsolutePath() : null;
    }

    /** Picks one of the default pictures from the id, so the same id always gets the same one. */
    public static int getUserProfileIcon(String id) {
        int hash = id == null ? 0 : id.hashCode();
        return PROFILE_ICONS[Math.abs(hash % PROFILE_ICONS.length)];
    }
}
