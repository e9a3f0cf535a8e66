package abtest;

import app3.CommonApplication;

import prefs.UserPreference;

/**
 * Switches of features under test that the user's preferences hold.
 */
public class Preferences {
    private static final Preferences INSTANCE = new Preferences();

    public static Preferences getInstance() {
        return INSTANCE;
    }

    /** Whether the sticker entry shows in the candidate menu; off until switched on. */
    public boolean shouldShowSticker() {
        return UserPreference.getBoolean(CommonApplication.requireApplication(), "key_show_sticker", false);
    }
}
