/*
 * Offers static get and put helpers for booleans, ints, longs and strings that forward to
 * MultiPreferenceCache under the caller's key. It also uses fixed keys for the previous app
 * version code and name. Each typed accessor first calls prepare, which does nothing. putObject
 * stores an object by Java-serializing it and saving the Base64 text as a string.
 */
package prefs;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import app.util2.IoUtils;

public class AppVersionPreference {
    private static void prepare(Context context) {}

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        prepare(context);
        return MultiPreferenceCache.getBoolean(context, key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        prepare(context);
        return MultiPreferenceCache.getInt(context, key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        prepare(context);
        return MultiPreferenceCache.getLong(context, key, defaultValue);
    }

    /**
     * Reads the previous version code saved by setPrevVersionCode, or 0 if none was saved.
     */
    public static int getPrevVersionCode(Context context) {
        return getInt(context, "key_prev_version_code", 0);
    }

    /**
     * Returns an empty string when no previous version name has been saved.
     */
    public static String getPrevVersionName(Context context) {
        return getString(context, "key_prev_version_name", "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        prepare(context);
        return MultiPreferenceCache.getString(context, key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prepare(context);
        MultiPreferenceCache.putBoolean(context, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        prepare(context);
        MultiPreferenceCache.putInt(context, key, value);
    }

    public static void putLong(Context context, String key, long value) {
        prepare(context);
        MultiPreferenceCache.putLong(context, key, value);
    }

    public static void setPrevVersionCode(Context context, int versionCode) {
        putInt(context, "key_prev_version_code", versionCode);
    }

    public static void setPrevVersionName(Context context, String versionName) {
        putString(context, "key_prev_version_name", versionName);
    }

    public static void putString(Context context, String key, String value) {
        prepare(context);
        MultiPreferenceCache.putString(context, key, value);
    }

    /**
     * Serializes obj into memory with ObjectOutputStream and Base64-encodes the bytes with default
     * flags, which insert line breaks, then stores the text under key. obj must be Serializable;
     * otherwise writeObject throws an IOException, which is printed, and nothing is stored.
     */
    public static void putObject(Context context, String key, Object obj) {

        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            byte[] bytes = baos.toByteArray();
            String result = new String(Base64.encode(bytes, Base64.DEFAULT));
            MultiPreferenceCache.putString(context, key, result);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(baos);
            IoUtils.closeQuietly(oos);
        }
    }
}
