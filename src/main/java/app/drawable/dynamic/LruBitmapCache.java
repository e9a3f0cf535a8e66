/*
 * Caches decoded frames in a LinkedHashMap kept in access order, so iteration starts at the least
 * recently used entry, and keeps their total bitmap bytes in size. put evicts from that end until
 * size fits maxBytes, skipping the frame just added and any frame whose available flag is false,
 * so the total can stay above the limit. get drops entries whose bitmap is missing or recycled,
 * and findReusable removes and returns a frame large enough to decode into. Every method is
 * synchronized on the cache.
 */
package app.drawable.dynamic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps decoded frames up to a total of maxBytes, dropping the least recently used first. A frame
 * on screen (not available) is never dropped or handed out for reuse.
 */
public class LruBitmapCache implements BitmapCache {

    private final int maxBytes;
    private int size;
    /**
     * The third constructor argument, true, orders entries by access, so get and put move a key to
     * the end.
     */
    private final LinkedHashMap<String, CachedFrame> frames = new LinkedHashMap<>(16, 0.75f, true);

    public LruBitmapCache(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    private static int bytesOf(CachedFrame frame) {
        return frame.bitmap == null ? 0 : frame.bitmap.getAllocationByteCount();
    }

    @Override
    public synchronized CachedFrame get(String key) {
        CachedFrame frame = frames.get(key);
        if (frame != null && (frame.bitmap == null || frame.bitmap.isRecycled())) {
            frames.remove(key);
            size -= bytesOf(frame);
            return null;
        }
        return frame;
    }

    @Override
    public synchronized void put(String key, CachedFrame frame) {
        if (frame == null || frame.bitmap == null) {
            return;
        }
        CachedFrame old = frames.put(key, frame);
        if (old != null) {
            // Replacing a key subtracts the old frame's bytes first, so it isn't counted twice.
            size -= bytesOf(old);
        }
        size += bytesOf(frame);
        Iterator<Map.Entry<String, CachedFrame>> it = frames.entrySet().iterator();
        while (size > maxBytes && it.hasNext()) {
            CachedFrame eldest = it.next().getValue();
            if (eldest != frame && eldest.available) {
                it.remove();
                size -= bytesOf(eldest);
            }
        }
    }

    @Override
    public synchronized void clear() {
        frames.clear();
        size = 0;
    }

    @Override
    public synchronized CachedFrame findReusable(BitmapFactory.Options options) {
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Two bytes per pixel, e.g. 100x50 needs 10,000 bytes; any bitmap with a larger allocation
        // qualifies too.
        int needed = options.outWidth * options.outHeight * 2;
        Iterator<Map.Entry<String, CachedFrame>> it = frames.entrySet().iterator();
        while (it.hasNext()) {
            CachedFrame frame = it.next().getValue();
            Bitmap bitmap = frame.bitmap;
            if (frame.available && bitmap != null && !bitmap.isRecycled() && bitmap.isMutable()
                    && bitmap.getAllocationByteCount() >= needed) {
                // Removed from the cache so the same frame can't be handed out twice.
                it.remove();
                size -= bytesOf(frame);
                return frame;
            }
        }
        return null;
    }
}
