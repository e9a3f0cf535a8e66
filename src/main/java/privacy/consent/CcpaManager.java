/*
 * Decides whether a consent dialog may be shown, from a flag set when the screen opens from a
 * given entry plus values in UserPreference. handleIntent marks the entry flag, and
 * tryConsumeDialog checks it together with the switch, the shown-before flag and the need-to-show
 * flag. On success it clears the entry flag and stores the shown-before flag. The single instance
 * is created lazily with double-checked locking on a volatile field.
 */
package privacy.consent;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.simeji.App;

import prefs.UserPreference;

public class CcpaManager {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile CcpaManager instance;

    public static CcpaManager getInstance() {
        if (instance == null) {
            synchronized (CcpaManager.class) {
                if (instance == null) {
                    instance = new CcpaManager();
                }
            }
        }
        return instance;
    }

    private boolean ccpaEnabled;
    /**
     * Kept in memory only, so it is lost when the process ends; only handleIntent sets it, and
     * only resetEntryFlag clears it.
     */
    private boolean openedFromEntry;

    private CcpaManager() {
    }

    private boolean loadCcpaSwitch() {
        // When no switch value is stored, it defaults to on exactly when no area has been saved;
        // the result is also cached in ccpaEnabled.
        ccpaEnabled = UserPreference.getBoolean(App.requireInstance(), "ccpa_switch", isAreaUnset());
        return ccpaEnabled;
    }

    private boolean isAreaUnset() {
        String savedArea = UserPreference.getString(App.requireInstance(), "key_current_area", "");
        return TextUtils.equals(savedArea, "");
    }

    private boolean isOpenedFromEntry() {
        return openedFromEntry;
    }

    private boolean hadShownDialog() {
        return UserPreference.getBoolean(App.requireInstance(), "had_show_ccpa_dialog", false);
    }

    private boolean needShowDialog() {
        return UserPreference.getBoolean(App.requireInstance(), "if_need_show_ccpa_dialog", false);
    }

    private boolean shouldShowDialog() {
        return isOpenedFromEntry() && loadCcpaSwitch();
    }

    private void resetEntryFlag() {
        openedFromEntry = false;
    }

    private void setHadShownDialog(boolean hadShown) {
        UserPreference.putBoolean(App.requireInstance(), "had_show_ccpa_dialog", hadShown);
    }

    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Only the extra value 1 sets the flag; other values leave an earlier true in place.
        int entryType = intent.getIntExtra("extra_entry", 0);
        if (entryType == 1) {
            openedFromEntry = true;
        }
    }

    /**
     * Example: after handleIntent with extra_entry 1, no saved area, no stored switch, the need
     * flag true and the shown flag false, the call returns true and stores the shown flag. Later
     * calls then return false at the shown check. If an earlier check fails, the entry flag stays
     * set, so a later call can still succeed.
     */
    public boolean tryConsumeDialog() {
        if (!shouldShowDialog()) {
            return false;
        }

        boolean needOneTime = !hadShownDialog();
        if (!needOneTime) {
            return false;
        }

        boolean need = needShowDialog();
        if (!need) {
            return false;
        }

        // Clearing the entry flag first means a repeat call in the same session fails at
        // shouldShowDialog.
        resetEntryFlag();

        setHadShownDialog(true);
        return true;
    }

    public void setCcpaSwitch(boolean enabled) {
        UserPreference.putBoolean(App.requireInstance(), "ccpa_switch", enabled);
    }

    public void setNeedShowDialog(boolean need) {
        UserPreference.putBoolean(App.requireInstance(), "if_need_show_ccpa_dialog", need);
    }
}
