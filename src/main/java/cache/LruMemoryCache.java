/*
 * An LRU memory cache of resources that weighs each entry by its own getSize. It tells an optional
 * listener whenever an entry is evicted.
 */
package cache;

import android.annotation.SuppressLint;

import com.bumptech.glide.load.engine.Resource;

import app.image.Key2;

import com.bumptech.glide.util.LruCache;

public class LruMemoryCache extends LruCache<Key2, Resource<?>> implements MemoryCache {
    private ResourceRemovedListener listener;

    public LruMemoryCache(int size) {
        super(size);
    }

    @SuppressLint("InlinedApi")
    @Override
    public void trimMemory(int level) {
        // The thresholds match the numeric TRIM_MEMORY_MODERATE (60) and TRIM_MEMORY_BACKGROUND
        // (40). From 40 to 59 the budget is halved by integer division, so a max of 101 trims to
        // 50; levels below 40 keep everything.
        if (level >= 60) {
            clearMemory();
        } else if (level >= 40) {
            trimToSize(getMaxSize() / 2);
        }
    }

    @Override
    public void setListener(ResourceRemovedListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getSize(Resource<?> item) {
        return item.getSize();
    }

    @Override
    protected void onItemEvicted(Key2 key, Resource<?> oldValue) {
        // With no listener set, evictions go unreported.
        if(listener != null) {
            listener.onResourceRemoved(oldValue);
        }
    }
}
