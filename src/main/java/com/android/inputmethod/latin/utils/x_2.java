package com.android.inputmethod.latin.utils;

/**
 * Digit checks on a typed code point: a() the ASCII digits '0' to '9', b() the full-width ones.
 * The keyboard counts digits typed on the number keyboard with them, and a spaceless-script word
 * holding digits takes a following period.
 */
public final class x_2 {
    private x_2() {
    }

    public static boolean a(int codePoint) {
        return codePoint >= '0' && codePoint <= '9';
    }

    public static boolean b(int codePoint) {
        return codePoint >= 0xFF10 && codePoint <= 0xFF19;
    }
}
