package app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import appcontext.AppContextHolder;

/**
 * Larger strings (server configs, cached responses) kept in a preference file of their own, each
 * optionally with an expiry time: an expired string reads as the default.
 */
public class PrefStringUtils {
    private static final String NAME = "simeji_pref_string";
    private static final String EXPIRE_SUFFIX = "_expire_at";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(AppContextHolder.getContext());
    }

    private static boolean isExpired(SharedPreferences sp, String key) {
        long expireAt = sp.getLong(key + EXPIRE_SUFFIX, 0L);
        return expireAt > 0 && expireAt < System.currentTimeMillis();
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences sp = prefs();
        return isExpired(sp, key) ? defaultValue : sp.getString(key, defaultValue);
    }

    public static String get(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static String getValue(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).remove(key + EXPIRE_SUFFIX).apply();
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static void setValue(String key, String value) {
        putString(key, value);
    }

    /** Keeps value for expireTime milliseconds from now. */
    public static void putString(String key, String value, long expireTime) {
        prefs().edit().putString(key, value)
                .putLong(key + EXPIRE_SUFFIX, System.currentTimeMillis() + expireTime).apply();
    }

    /** Saves value for the time it has left (delay milliseconds). */
    public static void scheduleSave(String key, String value, long delay) {
        putString(key, value, delay);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).remove(key + EXPIRE_SUFFIX).apply();
    }

    public static void removeExpired(Context context, String key) {
        SharedPreferences sp = prefs(context);
        if (isExpired(sp, key)) {
            remove(context, key);
        }
    }

    /** Removes every string whose key starts with prefix (an index and its entries). */
    public static void removeIndex(Context context, String prefix) {
        SharedPreferences sp = prefs(context);
        SharedPreferences.Editor editor = sp.edit();
        for (String key : sp.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
