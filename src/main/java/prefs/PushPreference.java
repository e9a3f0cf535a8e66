/*
 * Reads and writes boolean flags through MultiPreferenceCache in one fixed named store, kept apart
 * from the default store; prepare is an empty hook called before each access.
 */
package prefs;

import android.content.Context;

public class PushPreference {
    private static void prepare(Context context) {}

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        prepare(context);
        return MultiPreferenceCache.getBoolean(context, "SimejiPushProcessPreference", key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prepare(context);
        MultiPreferenceCache.putBoolean(context, "SimejiPushProcessPreference", key, value);
    }
}
