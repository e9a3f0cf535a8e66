/*
 * Static get and put helpers over one private SharedPreferences file. Each call fetches the file
 * again through the given Context, so the class holds no reference or state of its own. Writes use
 * apply(), which updates the in-memory values at once and writes to disk in the background. A get
 * right after a put therefore sees the new value, even before the disk write finishes.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences that only the main process (the keyboard and its screens) reads and writes, kept in
 * a plain SharedPreferences file of their own.
 */
public class MainProcessPrefs {
    /**
     * Every key lives under this file name; changing it makes all stored values read back as their
     * defaults.
     */
    private static final String NAME = "simeji_main_process_preference";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
