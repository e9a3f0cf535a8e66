/*
 * Reads and writes typed preference values and manages a per-install user id. Every accessor picks
 * its backend from CommonApplication.supported: when set, it uses the PreferenceStore that
 * PreferenceProvider.instance holds for the store name; otherwise it calls SafePreferences. The
 * user id is cached in a static field and resolved from that cache, then the saved preference,
 * then ExternalStrageUtil. A fresh uppercase UUID-shaped string is generated only when none of
 * these gives a valid id. The methods that touch the id are synchronized on the class.
 */
package prefs;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.preference.PreferenceStore;
import app.preference.SafePreferences;
import app.util2.WorkerThreadPool;
import app3.CommonApplication;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.dpreference.PreferenceProvider;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserPreference {

    /**
     * Uppercase only, so generated ids match the pattern in isValidUuid.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Cached id shared by the synchronized id methods; null until first resolved and again after
     * clearUserId.
     */
    private static String userId;

    /**
     * Reads the cache without synchronization; the background writer calls it so it gets the id
     * that is current when it runs.
     */
    static String getUserId() {
        return userId;
    }

    /**
     * Accepts only the uppercase 8-4-4-4-12 hex form; lowercase hex, braces or surrounding
     * whitespace fail, and getOrCreateUserId then tries the next source or generates a new id.
     */
    private static boolean isValidUuid(String uuid) {
        String reg = "^[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(uuid);
        return matcher.matches();
    }

    /**
     * Builds 32 random hex digits in the 8-4-4-4-12 layout, with every digit random, including
     * those a standard UUID reserves for version and variant.
     */
    public static String generateUuid() {
        Random random = new Random();
        return randomHex(random, 8) + "-" +
                randomHex(random, 4) + "-" +
                randomHex(random, 4) + "-" +
                randomHex(random, 4) + "-" +
                randomHex(random, 12);
    }

    /**
     * A null or empty key returns the default without touching storage, and so does a supported
     * build whose provider instance or store is not yet available.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        if (CommonApplication.supported) {
            PreferenceStore pvd = getProvider("simeji_multi_preference");
            return pvd == null ? defaultValue : pvd.getBoolean(key, defaultValue);
        } else {
            return SafePreferences.getBoolean(context, "simeji_multi_preference", key, defaultValue);
        }
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return getFloat(context, "simeji_multi_preference", key, defaultValue);
    }

    /**
     * bakingName selects the store; the overload without it passes the default store name.
     */
    public static float getFloat(Context context, String bakingName, String key, float defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        if (CommonApplication.supported) {
            PreferenceStore pvd = getProvider(bakingName);
            return pvd == null ? defaultValue : pvd.getFloat(key, defaultValue);
        } else {
            return SafePreferences.getFloat(context, bakingName, key, defaultValue);
        }
    }

    /**
     * Null when PreferenceProvider has no instance yet or gives no store for the name; getters
     * then return the default and writers drop the value.
     */
    @Nullable
    private static PreferenceStore getProvider(String bakingName) {
        PreferenceProvider ins = PreferenceProvider.instance;
        return ins == null ? null : ins.getStore(bakingName);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getInt(context, "simeji_multi_preference", key, defaultValue);
    }

    public static int getInt(Context context, String bakingName, String key, int defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        if (CommonApplication.supported) {
            PreferenceStore pvd = getProvider(bakingName);
            return pvd == null ? defaultValue : pvd.getInt(key, defaultValue);
        } else {
            return SafePreferences.getInt(context, bakingName, key, defaultValue);
        }
    }

    public static long getLong(Context context, String key, long defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        if (CommonApplication.supported) {
            PreferenceStore pvd = getProvider("simeji_multi_preference");
            return pvd == null ? defaultValue : pvd.getLong(key, defaultValue);
        } else {
            return SafePreferences.getLong(context, "simeji_multi_preference", key, defaultValue);
        }
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getString(context, "simeji_multi_preference", key, defaultValue);
    }

    public static String getString(Context context, String bakingName, String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        if (CommonApplication.supported) {
            PreferenceStore pvd = getProvider(bakingName);
            return pvd == null ? defaultValue : pvd.getString(key, defaultValue);
        } else {
            return SafePreferences.getString(context, bakingName, key, defaultValue);
        }
    }

    /**
     * Tries the cached value, then the saved preference, then ExternalStrageUtil.getUidFilePath; a
     * non-empty value that fails isValidUuid moves on to the next source. If the external value is
     * also empty or invalid, a supported build generates an id, saves it and writes it out on a
     * worker thread. An unsupported build keeps whatever the last lookup gave, caching it if
     * non-empty. Null is returned as an empty string.
     */
    public static synchronized String getOrCreateUserId(final Context context) {
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }
        userId = UserPreference.getString(context, "key_simeji_user_id", null);
        if (TextUtils.isEmpty(userId) || !isValidUuid(userId)) {
            userId = ExternalStrageUtil.getUidFilePath(context);
            if (TextUtils.isEmpty(userId) || !isValidUuid(userId)) {
                if (CommonApplication.supported) {
                    userId = UserPreference.generateUuid();
                    UserPreference.putString(context, "key_simeji_user_id", userId);
                    // The task calls getUserId when it runs, so a resetUserId or clearUserId that
                    // happens before then changes what gets written.
                    WorkerThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            ExternalStrageUtil.writeUidFile(context, UserPreference.getUserId());
                        }
                    });
                }
            }
        }
        return userId == null ? "" : userId;
    }

    /**
     * Each of the count digits is HEX_DIGITS indexed by nextInt(16), giving 0 to F.
     */
    private static String randomHex(Random random, int count) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < count; i++) {
            result.append(HEX_DIGITS[random.nextInt(16)]);
        }
        return result.toString();
    }

    /**
     * Replaces the id unconditionally, saves it to the preference and to the external file on the
     * calling thread, then sends a broadcast limited to this app's package.
     */
    public static synchronized void resetUserId(Context context) {
        userId = UserPreference.generateUuid();
        UserPreference.putString(context, "key_simeji_user_id", userId);
        ExternalStrageUtil.writeUidFile(context, userId);
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.facemoji.lite.indian.action.REBUILD_UUID");
        context.sendBroadcast(intent);
    }

    /**
     * Drops only the cache; the stored copies remain, so the next getOrCreateUserId reloads the
     * same saved id.
     */
    public static synchronized void clearUserId() {
        userId = null;
    }

    /**
     * Unlike the getters, the writers do not check for an empty key, and on a supported build with
     * no store the value is dropped without notice.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        if (CommonApplication.supported) {
            PreferenceStore pvd = getProvider("simeji_multi_preference");
            if (pvd != null) {
                pvd.setBoolean(key, value);
            }
        } else {
            SafePreferences.putBoolean(context, "simeji_multi_preference", key, value);
        }
    }

    public static void putFloat(Context context, String key, float value) {
        putFloat(context, "simeji_multi_preference", key, value);
    }

    /**
     * bakingName selects the store; getFloat with the same name reads the value back.
     */
    public static void putFloat(Context context, String bakingName, String key, float value) {
        if (CommonApplication.supported) {
            PreferenceStore pvd = getProvider(bakingName);
            if (pvd != null) {
                pvd.setFloat(key, value);
            }
        } else {
            SafePreferences.putFloat(context, bakingName, key, value);
        }
    }

    public static void putInt(Context context, String key, int value) {
        putInt(context, "simeji_multi_preference", key, value);
    }

    public static void putInt(Context context, String bakingName, String key, int value) {
        if (CommonApplication.supported) {
            PreferenceStore pvd = getProvider(bakingName);
            if (pvd != null) {
                pvd.setInt(key, value);
            }
        } else {
            SafePreferences.putInt(context, bakingName, key, value);
        }
    }

    public static void putLong(Context context, String key, long value) {
        if (CommonApplication.supported) {
            PreferenceStore pvd = getProvider("simeji_multi_preference");
            if (pvd != null) {
                pvd.setLong(key, value);
            }
        } else {
            SafePreferences.putLong(context, "simeji_multi_preference", key, value);
        }
    }

    public static void putString(Context context, String key, String value) {
        putString(context, "simeji_multi_preference", key, value);
    }

    public static void putString(Context context, String bakingName, String key, String value) {
        if (CommonApplication.supported) {
            PreferenceStore pvd = getProvider(bakingName);
            if (pvd != null) {
                pvd.putString(key, value);
            }
        } else {
            SafePreferences.putString(context, bakingName, key, value);
        }
    }
}
