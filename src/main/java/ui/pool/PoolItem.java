/*
 * Tracks whether an item sits in a pool's free list; markPooled also runs onRecycle.
 */
package ui.pool;

abstract class PoolItem {
    private volatile boolean pooled;

    boolean isPooled() {
        return pooled;
    }

    void markAcquired() {
        pooled = false;
    }

    void markPooled() {
        pooled = true;
        onRecycle();
    }

    public abstract void onRecycle();
}
