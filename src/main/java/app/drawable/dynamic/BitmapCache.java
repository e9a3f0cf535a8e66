package app.drawable.dynamic;

import android.graphics.BitmapFactory;

/**
 * The decoded frames of dynamic backgrounds, by key.
 */
public interface BitmapCache {

    CachedFrame get(String key);

    void put(String key, CachedFrame frame);

    void clear();

    /**
     * Takes out of the cache a frame not on screen whose bitmap can be decoded into with these
     * options (inBitmap), or returns null.
     */
    CachedFrame findReusable(BitmapFactory.Options options);
}
