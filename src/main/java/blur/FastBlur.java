/*
 * Blurs by moving pixels into int arrays: blur picks a shrink scale and a per-pass radius, then
 * alternates boxBlur between two arrays three times, while clamp and index turn a position along a
 * row or column into an array slot. A radius below 1 gives an unblurred mutable copy.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A fast approximate Gaussian blur for skin backgrounds and share images: the image is scaled
 * down for large radii, blurred by three box passes each way, and scaled back to its size.
 * Returns a new bitmap, or null for a missing or recycled one.
 */
public class FastBlur {

    /**
     * Per-pass radius cap; larger radii are reached by shrinking the image instead.
     */
    private static final int MAX_PASS_RADIUS = 25;

    public static Bitmap blur(Context context, Bitmap source, int radius) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (radius < 1) {
            return source.copy(Bitmap.Config.ARGB_8888, true);
        }
        // Ceiling of radius/25: radius 60 gives scale 3, a third-size image and pass radius
        // min(25, 60/3) = 20; radius 25 gives scale 1 and r 25.
        int scale = Math.max(1, (radius + MAX_PASS_RADIUS - 1) / MAX_PASS_RADIUS);
        int w = Math.max(1, width / scale);
        int h = Math.max(1, height / scale);
        // The copy is a mutable ARGB_8888 bitmap, so setPixels works and source is never written.
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, Math.min(MAX_PASS_RADIUS, radius / scale));
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        // Each round goes from pixels to buffer by rows, then back by columns, so the result ends
        // in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, r, true);
            boxBlur(buffer, pixels, w, h, r, false);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        if (scale == 1) {
            return small;
        }
        Bitmap result = Bitmap.createScaledBitmap(small, width, height, true);
        small.recycle();
        return result;
    }

    /** One running-sum box pass over rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, g = 0, b = 0;
            // Seeds the sums with the window around position 0; clamped positions before the start
            // repeat the first pixel.
            for (int i = -r; i <= r; i++) {
                int p = src[index(line, clamp(i, length), horizontal, w)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Writes the average, then slides the window one step: the pixel at i-r leaves and
                // the one at i+r+1 enters. Alpha is read with >>> so it stays unsigned.
                dst[index(line, i, horizontal, w)] = ((a / window) << 24) | ((red / window) << 16) | ((g / window) << 8) | (b / window);
                int out = src[index(line, clamp(i - r, length), horizontal, w)];
                int in = src[index(line, clamp(i + r + 1, length), horizontal, w)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    /**
     * Horizontal lines are rows of the row-major array; vertical ones step by w.
     */
    private static int index(int line, int i, boolean horizontal, int w) {
        return horizontal ? line * w + i : i * w + line;
    }
}
