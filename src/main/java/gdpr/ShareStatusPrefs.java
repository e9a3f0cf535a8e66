/*
 * Keeps the data-sharing consent as one boolean user preference, false until enableShareStatus
 * writes true.
 */
package gdpr;

import com.baidu.simeji.App;

import prefs.UserPreference;

public class ShareStatusPrefs {

    public static boolean isShareEnabled() {
        return UserPreference.getBoolean(App.requireInstance(), "key_share_status_enabled", false);
    }

    public static void enableShareStatus() {
        UserPreference.putBoolean(App.requireInstance(), "key_share_status_enabled", true);
    }
}
