package com.android.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;

import app.keyboard.action.KeyboardState;

/**
 * The keyboard view of the number pad shown over the candidates (layout number_keyboard).
 */
public class NumberKeyboard extends MainKeyboardView {
    public NumberKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pad's key for the code; while the pad has no keyboard yet, the given keyboard's key.
     */
    public Key findKey(KeyboardState fallback, int code) {
        final KeyboardState pad = getKeyboard();
        if (pad != null) {
            return pad.getKey(code);
        }
        return fallback == null ? null : fallback.getKey(code);
    }
}
