/*
 * Typed get and put helpers for booleans, ints, longs and strings, all aimed at one fixed named
 * store through MultiPreferenceCache so skin settings stay apart from the default store. Every
 * method calls the empty prepare hook first and passes the caller's key and default unchanged.
 */
package prefs;

import android.content.Context;

public class SkinPreference {
    private static void prepare(Context context) {}

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        prepare(context);
        return MultiPreferenceCache.getBoolean(context, "SimejiSkinProcessPreference", key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        prepare(context);
        return MultiPreferenceCache.getInt(context, "SimejiSkinProcessPreference", key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        prepare(context);
        return MultiPreferenceCache.getLong(context, "SimejiSkinProcessPreference", key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        prepare(context);
        return MultiPreferenceCache.getString(context, "SimejiSkinProcessPreference", key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prepare(context);
        MultiPreferenceCache.putBoolean(context, "SimejiSkinProcessPreference", key, value);
    }

    public static void putInt(Context context, String key, int value) {
        prepare(context);
        MultiPreferenceCache.putInt(context, "SimejiSkinProcessPreference", key, value);
    }

    public static void putLong(Context context, String key, long value) {
        prepare(context);
        MultiPreferenceCache.putLong(context, "SimejiSkinProcessPreference", key, value);
    }

    /**
     * Writes to the same store as getString, so getString with the same key reads this value back.
     */
    public static void putString(Context context, String key, String value) {
        prepare(context);
        MultiPreferenceCache.putString(context, "SimejiSkinProcessPreference", key, value);
    }
}
