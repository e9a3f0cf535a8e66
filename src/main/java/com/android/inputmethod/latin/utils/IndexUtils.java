package com.android.inputmethod.latin.utils;

/**
 * Index arrays for key lookups.
 */
public final class IndexUtils {
    private IndexUtils() {
    }

    /**
     * An array of the given length for (x, y) pairs: even slots hold evenValue, odd slots
     * oddValue. filled(4, -1, -1) is {-1, -1, -1, -1}.
     */
    public static int[] filled(int length, int evenValue, int oddValue) {
        int[] result = new int[length];
        for (int i = 0; i < length; i++) {
            result[i] = (i & 1) == 0 ? evenValue : oddValue;
        }
        return result;
    }
}
