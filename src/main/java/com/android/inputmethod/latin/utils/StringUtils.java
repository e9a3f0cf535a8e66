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

    /** Whether the code point belongs in a word: a letter or a combining mark (vowel signs). */
    public static boolean isLetterCodePoint(int codePoint) {
        if (Character.isLetter(codePoint)) {
            return true;
        }
        final int type = Character.getType(codePoint);
        return type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK;
    }

    /** Upper-cases the first code point for the locale, e.g. "hello" gives "Hello". */
    public static String capitalizeFirstCodePoint(String s, Locale locale) {
        if (s == null || s.length() <= 1) {
            return s == null ? null : s.toUpperCase(locale);
        }
        final int cutoff = s.offsetByCodePoints(0, 1);
        return s.substring(0, cutoff).toUpperCase(locale) + s.substring(cutoff);
    }

    /** Whether the text looks like a web or mail address ("http://", "www.", "@"). */
    public static boolean looksLikeUrl(String s) {
        return s != null && (s.contains("://") || s.startsWith("www.") || s.indexOf('@') > 0);
    }

    /** Whether the text has no upper-case letter, e.g. "hello" or "it's". */
    public static boolean isIdenticalAfterDowncase(String s) {
        return s != null && s.equals(s.toLowerCase(Locale.ROOT));
    }

    /** Whether the text has no lower-case letter, e.g. "USA". */
    public static boolean isIdenticalAfterUpcase(String s) {
        return s != null && s.equals(s.toUpperCase(Locale.ROOT));
    }
}
