/*
 * Switches the key used for the first tone mark on the zh_TW alphabet keyboard between a space and
 * the tone mark. While a word is being composed, it checks the text before the cursor and adjusts
 * that key's code or label. When nothing is being composed, it restores the key to a space. Each
 * change goes through commitText, which updates the keyboard state and redraws every key.
 */
package app.keyboard.fix;

import android.text.TextUtils;
import android.view.inputmethod.InputConnection;

import app.keyboard.action.KeyboardState;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.EditorState;

import input.InputManager;

public class ToneMarkFixer extends ToneMarkBase {
    @Override
    public void applyToneMark() {
        final KeyboardState state = InputManager.getInstance().getKeyboardState();
        if (state == null) {
            return;
        }

        final String layout = state.viewState.locale.toString();
        // Does nothing unless the keyboard locale is exactly "zh_TW" and the alphabet layout is
        // showing.
        if (!TextUtils.equals(layout, "zh_TW") || !state.viewState.isAlphabetKeyboard()) {
            return;
        }

        final EditorState editor = InputManager.getInstance().getImeService().getInputLogic();
        if (editor == null) {
            return;
        }

        // The last key whose code is either space or the first tone mark
        Key twKey = null;
        // Keeps overwriting twKey, so the last matching key in layout order wins.
        for (Key key : state.getKeys()) {
            if (key.getCode() != Key.CODE_SPACE && key.getCode() != 713) {
                continue;
            }

            twKey = key;
        }

        if (twKey == null) {
            return;
        }

        if (editor.isComposingWord()) {
            InputConnection ic = InputManager.getInstance().getImeService().getCurrentInputConnection();
            CharSequence text = ic.getTextBeforeCursor(1, 0);
            // A tone mark already precedes the cursor: turn the key back into a space key
            if (!TextUtils.isEmpty(text) && isToneMark(text.charAt(0)) && twKey.getCode() == 0x02c9) {
                twKey.setCode(null, 32);
                commitText(null);
            } else if (twKey.getCode() != 0x02c9) {
                // Relabels the key unless exactly one character precedes the cursor and it is a
                // tone mark; only the label changes, not the code.
                text = ic.getTextBeforeCursor(2, 0);
                if (TextUtils.isEmpty(text) || text.length() != 1 || !isToneMark(text.charAt(0))) {
                    twKey.setLabel("ˉ");
                    commitText(null);
                }
            }
        } else if (!editor.isComposingWord() && twKey.getCode() != Key.CODE_SPACE) {
            twKey.setCode(null, 32);
            commitText(null);
        }
    }

    @Override
    public void commitText(final String committedText) {
        final KeyboardState state = InputManager.getInstance().getKeyboardState();
        if (state == null) {
            return;
        }

        // The committed text, null in every call here, goes to updateKeys, and then every key is
        // redrawn to show label or code changes.
        state.updateKeys(committedText);
        InputManager.getInstance().getKeyboardView().invalidateAllKeys();
    }

    public boolean isToneMark(char c) {
        return c == 'ˉ' || c == 'ˊ' || c == 'ˇ' || c == 'ˋ' || c == '˙';
    }
}
