/*
 * Access-ordered LinkedHashMap that drops its least recently accessed entry once an insert pushes
 * size past maxEntries.
 */
package app.util2;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruMap extends LinkedHashMap {

    private int maxEntries;

    public LruMap(int maxEntries) {
        super(16, 0.75f, true);
        this.maxEntries = maxEntries;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > maxEntries;
    }
}
