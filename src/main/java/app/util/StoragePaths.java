/*
 * Computes the app's storage directories once at class load and holds mutable global recording and
 * SVGA state. appDir sits under the external cache directory, or under external storage plus the
 * package name when no cache directory can be resolved. The video paths are built from appDir.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qy.viso.utils.common.BaseAppliction;

import java.io.File;
import java.io.IOException;

import core.AppContext;

/**
 * 应用存储路径与全局临时状态。
 * 用法: StoragePaths.appDir / StoragePaths.recordFile 等
 */
public abstract class StoragePaths {

    // ========== 存储路径 ==========

    public static boolean isReady;

    private static String getStorageDir(Context context) {
        String cacheDir = null;
        try {
            // getExternalCacheDir returns null when external storage is unavailable, which leaves
            // cacheDir empty and triggers the fallback below.
            if (context.getExternalCacheDir() != null)
                cacheDir = context.getExternalCacheDir().getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(cacheDir))
            cacheDir = Environment.getExternalStorageDirectory() + "/" + AppContext.getContext().getPackageName();
        return cacheDir;
    }

    /**
     * Evaluated during class initialization, so the application instance must already exist when
     * StoragePaths is first used. With cache directory C, appDir is C/app/ and recordFile is
     * C/app/video/recode.mp4.
     */
    public static final String appDir = getStorageDir(BaseAppliction.getInstance().getBaseContext()) + File.separator + "app" + File.separator;
    public static final String videoDir = appDir + "video" + File.separator;
    /**
     * Has no trailing separator, unlike appDir and videoDir.
     */
    public static final String videoCacheDir = videoDir + "cache";
    public static final String recordFile = videoDir + "recode.mp4";

    // ========== 全局状态 ==========

    public static int recordState = 0;
    public static int maxDuration = 6;

    public static String videoPath = "";
    public static String svgaSuffix = "";
    public static String svgaDir = "svga";

}
