package emojiconfig;

import app.AppContext;
import prefs.UserPreference;

/**
 * The emoji menu opened by a long press of enter: enabled by the user's setting, and dismissed
 * for good once the user closes it.
 */
public class EmojiMenuConfig {
    private static final String KEY_ENABLED = "key_emoji_menu_enabled";
    private static final String KEY_DISMISSED = "key_emoji_menu_dismissed";

    public static boolean isEnabled() {
        return AppContext.getContext() != null
                && UserPreference.getBoolean(AppContext.getContext(), KEY_ENABLED, false);
    }

    public static boolean isDismissed() {
        return AppContext.getContext() == null
                || UserPreference.getBoolean(AppContext.getContext(), KEY_DISMISSED, false);
    }
}
