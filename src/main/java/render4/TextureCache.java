/*
 * Maps each Bitmap to one BitmapTexture through a WeakHashMap holding WeakReference values, so the
 * cache by itself holds neither the bitmap nor the texture strongly. get reuses a texture that is
 * still alive and refreshes its bitmap and size, or builds and stores a new one. init must run
 * before get or put.
 */
package render4;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class TextureCache {
    public static BitmapTexture get(Bitmap bitmap) {
        WeakReference<BitmapTexture> reference = cache.get(bitmap);
        BitmapTexture texture = reference != null ? reference.get() : null;
        if (texture == null) {
            texture = new BitmapTexture(bitmap);
            put(bitmap, texture);
        } else {
            texture.setBitmap2(bitmap);
        }
        return texture;
    }

    public static void init() {
        cache = new WeakHashMap<Bitmap, WeakReference<BitmapTexture>>();
    }

    public static void put(Bitmap bitmap, BitmapTexture texture) {
        cache.put(bitmap, new WeakReference<BitmapTexture>(texture));
    }

    private static WeakHashMap<Bitmap, WeakReference<BitmapTexture>> cache;
}
