package com.android.inputmethod.latin.utils;

/**
 * Punctuation checks on a typed code point: isHalfWidthPunctuation() the ASCII (half-width) punctuation marks, isFullWidthPunctuation() the
 * full-width and CJK ones. The keyboard counts punctuation typed on the letter keyboard with
 * them, and a spaceless-script word holding punctuation takes a following period.
 */
public final class PunctuationUtils {
    private PunctuationUtils() {
    }

    public static boolean isHalfWidthPunctuation(int codePoint) {
        return codePoint < 0x80 && codePoint > ' ' && !Character.isLetterOrDigit(codePoint);
    }

    public static boolean isFullWidthPunctuation(int codePoint) {
        return (codePoint >= 0x3000 && codePoint <= 0x303F)
                || (codePoint >= 0xFF01 && codePoint <= 0xFF65 && !Character.isLetterOrDigit(codePoint));
    }
}
