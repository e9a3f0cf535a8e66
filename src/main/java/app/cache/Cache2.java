package app.cache;

/**
 * A cache of values by string key.
 */
public interface Cache2<V> {
    V get(String key);

    void put(String key, V value);
}
