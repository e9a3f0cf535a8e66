/*
 * Contract for a key-to-resource memory cache that can shrink under memory pressure and notify a
 * listener when it drops a resource.
 */
package cache;

import com.bumptech.glide.load.engine.Resource;

import app.image.Key2;

public interface MemoryCache {

    Resource<?> get(Key2 key);

    Resource<?> put(Key2 key, Resource<?> resource);

    void trimMemory(int level);

    void clearMemory();


    void setListener(ResourceRemovedListener listener);

    interface ResourceRemovedListener {
        void onResourceRemoved(Resource<?> removed);
    }
}
