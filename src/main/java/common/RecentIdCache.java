package common;

import java.util.ArrayDeque;

/**
 * The last ids added, up to a fixed count; the oldest go first. toString lists them oldest first.
 */
public class RecentIdCache<T> {
    private final int capacity;
    private final ArrayDeque<T> ids;

    public RecentIdCache(int capacity) {
        this.capacity = capacity;
        this.ids = new ArrayDeque<>(capacity);
    }

    public synchronized void add(T id) {
        if (ids.size() >= capacity) {
            ids.pollFirst();
        }
        ids.addLast(id);
    }

    @Override
    public synchronized String toString() {
        return ids.toString();
    }
}
