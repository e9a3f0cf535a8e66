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

    /**
     * True when the keyboard's emoji scene already draws with the built-in style (type 0), so text
     * such as suggestions needs no scene of its own.
     */
    public static boolean useDefaultScene() {
        app.emoji.filter.EmojiScene scene = emoji.EmojiConvenient.getInstance().getProviderOrLoad(com.baidu.simeji.App.requireInstance());
        return scene != null && scene.getEmojiStyle() != null && scene.getEmojiStyle().getType() == 0;
    }
}
