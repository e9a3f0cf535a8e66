/*
 * Scales every channel of an ARGB color, alpha included, by one minus alpha; with alpha 0.25,
 * 0xFF808080 becomes 0xBF606060.
 */
package util;

public class ColorAlphaUtils {
    public static int applyAlpha(int color, float alpha){
        int a = color >> 24 & 0xff;
        int r = color >> 16 & 0xff;
        int g = color >> 8 & 0xff;
        int b = color & 0xff;

        a = (int) ((a) * (1.0f - alpha));
        r = (int) ((r) * (1.0f - alpha));
        g = (int) ((g) * (1.0f - alpha));
        b = (int) ((b) * (1.0f - alpha));

        return b & 0xff | (g & 0xff) << 8 | (r & 0xff) << 16 | (a & 0xff) << 24;
    }
}
