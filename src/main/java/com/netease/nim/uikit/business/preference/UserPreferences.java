/*
 * Reads and writes one boolean in a private SharedPreferences file, which is opened again through
 * the app-wide context on each call.
 */
package com.netease.nim.uikit.business.preference;

import android.content.Context;
import android.content.SharedPreferences;

import core.AppContext;

/**
 * Chat preferences kept on the device: whether voice messages play through the earpiece.
 */
public class UserPreferences {

    private static final String KEY_EARPHONE_MODE = "earphone_mode";

    public static boolean isEarPhoneModeEnable() {
        // Gives false when the key was never written, so earpiece mode starts off.
        return prefs().getBoolean(KEY_EARPHONE_MODE, false);
    }

    public static void setEarPhoneModeEnable(boolean enable) {
        // apply writes to disk in the background, but a later read in this process already sees
        // the new value.
        prefs().edit().putBoolean(KEY_EARPHONE_MODE, enable).apply();
    }

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences("nim_user_preferences", Context.MODE_PRIVATE);
    }
}
