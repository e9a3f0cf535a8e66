package app.util2;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruMap extends LinkedHashMap {

    private int maxEntries;

    public LruMap(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    /**
     * Drops the eldest entry after any insert that takes size past maxEntries.
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > maxEntries;
    }
}
