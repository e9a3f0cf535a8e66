/*
 * Keeps TintColorFilter objects in its own 20-entry LRU map keyed by color, separate from the
 * PorterDuff cache, so the same color can hold a different filter in each; within this map, the
 * first lookup to build a color's filter fixes its mode.
 */
package app.ui.color;

import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.util.LruCache;

import ui.tint.TintColorFilter;

public class CompatColorFilterCache {
    public static LruCache<Integer, ColorFilter> CACHE = new LruCache<>(20);

    /**
     * False only for alpha 0xFF, since the shift keeps the sign; 0x80000000 >> 24 is -128, so that
     * color yields true and SRC_IN.
     */
    private static boolean isOpaque(int color) {
        return (color >> 24) != -1;
    }

    public static ColorFilter getColorFilter(int color) {
        ColorFilter filter = CACHE.get(Integer.valueOf(color));
        if (filter == null) {
            if (isOpaque(color)) {
                filter = new TintColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                filter = new TintColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            CACHE.put(Integer.valueOf(color), filter);
        }

        return filter;
    }

    public static ColorFilter getColorFilterForState(int color, ColorStateList tint) {
        // A null tint skips the cache and returns a fresh SRC_ATOP filter on every call, leaving
        // any cached entry for that color untouched.
        if (tint == null) {
            return new TintColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        ColorFilter filter = CACHE.get(Integer.valueOf(color));
        if (filter == null) {
            if (tint != null && isOpaque(color)) {
                filter = new TintColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                filter = new TintColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            CACHE.put(Integer.valueOf(color), filter);
        }

        return filter;
    }

}
