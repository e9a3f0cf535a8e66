package com.android.inputmethod.latin.utils;

import java.util.Locale;

/**
 * String helpers for typed text that work on code points, so characters outside the BMP (emoji)
 * stay whole.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static String newSingleCodePointString(int codePoint) {
        if (Character.charCount(codePoint) == 1) {
            return String.valueOf((char) codePoint);
        }
        return new String(Character.toChars(codePoint));
    }

    /** Upper-cases the first code point for the locale, e.g. "hello" gives "Hello". */
    public static String capitalizeFirstCodePoint(String s, Locale locale) {
        if (s == null || s.length() <= 1) {
            return s == null ? null : s.toUpperCase(locale);
        }
        final int cutoff = s.offsetByCodePoints(0, 1);
        return s.substring(0, cutoff).toUpperCase(locale) + s.substring(cutoff);
    }
}
