/*
 * Reads two boolean emoji-bar preferences and decides whether a layout set name counts as an ASCII
 * layout. While AppState.isEnabled() is true, each preference is read once into a static cache. It
 * is then served from that cache until the matching refresh method rereads it. Otherwise every
 * call reads the stored preference directly, and a preference never stored reads as false.
 */
package app.keyboard.action;

import android.text.TextUtils;

import app.ime.AppState;
import app.keyboard.fix.LayoutFixes;
import prefs.UserPreference;

public class EmojiBarPrefs {
    private static Boolean sShowEmojiCache;
    private static Boolean sGuideAnimCache;

    public static boolean isGuideAnimShown() {
        if (AppState.isEnabled()) {
            if (sGuideAnimCache == null) {
                sGuideAnimCache = UserPreference.getBoolean(AppState.getContext(), "num_emoji_bar_guide_anim", false);
            }
            return sGuideAnimCache;
        }
        return UserPreference.getBoolean(AppState.getContext(), "num_emoji_bar_guide_anim", false);
    }

    public static boolean isAsciiLayout(String layoutName) {
        if (TextUtils.isEmpty(layoutName)) {
            return false;
        }
        // Strips the prefix so "keyboard_layout_set_manipuri" matches the same as plain
        // "manipuri"; null or empty names were already rejected as non-ASCII.
        layoutName = layoutName.replace("keyboard_layout_set_", "");
        return LayoutFixes.isFixedLayout(layoutName) || TextUtils.equals(layoutName, "manipuri");
    }

    public static boolean isShowEmoji() {
        if (AppState.isEnabled()) {
            if (sShowEmojiCache == null) {
                sShowEmojiCache = UserPreference.getBoolean(AppState.getContext(), "num_emoji_bar_show_emoji", false);
            }
            return sShowEmojiCache;
        }
        return UserPreference.getBoolean(AppState.getContext(), "num_emoji_bar_show_emoji", false);
    }

    public static void refreshGuideAnim() {
        sGuideAnimCache = UserPreference.getBoolean(AppState.getContext(), "num_emoji_bar_guide_anim", false);
    }

    public static void refreshShowEmoji() {
        sShowEmojiCache = UserPreference.getBoolean(AppState.getContext(), "num_emoji_bar_show_emoji", false);
    }

}
