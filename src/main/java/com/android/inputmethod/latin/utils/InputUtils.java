package com.android.inputmethod.latin.utils;

import android.text.InputType;

/** Which editors the keyboard offers its number row for: text fields that are not passwords. */
public final class InputUtils {
    private InputUtils() {
    }

    public static boolean isNumberRowSupported(int inputType) {
        if ((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
            return false;
        }
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        return variation != InputType.TYPE_TEXT_VARIATION_PASSWORD
                && variation != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                && variation != InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
    }
}
