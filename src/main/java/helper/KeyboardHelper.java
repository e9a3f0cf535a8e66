package helper;

import app.keyboard.view.RecentEmojiCache;

/**
 * Keyboard-side hooks of the emoji keys on the symbol keyboard.
 */
public class KeyboardHelper {
    /** An emoji key was pressed: the recent emojis it added are written out. */
    public static void onEmojiKeyPressed() {
        RecentEmojiCache.flushEmojiCache();
    }
}
