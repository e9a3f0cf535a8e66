/*
 * Builds Porter-Duff color filters and caches them by color in one 20-entry LRU map that both
 * lookups share, so whichever method first builds a filter for a color fixes its blend mode for
 * later calls of either.
 */
package app.ui.color;

import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.LruCache;

public class ColorFilterCache {
    public static LruCache<Integer, ColorFilter> CACHE = new LruCache<>(20);

    /**
     * The arithmetic shift keeps the sign, so this is false only when the alpha byte is 0xFF:
     * 0xFFFF0000 >> 24 is -1, giving false, while 0x80FF0000 >> 24 is -128, giving true.
     */
    private static boolean isOpaque(int color) {
        return (color >> 24) != -1;
    }

    public static ColorFilter getColorFilter(int color) {
        ColorFilter filter = CACHE.get(Integer.valueOf(color));
        if (filter == null) {
            // True here, meaning alpha below 0xFF, selects SRC_IN; a fully opaque color gets
            // SRC_ATOP.
            if (isOpaque(color)) {
                filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            CACHE.put(Integer.valueOf(color), filter);
        }

        return filter;
    }

    public static ColorFilter getColorFilterForState(int color, ColorStateList tint) {
        ColorFilter filter = CACHE.get(Integer.valueOf(color));
        if (filter == null) {
            // With a null tint the filter is SRC_ATOP whatever the alpha, and it is cached under
            // the color like any other.
            if (tint != null && isOpaque(color)) {
                filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            CACHE.put(Integer.valueOf(color), filter);
        }

        return filter;
    }

}
