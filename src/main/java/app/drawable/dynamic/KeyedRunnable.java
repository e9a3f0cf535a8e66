/*
 * Runnable tagged with an integer key; instances compare equal whenever their keys match, whatever
 * their run bodies do.
 */
package app.drawable.dynamic;

public abstract class KeyedRunnable implements Runnable {

    public int key;

    public KeyedRunnable(int key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof KeyedRunnable && ((KeyedRunnable) o).key == key;
    }
}
