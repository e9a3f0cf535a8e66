package install;

import app3.CommonApplication;
import prefs.UserPreference;

/**
 * Sets up what a fresh install needs before its first report: the user id the statistics and
 * server requests carry.
 */
public class InstallInitializer {

    public static void init() {
        UserPreference.getOrCreateUserId(CommonApplication.requireApplication());
    }
}
