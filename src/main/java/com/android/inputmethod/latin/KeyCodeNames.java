package com.android.inputmethod.latin;

/**
 * Coordinates that come with key codes: a code from a touch has the touch point, a code sent
 * otherwise (a more key committed at once, text from the suggestion strip) has a negative one.
 */
public final class KeyCodeNames {
    private KeyCodeNames() {
    }

    /** Whether the coordinate is a real touch point rather than a "no coordinate" marker. */
    public static boolean isValidCoordinate(int coordinate) {
        return coordinate >= 0;
    }
}
