package app.gl3;

import java.util.ArrayList;

/**
 * A simple out-of-the box Object Pool implementation.
 */
public abstract class ObjectPool<T extends Object> {
    private ArrayList<T> items = new ArrayList<T>();

    public ObjectPool() {
    }

    /**
     * Return an Object to the pool
     */
    public boolean release(T item) {
        // Null is rejected, so acquire never returns null from the list.
        if (item == null) {
            throw new Error("elementPool release error");
        }
        items.add(item);
        return true;
    }

    /**
     * Getting the next object from the pool
     */
    public T acquire() {
        if (items.isEmpty()) {
            return this.create();
        }

        // Takes from the end, so the most recently released item is reused first. An item released
        // twice is stored twice.
        return items.remove(size() - 1);
    }

    /**
     * Looking inside the pool
     */
    public int size() {
        return items.size();
    }

    /**
     * When there is no more object in the pool, ask a factory for an object
     */
    public abstract T create();
}
