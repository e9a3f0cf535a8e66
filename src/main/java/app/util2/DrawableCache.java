/*
 * Keeps up to 500 drawables in a process-wide LruCache keyed by string, evicting the least
 * recently used entry when full; null drawables and empty keys are ignored on put.
 */
package app.util2;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;

public class DrawableCache {
    private static LruCache<String, Drawable> cache = new LruCache<>(500);

    public static Drawable getDrawable(String key) {
        if (cache == null) {
            return null;
        }
        return cache.get(key);
    }

    public static void clearDrawables() {
        cache.trimToSize(0);
        cache.resize(500);
    }

    public static void putDrawable(String key, Drawable drawable) {
        if (drawable != null && !TextUtils.isEmpty(key) && cache != null) {
            cache.put(key, drawable);
        }
    }

}
