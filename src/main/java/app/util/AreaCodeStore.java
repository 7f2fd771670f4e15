package app.util;

import java.io.File;

import core.AppContext;
import prefs.SpUtils;

/**
 * The phone area code last picked on the login and register screens, and the files the video
 * trimmer writes under the app's video folder.
 */
public final class AreaCodeStore {

    private static final String FILE = "file_settings";
    private static final String KEY_AREA_CODE = "area_code";

    private AreaCodeStore() {
    }

    /** The saved area code, or an empty string before one was picked. */
    public static String getAreaCode() {
        return (String) SpUtils.getInstance(AppContext.getContext(), FILE).get(KEY_AREA_CODE, "");
    }

    public static void saveAreaCode(String areaCode) {
        SpUtils.getInstance(AppContext.getContext(), FILE).put(KEY_AREA_CODE, areaCode);
    }

    /** Working file of the trimmer (the folder is created if missing). */
    public static String getTrimTempPath() {
        return videoFile("trim_temp.mp4");
    }

    /** Where the trimmed video is saved. */
    public static String getVideoOutputPath() {
        return videoFile("trim_" + System.currentTimeMillis() + ".mp4");
    }

    private static String videoFile(String name) {
        File dir = new File(StoragePaths.videoDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name).getAbsolutePath();
    }
}
