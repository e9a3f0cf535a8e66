/*
 * Keeps process-wide static state for the input method: a Context from setContext, a Settings2
 * from initSettings, and a flag that isEnabled computes from ProcessUtils.isCurrentProcess.
 */
package app.ime;

import android.content.Context;

import app.util2.ProcessUtils;

import keypreview.ToggleState;

public class AppState {

    private static Context context;

    private static Settings2 settings;

    /**
     * Null until the first isEnabled call and never recomputed after it, so setContext must run
     * before that call, and later context changes do not alter the flag.
     */
    private static Boolean cachedFlag = null;


    public static class Settings2 {

        public final ToggleState config;

        private boolean enabled;

        public Settings2(boolean enabled, ToggleState toggleState) {
            this.enabled = enabled;
            this.config = toggleState;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }


    public static boolean isEnabled() {
        if (cachedFlag == null) {
            cachedFlag = ProcessUtils.isCurrentProcess(context, null);
        }
        return cachedFlag;
    }

    public static void setContext(Context inputMethodService) {

        context = inputMethodService;
    }

    public static Context getContext() {
        return context;
    }

    public static void initSettings(boolean en, ToggleState ts) {
        settings = new Settings2(en, ts);
    }

    public static Settings2 getSettings() {
        return settings;
    }


}
