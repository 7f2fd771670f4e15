package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * SharedPreferences under one file name, with values put and read by their runtime type:
 * {@code get(key, default)} returns the stored value as the default's type (String, Integer,
 * Boolean, Float, Long), and {@code put(key, value)} stores it the same way.
 */
public class SpUtils {

    private final SharedPreferences prefs;

    private SpUtils(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static SpUtils getInstance(Context context, String fileName) {
        return new SpUtils(getPrefs(context, fileName));
    }

    public static SpUtils of(Context context, String fileName) {
        return getInstance(context, fileName);
    }

    public static SharedPreferences getPrefs(Context context, String fileName) {
        return context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }


    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Set) {
            @SuppressWarnings("unchecked")
            Set<String> set = (Set<String>) value;
            editor.putStringSet(key, set);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof String) {
            return prefs.getString(key, (String) defaultValue);
        }
        return prefs.getAll().containsKey(key) ? prefs.getAll().get(key) : defaultValue;
    }

}
