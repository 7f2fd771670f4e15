/*
 * Reads and writes single values in the private SharedPreferences file named by prefFileName.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qy.viso.MOKOApplication;

/**
 * 共享参数管理用户配置信息
 */
public abstract class PrefUtils {
    public static String prefFileName = "visopref_utils";

    public static boolean getBoolean(Context context, String key, boolean defaultVal) {
        return context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getBoolean(key,
                defaultVal);
    }

    //查询在线状态
    public static boolean isOnline() {
        String online = getString(MOKOApplication.getInstance(), "online", "");
        // A missing or empty "online" counts as online, as does exactly "true"; any other value,
        // such as "false" or "TRUE", returns false.
        if (TextUtils.isEmpty(online) || (!TextUtils.isEmpty(online) && online.equals("true"))) {
            return true;
        }
        return false;
    }

    public static String getString(Context context, String key, String defaultVal) {
        return context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getString(key,
                defaultVal);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        // apply() writes asynchronously, so the returned true says nothing about whether the value
        // reached disk.
        edit.apply();
        return true;
    }
}
