/*
 * Reads and writes debug overrides stored as strings in user preferences.
 */
package app.debug2;

import app3.CommonApplication;

import prefs.UserPreference;

/**
 * Debug环境变量
 */

public class DebugSettings {

    public static String getCustomDomain(){
        return UserPreference.getString(CommonApplication.requireApplication(), "debug_custom_domain", null);
    }
    public static void setCustomDomain(String tag) {
        UserPreference.putString(CommonApplication.requireApplication(), "debug_custom_domain", tag);
    }

    public static Boolean isKeyboardDialogShown() {
        return getBooleanFlag("debug_keyboard_dialog_show");
    }

    public static Boolean isSearchOut(){
        return getBooleanFlag("debug_search_out");
    }

    /**
     * Returns null when the key was never stored, so callers must check before unboxing; otherwise
     * true only for "true" in any letter case, false for any other text.
     */
    public static Boolean getBooleanFlag(String key) {
        String flag = UserPreference.getString(CommonApplication.requireApplication(), key, null);
        return flag != null ? Boolean.valueOf(flag) : null;
    }

}
