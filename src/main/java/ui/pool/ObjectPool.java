/*
 * Keeps up to capacity() released items in a last-in, first-out free list guarded by one lock.
 * acquire() reuses the most recently released item or calls create(), and release() stores an item
 * only while there is room, running its onRecycle hook.
 */
package ui.pool;

import java.util.LinkedList;

/**
 * 带大小限制的对象池
 */
abstract class ObjectPool<T extends PoolItem> {
    private int freeCount = 0;
    private LinkedList<T> freeList = new LinkedList<>();
    private final Object lock = new Object();

    T acquire() {
        PoolItem item;
        synchronized (lock) {
            if (freeCount > 0) {
                item = freeList.removeFirst();
                freeCount--;
                item.markAcquired();
            } else {
                item = create();
                item.markAcquired();
            }
        }
        return (T) item;
    }

    void release(T item) {
        if (item == null) return;
        synchronized (lock) {
            if (freeCount < capacity()) {
                // An item already marked pooled is skipped, so a double release never adds it
                // twice.
                if (item.isPooled()) return;
                item.markPooled();
                freeList.addFirst(item);
                freeCount++;
            }
        }
    }

    public abstract T create();

    public abstract int capacity();
}
