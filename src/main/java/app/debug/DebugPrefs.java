/*
 * Persists a handful of debug settings in a private shared-preferences file through one
 * process-wide instance, with typed get/set pairs for a barrier level, a suggestion-barrier flag
 * and a server environment index. Each getter and its setter declare their own local copy of the
 * key string, so both copies must stay spelled the same or saved values will not be read back.
 */
package app.debug;

import android.content.Context;

import app.prefs.BasePreferences;

public class DebugPrefs extends BasePreferences {
    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed object, not a half-built one.
     */
    private static volatile DebugPrefs instance;

    private DebugPrefs(Context context) {
        super(context, "debug_prefs", Context.MODE_PRIVATE);
    }

    public static DebugPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (DebugPrefs.class) {
                if (instance == null) {
                    // The singleton keeps the application context rather than the caller's, so it
                    // is not tied to the lifetime of whichever component called first.
                    instance = new DebugPrefs(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public int getMonkeyBarrier(int defaultValue) {
        final String KEY_MONKEY_BARRIER = "key_monkey_barrier";
        return getInt(KEY_MONKEY_BARRIER, defaultValue);
    }

    public boolean getMonkeySugBarrier(boolean defaultValue) {
        final String KEY_MONKEY_SUG_BARRIER = "key_monkey_sug_barrier";
        return getBoolean(KEY_MONKEY_SUG_BARRIER, defaultValue);
    }

    public int getServerEnvironment(int defaultValue) {
        final String KEY_SERVER_ENVIRONMENT = "server_environment";
        return getInt(KEY_SERVER_ENVIRONMENT, defaultValue);
    }

    public void setMonkeyBarrier(int barrier) {
        final String KEY_MONKEY_BARRIER = "key_monkey_barrier";
        putInt(KEY_MONKEY_BARRIER, barrier);
    }

    public void setMonkeySugBarrier(boolean enabled) {
        final String KEY_MONKEY_SUG_BARRIER = "key_monkey_sug_barrier";
        putBoolean(KEY_MONKEY_SUG_BARRIER, enabled);
    }

    public void setServerEnvironment(int environment) {
        final String KEY_SERVER_ENVIRONMENT = "server_environment";
        putInt(KEY_SERVER_ENVIRONMENT, environment);
    }
}
