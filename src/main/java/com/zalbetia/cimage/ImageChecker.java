package com.zalbetia.cimage;

import android.graphics.Bitmap;

public class ImageChecker {
    public static int sampleStep = 1;

    // Places the two values on a 3x3 grid and returns the cell number (1..9).
    // A low first value selects the last row; a low second value selects the first column.
    public static int bucketIndex(float rowValue, float columnValue) {
        double row = rowValue;
        int column = 2;
        int rowLevel = row <= 0.3 ? 3 : row <= 0.7 ? 2 : 1;
        double col = columnValue;
        if (col <= 0.3) {
            column = 1;
        } else if (!(col <= 0.7)) {
            column = 3;
        }
        return (rowLevel - 1) * 3 + column;
    }

    public static float complexityOf(Bitmap argb) {
        return getComplexity(argb, sampleStep);
    }

    public static float luminanceOf(Bitmap argb) {
        return getLuminance(argb, sampleStep);
    }

    public static native float getComplexity(Bitmap argb, int step);

    public static native float getLuminance(Bitmap argb, int step);
}
