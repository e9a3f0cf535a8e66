package collect;

import androidx.annotation.Nullable;

import util.collection.ContainerHelpers;

/**
 * IntObjectMap.
 *
 * @param <E> the type of values stored in this {@link IntObjectMap}.
 */
public class IntObjectMap<E> implements Cloneable {
    /**
     * Sentinel for a removed entry, compared by identity, so it never matches a stored value,
     * including null.
     */
    private static final Object DELETED = new Object();
    /**
     * True once any slot below size holds DELETED; index-based accessors compact first so their
     * indices count only live entries.
     */
    private boolean garbage = false;

    private int[] keys;
    private Object[] values;
    private int size;

    /**
     * Creates a new IntObjectMap containing no mappings.
     */
    public IntObjectMap() {
        this(10);
    }

    /**
     * Creates a new IntObjectMap containing no mappings that will not require
     * any additional internal array resizing until its size reaches {@code
     * maximumSize}.
     */
    public IntObjectMap(int maximumSize) {
        // A zero size shares the empty arrays; the first put or insert grows them.
        if (maximumSize == 0) {
            this.keys = ContainerHelpers.EMPTY_INTS;
            this.values = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            int capacity = ContainerHelpers.idealIntArraySize(maximumSize);
            this.keys = new int[capacity];
            this.values = new Object[capacity];
        }
    }

    /**
     * Slides live entries down in order, e.g. keys [1,2,3] with values [a,DELETED,c] become keys
     * [1,3], size 2; vacated value slots are nulled so they hold no references.
     */
    private void compact() {
        int n = this.size;
        int[] keys = this.keys;
        Object[] values = this.values;
        int o = 0;
        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }
                o++;
            }
        }
        this.garbage = false;
        this.size = o;
    }

    /**
     * Stores a key-value mapping.
     */
    @SuppressWarnings("unchecked")
    public void put(int key, E value) {
        int n = this.size;

        // Appending in place is only valid when the key is above the last one; otherwise insert
        // keeps the keys sorted and overwrites a duplicate key.
        if (n != 0 && key <= this.keys[n - 1]) {
            // Slow case: binary search for the correct index.
            insert(key, value);
            return;
        }

        // Deleted slots are reclaimed only when the arrays are full, so removals do not force a
        // resize.
        if (this.garbage && n >= this.keys.length) {
            compact();
            // Size may have changed after compaction.
            n = this.size;
        }

        if (n >= this.keys.length) {
            int newLength = ContainerHelpers.idealIntArraySize(n + 1);
            int[] nkeys = new int[newLength];
            Object[] nvalues = new Object[newLength];

            // The whole old arrays are copied, so slots past size are carried over too.
            System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

            this.keys = nkeys;
            this.values = nvalues;
        }

        this.keys[n] = key;
        this.values[n] = value;
        this.size = n + 1;
    }

    /**
     * Removes all key-value mappings from this IntObjectMap.
     */
    public void clear() {
        int n = this.size;
        Object[] values = this.values;

        // Only values are nulled to release references; keys past size are ignored.
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        this.size = 0;
        this.garbage = false;
    }

    /**
     * Returns a shallow copy of this {@code IntObjectMap} instance. (Values themselves are not
     * copied.)
     *
     * @return a shallow copy of this {@code IntObjectMap} instance
     */
    @SuppressWarnings("unchecked")
    @Override
    public IntObjectMap<E> clone() {
        IntObjectMap<E> clone = null;
        try {
            clone = (IntObjectMap<E>) super.clone();
            // The arrays are copied so the two maps change independently, while the value objects
            // stay shared.
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
        return clone;
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     */
    public @Nullable E get(int key) {
        return getOrDefault(key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     */
    @SuppressWarnings("unchecked")
    public E getOrDefault(int key, E valueIfKeyNotFound) {
        // No compaction here: deleted slots keep their keys, so the keys stay sorted and the
        // search still works.
        int i = ContainerHelpers.binarySearch(this.keys, this.size, key);
        // A removed key reads as missing, while a key mapped to null returns null rather than the
        // default.
        if (i < 0 || this.values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) this.values[i];
        }
    }

    /**
     * Returns the index for which {@link #keyAt} would return the
     * specified key, or a negative number if the key is not mapped.
     */
    public int indexOfKey(int key) {
        // Compacting first makes the index match what keyAt and valueAt use.
        if (this.garbage) {
            compact();
        }

        return ContainerHelpers.binarySearch(this.keys, this.size, key);
    }

    /**
     * Returns an index for which {@link #valueAt} would return the
     * specified value, or -1 if no such index is available.
     */
    public int indexOfValue(E value) {
        if (this.garbage) {
            compact();
        }

        // Matches by identity, not equals, and returns the first match.
        for (int i = 0; i < this.size; i++) {
            if (this.values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the key from the <code>index</code>th key-value mapping that this
     * IntObjectMap stores.
     *
     * <p>The keys corresponding to indices in ascending order are guaranteed to
     * be in ascending order, e.g., <code>keyAt(0)</code> will return the
     * smallest key and <code>keyAt(size()-1)</code> will return the largest
     * key.</p>
     */
    public int keyAt(int index) {
        if (this.garbage) {
            compact();
        }

        return this.keys[index];
    }

    /**
     * Inserts a key-value mapping into this IntObjectMap.
     */
    public void insert(int key, E value) {
        int i = ContainerHelpers.binarySearch(this.keys, this.size, key);

        if (i >= 0) {
            // An existing key is overwritten, which also revives a slot marked DELETED.
            this.values[i] = value;
        } else {
            i = ~i;

            // Reusing a deleted slot at the insertion point keeps order, since the key there is
            // above the new key and the one before is below it.
            if (i < this.size && this.values[i] == DELETED) {
                this.keys[i] = key;
                this.values[i] = value;
                return;
            }

            if (this.garbage && this.size >= this.keys.length) {
                compact();

                // Search again because indices may have changed.
                i = ~ContainerHelpers.binarySearch(this.keys, this.size, key);
            }

            if (this.size >= this.keys.length) {
                int n = ContainerHelpers.idealIntArraySize(this.size + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

                this.keys = nkeys;
                this.values = nvalues;
            }

            // Shifts the tail right by one to open slot i.
            if (this.size - i != 0) {
                System.arraycopy(this.keys, i, this.keys, i + 1, this.size - i);
                System.arraycopy(this.values, i, this.values, i + 1, this.size - i);
            }

            this.keys[i] = key;
            this.values[i] = value;
            this.size++;
        }
    }

    /**
     * Removes the key-value mapping at the given index.
     *
     * <p>Does nothing if that mapping is already removed.</p>
     */
    public void removeAt(int index) {
        // Removal only marks the slot; compaction is deferred to the next index-based access or to
        // a full-array insert.
        if (this.values[index] != DELETED) {
            this.values[index] = DELETED;
            this.garbage = true;
        }
    }

    /**
     * Returns the number of key-value mappings that this IntObjectMap
     * currently stores.
     */
    public int size() {
        if (this.garbage) {
            compact();
        }

        return this.size;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the value from the <code>index</code>th key-value mapping that this
     * IntObjectMap stores.
     *
     * <p>The values corresponding to indices in ascending order are guaranteed
     * to be associated with keys in ascending order, e.g.,
     * <code>valueAt(0)</code> will return the value associated with the
     * smallest key and <code>valueAt(size()-1)</code> will return the value
     * associated with the largest key.</p>
     */
    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        if (this.garbage) {
            compact();
        }

        return (E) this.values[index];
    }

    /**
     * Returns a string representation of this IntObjectMap of the form
     * {key1=value1, key2=value2, …}.
     */
    @Override
    public String toString() {
        // size() compacts first, so keyAt and valueAt do not reshuffle entries during the loop.
        if (size() <= 0) {
            return "{}";
        }

        // Reserves about 28 chars per entry.
        StringBuilder buffer = new StringBuilder(this.size * 28);
        buffer.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            E value = valueAt(i);
            // A map stored in itself is printed as a marker so toString does not recurse forever.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
