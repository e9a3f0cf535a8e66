/*
 * Wraps FixedPool's obtain and recycle in one private lock, so the duplicate check and the push
 * inside recycle happen as one step.
 */
package app.gl3;

/**
 * A synchronized fixed size pool.
 */
public class SyncFixedPool<T> extends FixedPool<T> {
    private final Object lock = new Object();

    public SyncFixedPool(int size) {
        super(size);
    }

    @Override
    public T obtain() {
        synchronized (lock) {
            return super.obtain();
        }
    }

    @Override
    public boolean recycle(T item) {
        synchronized (lock) {
            return super.recycle(item);
        }
    }
}
