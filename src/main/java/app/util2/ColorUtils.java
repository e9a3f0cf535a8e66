package app.util2;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Colour helpers for skins and keyboard views: alpha replacement, blending, compositing, hex
 * strings for theme files, and a lightness test for background images.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /** The colour with its alpha replaced, e.g. setAlpha(Color.WHITE, 41) is 0x29FFFFFF. */
    public static int setAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    public static int withAlpha(int color, int alpha) {
        return setAlpha(color, alpha);
    }

    public static int applyAlpha(int color, int alpha) {
        return setAlpha(color, alpha);
    }

    public static int adjustColor(int color, int alpha) {
        return setAlpha(color, alpha);
    }

    /**
     * Mixes from toward to by ratio (0 keeps from, 1 gives to), channel by channel with alpha.
     */
    public static int blendColor(int from, int to, float ratio) {
        float inverse = 1f - ratio;
        int a = Math.round(Color.alpha(from) * inverse + Color.alpha(to) * ratio);
        int r = Math.round(Color.red(from) * inverse + Color.red(to) * ratio);
        int g = Math.round(Color.green(from) * inverse + Color.green(to) * ratio);
        int b = Math.round(Color.blue(from) * inverse + Color.blue(to) * ratio);
        return Color.argb(a, r, g, b);
    }

    /**
     * The foreground drawn over the background (source-over), as one opaque-or-not colour.
     */
    public static int compositeColors(int foreground, int background) {
        int fa = Color.alpha(foreground);
        int ba = Color.alpha(background);
        int a = fa + ba * (255 - fa) / 255;
        if (a == 0) {
            return 0;
        }
        int r = (Color.red(foreground) * fa + Color.red(background) * ba * (255 - fa) / 255) / a;
        int g = (Color.green(foreground) * fa + Color.green(background) * ba * (255 - fa) / 255) / a;
        int b = (Color.blue(foreground) * fa + Color.blue(background) * ba * (255 - fa) / 255) / a;
        return Color.argb(a, r, g, b);
    }

    /** "#AARRGGBB", the form theme files and colour selectors read. */
    public static String toHex(int color) {
        return String.format("#%08X", color);
    }

    /**
     * True when the bitmap's mean luminance is above the middle, so dark text suits it. A null or
     * recycled bitmap counts as not light.
     */
    public static boolean isLight(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == 0 || h == 0) {
            return false;
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        double sum = 0;
        for (int p : pixels) {
            sum += 0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p);
        }
        return sum / pixels.length > 127.5;
    }
}
