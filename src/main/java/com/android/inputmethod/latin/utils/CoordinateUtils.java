package com.android.inputmethod.latin.utils;

/**
 * An (x, y) pair held in an int[2], as View.getLocationInWindow fills it.
 */
public final class CoordinateUtils {
    private static final int INDEX_X = 0;
    private static final int INDEX_Y = 1;

    private CoordinateUtils() {
    }

    public static int[] createLocationArray() {
        return new int[2];
    }

    public static int getX(int[] coords) {
        return coords[INDEX_X];
    }

    public static int getY(int[] coords) {
        return coords[INDEX_Y];
    }

    public static void set(int[] coords, int x, int y) {
        coords[INDEX_X] = x;
        coords[INDEX_Y] = y;
    }
}
