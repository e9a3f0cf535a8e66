package com.android.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The keyboard view of the number pad shown over the candidates (layout number_keyboard).
 */
public class NumberKeyboard extends MainKeyboardView {
    public NumberKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
