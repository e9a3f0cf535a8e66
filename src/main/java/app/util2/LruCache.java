package app.util2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A thread-safe map of at most maxSize entries that drops the least recently used one when full.
 */
public class LruCache<K, V> {
    private final int maxSize;
    private final LinkedHashMap<K, V> map;

    /**
     * @param initialCapacity the map's first capacity, also its most entries
     * @param loadFactor      the map's load factor
     * @param maxSizeFactor   how many times initialCapacity the cache may hold
     */
    public LruCache(int initialCapacity, float loadFactor, int maxSizeFactor) {
        this.maxSize = initialCapacity * maxSizeFactor;
        this.map = new LinkedHashMap<K, V>(initialCapacity, loadFactor, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > LruCache.this.maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    public synchronized V remove(K key) {
        return map.remove(key);
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized void clear() {
        map.clear();
    }
}
