package feature;

import app.AppContext;
import prefs.UserPreference;

/**
 * Feature switches read from the user's preferences.
 */
public class FeatureConfig {
    /** Whether the delete blocker (the hint shown on long-press delete) may be shown. */
    public static boolean isBlockerEnabled() {
        return AppContext.getContext() != null
                && UserPreference.getBoolean(AppContext.getContext(), "key_delete_blocker_feature", false);
    }
}
