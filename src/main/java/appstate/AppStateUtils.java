package appstate;

import app3.CommonApplication;
import util.ForegroundTracker;

/**
 * App-wide state set at start: which variant of the app runs (its mode) and its package name,
 * with the checks derived from them.
 */
public class AppStateUtils {

    public enum AppMode {
        FULL,
        LITE
    }

    private static volatile AppMode mode = AppMode.FULL;
    private static volatile String packageName;

    public static void setMode(AppMode appMode) {
        mode = appMode;
    }


    public static void setPackageName(String name) {
        packageName = name;
    }


    /** True in the lite variant. */
    public static boolean isEnabled() {
        return mode == AppMode.LITE;
    }

    /** The lite variant samples its session logs at the lower rate. */
    public static boolean useLowSampleRate() {
        return mode == AppMode.LITE;
    }

    /** Only the main process owns the preference files and may write them directly. */
    public static boolean canUseLocalPreferences() {
        return CommonApplication.supported;
    }

    public static boolean isAppForeground() {
        return ForegroundTracker.isAppForeground();
    }
}
