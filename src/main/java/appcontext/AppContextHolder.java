package appcontext;

import android.content.Context;

import app.AppContext;
import app3.CommonApplication;
import prefs.UserPreference;
import util2.SystemUtils;

/**
 * Gives code without a Context of its own the application context, and the app-wide facts read
 * through it. The context lives in app.AppContext.
 */
public class AppContextHolder {

    /** Makes sure a context is held, taking the running application when none was set. */
    public static void init() {
        if (AppContext.getContext() == null) {
            AppContext.setContext(CommonApplication.requireApplication());
        }
    }

    public static Context getContext() {
        init();
        return AppContext.getContext();
    }

    public static AppInfo getAppInfo() {
        return AppInfo.INSTANCE;
    }

    public static Settings getSettings() {
        return Settings.INSTANCE;
    }

    /** Install facts of the running app. */
    public static class AppInfo {
        static final AppInfo INSTANCE = new AppInfo();

        /** The channel the app recorded at its first start. */
        public String getChannel() {
            return UserPreference.getString(getContext(), "key_channel", "");
        }

        public boolean isNewUser() {
            return CommonApplication.getNewUser();
        }
    }

    /** Keyboard settings read app-wide. */
    public static class Settings {
        static final Settings INSTANCE = new Settings();

        public boolean isNumberRowEnabled() {
            return SystemUtils.isNumberRowEnabled(getContext());
        }
    }
}
