/*
 * A stack-like pool holding at most the constructor's size items: recycle pushes onto the end, and
 * obtain pops the last item or returns null when empty. recycle returns false when the pool is
 * full. It throws if that same instance is already held, which an identity scan detects.
 */
package app.gl3;

/**
 * A pool that keeps at most a fixed number of items.
 */
public class FixedPool<T> {
    private final Object[] items;
    private int size;

    public FixedPool(int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        items = new Object[size];
    }

    private boolean contains(T item) {
        boolean contain = false;
        for (int i = 0; i < size; i++) {
            // Identity comparison over the filled slots only, so equal but distinct objects are
            // treated as different items.
            if (items[i] == item) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    public T obtain() {
        T result = null;
        if (size > 0) {
            int lastIndex = size - 1;
            Object item = items[lastIndex];
            // The slot is cleared so the pool keeps no reference to an item it has handed out.
            items[lastIndex] = null;
            size = (size - 1);
            result = (T) item;
        }
        return result;
    }

    public boolean recycle(T item) {
        if (contains(item)) {
            throw new IllegalStateException("Already in the pool!");
        }

        boolean success = false;
        if (size < items.length) {
            items[size] = item;
            size = (size + 1);
            success = true;
        }
        return success;
    }
}
