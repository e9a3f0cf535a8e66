package app.keyboard.fix;

import app.keyboard.action.KeyboardState;

import input.InputManager;

/**
 * The zh_CN (pinyin) layout's key changer. Pinyin layouts have no tone-mark key to switch, so
 * applyToneMark leaves the keys as they are; commitText redraws them as ToneMarkFixer's does.
 */
public class ToneMarkSimplified extends ToneMarkBase {
    @Override
    public void applyToneMark() {
    }

    @Override
    public void commitText(final String committedText) {
        final KeyboardState state = InputManager.getInstance().getKeyboardState();
        if (state == null) {
            return;
        }
        state.updateKeys(committedText);
        InputManager.getInstance().getKeyboardView().invalidateAllKeys();
    }
}
