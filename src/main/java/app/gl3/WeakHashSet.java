/*
 * Stores each element wrapped in a WeakKey, so the set does not keep its elements reachable. Keys
 * created by add are registered with the reference queue. Once an element is collected,
 * expungeStale removes its key on the next add, iterator or remove call. Lookups wrap the argument
 * in a WeakKey without a queue, which still matches because equality compares the referents and
 * the hash is fixed at creation.
 */
package app.gl3;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A hashset that stores weakly referenced items
 */
public class WeakHashSet extends HashSet {
    ReferenceQueue queue = new ReferenceQueue();

    private final Object dereference(WeakReference reference) {
        return reference == null ? null : reference.get();
    }

    private final void expungeStale() {
        WeakKey key;
        while ((key = (WeakKey) queue.poll()) != null) {
            super.remove(key);
        }
    }

    public boolean add(Object o) {
        expungeStale();
        // A null element is stored as a null key, since wrapKeyWithQueue returns null for it.
        return super.add(WeakKey.wrapKeyWithQueue(o, queue));
    }

    public boolean contains(Object o) {
        return super.contains(WeakKey.wrapKey(o));
    }

    public Iterator iterator() {
        expungeStale();

        final Iterator inner = super.iterator();
        return new Iterator() {
            public boolean hasNext() {
                return inner.hasNext();
            }

            public Object next() {
                // Yields null for an element collected since expungeStale last ran.
                return dereference((WeakReference) inner.next());
            }

            public void remove() {
                inner.remove();
            }
        };
    }

    public boolean remove(Object o) {
        boolean success = super.remove(WeakKey.wrapKey(o));
        expungeStale();
        return success;
    }

    private static class WeakKey extends WeakReference {
        private int hash;

        private WeakKey(Object key) {
            super(key);
            // The hash is captured while the referent is alive, so the key stays in the same
            // bucket after collection and can still be removed.
            hash = key.hashCode();
        }

        private WeakKey(Object key, ReferenceQueue queue) {
            super(key, queue);
            hash = key.hashCode();
        }

        private static WeakKey wrapKey(Object key) {
            return key == null ? null : new WeakKey(key);
        }

        private static WeakKey wrapKeyWithQueue(Object key, ReferenceQueue queue) {
            return key == null ? null : new WeakKey(key, queue);
        }

        public boolean equals(Object o) {
            boolean result = false;
            if (this == o) result = true;
            else if (o instanceof WeakKey) {
                Object myKey = this.get();
                Object otherKey = ((WeakKey) o).get();
                // Live referents are compared with equals; a cleared key matches another key only
                // if both referents are null.
                if (myKey == otherKey) result = true;
                else {
                    result = myKey == null || otherKey == null ? false : myKey.equals(otherKey);
                }
            }
            return result;
        }

        public int hashCode() {
            return hash;
        }
    }
}
