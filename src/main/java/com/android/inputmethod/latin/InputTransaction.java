package com.android.inputmethod.latin;

/**
 * One batch (gesture) input step: the touch points traced so far, in order, with their times.
 * The keyboard hands it to the input logic, which turns it into suggestions.
 */
public class InputTransaction {
    private int[] xs = new int[16];
    private int[] ys = new int[16];
    private int[] times = new int[16];
    private int size;

    public void addPointer(int x, int y, int time) {
        if (size == xs.length) {
            xs = java.util.Arrays.copyOf(xs, size * 2);
            ys = java.util.Arrays.copyOf(ys, size * 2);
            times = java.util.Arrays.copyOf(times, size * 2);
        }
        xs[size] = x;
        ys[size] = y;
        times[size] = time;
        size++;
    }

    public int getPointerSize() {
        return size;
    }

    public int[] getXCoordinates() {
        return java.util.Arrays.copyOf(xs, size);
    }

    public int[] getYCoordinates() {
        return java.util.Arrays.copyOf(ys, size);
    }

    public int[] getTimes() {
        return java.util.Arrays.copyOf(times, size);
    }

    public void reset() {
        size = 0;
    }
}
