/*
 * Routes typed get and put calls for named stores to one of two back ends, and chooses again on
 * every call through store(). The first is a PreferenceStore from the PreferenceProvider instance,
 * used when CommonApplication.supported is set and that instance exists. Otherwise the call goes
 * to SafePreferences with the same store name and key. Overloads without a name fill in
 * DEFAULT_NAME. getString2, getInt2, getLong2, setString, putStringCommit and setLong only forward
 * to their plain counterparts. Because the choice is made per call, a read goes through whichever
 * back end is chosen at read time, not the one that took the write.
 */
package prefs;

import android.content.Context;

import app.preference.PreferenceStore;
import app.preference.SafePreferences;
import app3.CommonApplication;
import com.baidu.simeji.dpreference.PreferenceProvider;

/**
 * Named preference stores shared by all processes (e.g. "SimejiSkinProcessPreference",
 * "DasPreferences"). In the main process the store is read directly; other processes go through
 * the PreferenceProvider. Overloads without a store name use "simeji_multi_preference". The
 * "2" getters read the same values; a missing store or key gives the default.
 */
public class MultiPreferenceCache {
    /**
     * Store name used by every overload that takes no name argument.
     */
    private static final String DEFAULT_NAME = "simeji_multi_preference";

    /**
     * A null result means the caller falls back to SafePreferences; that also happens when
     * getStore itself returns null.
     */
    private static PreferenceStore store(String name) {
        // The instance is read into a local once, so the null check and the getStore call use the
        // same object.
        PreferenceProvider provider = PreferenceProvider.instance;
        return CommonApplication.supported && provider != null ? provider.getStore(name) : null;
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getString(context, DEFAULT_NAME, key, defaultValue);
    }

    public static String getString(Context context, String name, String key, String defaultValue) {
        PreferenceStore store = store(name);
        // defaultValue is handed to whichever back end answers, so the caller's default applies on
        // both paths.
        return store != null ? store.getString(key, defaultValue)
                : SafePreferences.getString(context, name, key, defaultValue);
    }

    public static String getString2(Context context, String name, String key, String defaultValue) {
        return getString(context, name, key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        putString(context, DEFAULT_NAME, key, value);
    }

    public static void putString(Context context, String name, String key, String value) {
        PreferenceStore store = store(name);
        // A write goes to exactly one back end; nothing is copied to the other.
        if (store != null) {
            store.setString(key, value);
        } else {
            SafePreferences.putString(context, name, key, value);
        }
    }

    /**
     * Same routing as putString with a store name.
     */
    public static void setString(Context context, String name, String key, String value) {
        putString(context, name, key, value);
    }

    public static void putStringCommit(Context context, String name, String key, String value) {
        putString(context, name, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getBoolean(context, DEFAULT_NAME, key, defaultValue);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        PreferenceStore store = store(name);
        // Same two-way choice as getString; the provider store is asked only when store() found
        // one.
        return store != null ? store.getBoolean(key, defaultValue)
                : SafePreferences.getBoolean(context, name, key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putBoolean(context, DEFAULT_NAME, key, value);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        PreferenceStore store = store(name);
        if (store != null) {
            store.setBoolean(key, value);
        } else {
            SafePreferences.putBoolean(context, name, key, value);
        }
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getInt(context, DEFAULT_NAME, key, defaultValue);
    }

    public static int getInt(Context context, String name, String key, int defaultValue) {
        PreferenceStore store = store(name);
        // On the fallback path the store name becomes the SafePreferences file name.
        return store != null ? store.getInt(key, defaultValue)
                : SafePreferences.getInt(context, name, key, defaultValue);
    }

    /**
     * Same result as getInt with a store name.
     */
    public static int getInt2(Context context, String name, String key, int defaultValue) {
        return getInt(context, name, key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        putInt(context, DEFAULT_NAME, key, value);
    }

    public static void putInt(Context context, String name, String key, int value) {
        PreferenceStore store = store(name);
        // Writes, like reads, pick the back end at the moment of the call.
        if (store != null) {
            store.setInt(key, value);
        } else {
            SafePreferences.putInt(context, name, key, value);
        }
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getLong(context, DEFAULT_NAME, key, defaultValue);
    }

    public static long getLong(Context context, String name, String key, long defaultValue) {
        PreferenceStore store = store(name);
        return store != null ? store.getLong(key, defaultValue)
                : SafePreferences.getLong(context, name, key, defaultValue);
    }

    /**
     * Same result as getLong with a store name.
     */
    public static long getLong2(Context context, String name, String key, long defaultValue) {
        return getLong(context, name, key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        putLong(context, DEFAULT_NAME, key, value);
    }

    public static void putLong(Context context, String name, String key, long value) {
        PreferenceStore store = store(name);
        if (store != null) {
            store.setLong(key, value);
        } else {
            SafePreferences.putLong(context, name, key, value);
        }
    }

    /**
     * Same routing as putLong with a store name.
     */
    public static void setLong(Context context, String name, String key, long value) {
        putLong(context, name, key, value);
    }
}
