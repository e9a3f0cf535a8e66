/*
 * Classifies an editor's packed inputType int by masking out its class bits (TYPE_MASK_CLASS) and
 * its variation bits (TYPE_MASK_VARIATION) and comparing each with the platform's InputType
 * constants. Variation values only mean something within a class, so textVariation,
 * isPasswordField, isNumberPasswordInputType and isNoSuggestionsField confirm the class before
 * reading variation or flag bits. isEmailOrUriVariation instead takes a variation the caller has
 * already masked. All methods are static and keep no state.
 */
package com.android.inputmethod.latin.utils;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/**
 * Reads an editor's input type: number fields, e-mail/URL variations, password fields.
 */
public final class InputTypeUtils {
    private InputTypeUtils() {
    }

    public static boolean isNumberInputType(int inputType) {
        final int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        // Phone fields count as number input as well.
        return inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_PHONE;
    }

    /** E-mail address, URI and web e-mail variations. */
    public static boolean isEmailOrUriVariation(int variation) {
        // Compares the argument directly, so it must already be a masked text variation; it does
        // no class check.
        return variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_URI
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
    }

    /** Text and number password variations. */
    public static boolean isPasswordField(EditorInfo editorInfo) {
        // A missing editor is treated as not a password field.
        if (editorInfo == null) {
            return false;
        }
        final int inputType = editorInfo.inputType;
        final int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        // Number-class passwords use their own variation constant and never reach the text checks
        // below.
        if (inputClass == InputType.TYPE_CLASS_NUMBER) {
            return variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        }
        return inputClass == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
    }

    private static int textVariation(int inputType) {
        // Any non-text class gives -1, which matches no variation constant, so the callers below
        // return false.
        return (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                ? inputType & InputType.TYPE_MASK_VARIATION : -1;
    }

    /**
     * Matches only the plain password variation, not the visible or web ones.
     */
    public static boolean isPasswordInputType(int inputType) {
        return textVariation(inputType) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }

    public static boolean isWebPasswordInputType(int inputType) {
        return textVariation(inputType) == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
    }

    public static boolean isVisiblePasswordInputType(int inputType) {
        return textVariation(inputType) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    }

    public static boolean isNumberPasswordInputType(int inputType) {
        return (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
                && (inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    }

    /** An e-mail address field (plain or web). */
    public static boolean isEmailVariation(int inputType) {
        final int variation = textVariation(inputType);
        return variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
    }

    public static boolean isUriVariation(int inputType) {
        return textVariation(inputType) == InputType.TYPE_TEXT_VARIATION_URI;
    }

    public static boolean isDateTimeInputType(int inputType) {
        return (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_DATETIME;
    }

    /** No editor, or one that takes no text (TYPE_NULL). */
    public static boolean isNullEditor(EditorInfo editorInfo) {
        // An inputType of 0 has class bits equal to TYPE_NULL, so it counts as a null editor.
        return editorInfo == null || (editorInfo.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_NULL;
    }

    /** A text field that asks for no suggestions. */
    public static boolean isNoSuggestionsField(EditorInfo editorInfo) {
        // The no-suggestions flag is honoured only on text-class editors; a null editor gives
        // false.
        return editorInfo != null
                && (editorInfo.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (editorInfo.inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0;
    }
}
