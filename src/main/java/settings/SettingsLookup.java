/*
 * Fetches an EmojiSource through the singleton input view manager's listener, passing resId as-is.
 */
package settings;

import app.emoji.loader.EmojiSource;

import app3.InputViewManager;

public class SettingsLookup {
    public static EmojiSource getEntry(int resId) {
        return InputViewManager.getInstance().getListener().getCandidateAt(resId);
    }
}
