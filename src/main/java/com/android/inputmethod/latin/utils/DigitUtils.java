package com.android.inputmethod.latin.utils;

/**
 * Digit checks on a typed code point: isAsciiDigit() the ASCII digits '0' to '9', isFullWidthDigit() the full-width ones.
 * The keyboard counts digits typed on the number keyboard with them, and a spaceless-script word
 * holding digits takes a following period.
 */
public final class DigitUtils {
    private DigitUtils() {
    }

    public static boolean isAsciiDigit(int codePoint) {
        return codePoint >= '0' && codePoint <= '9';
    }

    public static boolean isFullWidthDigit(int codePoint) {
        return codePoint >= 0xFF10 && codePoint <= 0xFF19;
    }
}
