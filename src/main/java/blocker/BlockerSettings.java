package blocker;

import android.content.Context;

import prefs.UserPreference;

/**
 * The user's setting for the delete blocker shown on a long press of delete.
 */
public class BlockerSettings {
    public static boolean isEnabled(Context context) {
        return context != null && UserPreference.getBoolean(context, "key_delete_blocker", false);
    }
}
