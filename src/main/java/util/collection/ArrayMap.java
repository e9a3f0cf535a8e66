/*
 * A map stored in two arrays: key hash codes in ascending order, and a parallel Object array
 * holding each entry's key and value side by side. Lookups binary-search the hashes and then
 * compare keys with equals among entries that share that hash; inserts and removals shift both
 * arrays together. Backing arrays of capacity 4 and 8 are recycled through two static pools shared
 * by every instance and guarded by the class lock, so allocArrays and freeArrays are the only
 * places arrays are replaced or released.
 */
package util.collection;

import java.util.Map;

public class ArrayMap<K, V> {
    /**
     * Free list of recycled capacity-4 arrays: each pooled Object[] keeps the next pooled array in
     * slot 0 and its matching hashes int[] in slot 1; bigPool does the same for capacity 8.
     */
    static Object[] smallPool;
    /**
     * Number of arrays on smallPool, capped at 10 by freeArrays.
     */
    static int smallPoolSize;
    static Object[] bigPool;
    static int bigPoolSize;
    /**
     * Key hash codes in ascending order, one per entry; only the first count slots are in use.
     */
    int[] hashes = ContainerHelpers.EMPTY_INTS;
    /**
     * Entry i has its key at 2i and its value at 2i+1, so this array is twice the length of
     * hashes.
     */
    Object[] array = ContainerHelpers.EMPTY_OBJECTS;
    int count = 0;

    /**
     * Installs empty arrays for the given capacity, popping a recycled pair from the matching pool
     * for sizes 4 and 8 and allocating otherwise. Entries are not copied; callers keep the old
     * arrays and copy across themselves.
     */
    private void allocArrays(int size) {
        if (size == 8) {
            synchronized (ArrayMap.class) {
                Object[] cached = bigPool;
                if (cached != null) {
                    this.array = cached;
                    // Unlinks the pool head: slot 0 leads to the next pooled array and slot 1 to
                    // this array's hashes; both are cleared before reuse.
                    bigPool = (Object[]) cached[0];
                    this.hashes = (int[]) cached[1];
                    cached[1] = null;
                    cached[0] = null;
                    bigPoolSize--;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized (ArrayMap.class) {
                Object[] cached = smallPool;
                if (cached != null) {
                    this.array = cached;
                    smallPool = (Object[]) cached[0];
                    this.hashes = (int[]) cached[1];
                    cached[1] = null;
                    cached[0] = null;
                    smallPoolSize--;
                    return;
                }
            }
        }
        this.hashes = new int[size];
        this.array = new Object[(size << 1)];
    }

    /**
     * Puts arrays of capacity 4 or 8 back on their pool while it holds fewer than 10; other sizes,
     * or a full pool, are simply dropped. Slots 2 through 2*size-1 are nulled so a pooled array
     * keeps no keys or values.
     */
    private static void freeArrays(int[] hashes, Object[] array, int size) {
        synchronized (ArrayMap.class) {
            if (hashes.length == 8) {
                if (bigPoolSize < 10) {
                    array[0] = bigPool;
                    array[1] = hashes;
                    for (int index = (size << 1) - 1; index >= 2; index--) {
                        array[index] = null;
                    }
                    bigPool = array;
                    bigPoolSize++;
                }
            } else if (hashes.length == 4) {
                if (smallPoolSize < 10) {
                    array[0] = smallPool;
                    array[1] = hashes;
                    for (int index = (size << 1) - 1; index >= 2; index--) {
                        array[index] = null;
                    }
                    smallPool = array;
                    smallPoolSize++;
                }
            }
        }
    }

    /**
     * Only grows; a request at or below the current capacity is ignored. Entries move to arrays of
     * exactly minimumCapacity and the old arrays may return to a pool.
     */
    public void ensureCapacity(int minimumCapacity) {
        int[] oldHashes = this.hashes;
        if (oldHashes.length < minimumCapacity) {
            Object[] oldArray = this.array;
            allocArrays(minimumCapacity);
            int n = this.count;
            if (n > 0) {
                System.arraycopy(oldHashes, 0, this.hashes, 0, n);
                System.arraycopy(oldArray, 0, this.array, 0, this.count << 1);
            }
            freeArrays(oldHashes, oldArray, this.count);
        }
    }

    /**
     * Releases the arrays to a pool and switches to the shared empty arrays; an already empty map
     * is left untouched.
     */
    public void clear() {
        int n = this.count;
        if (n != 0) {
            freeArrays(this.hashes, this.array, n);
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
            this.count = 0;
        }
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    /**
     * Binary-searches the hashes, then walks forward and backward over entries with the same hash
     * comparing keys. A miss returns either the negative search result or ~end, the slot just past
     * the equal-hash run: for hashes [3,5,5,9] and an absent key of hash 5, end reaches 3, the
     * result is -4, and put inserts at 3.
     */
    int indexOf(Object key, int hash) {
        int n = this.count;
        if (n == 0) {
            return -1;
        }
        int binarySearch = ContainerHelpers.binarySearch(this.hashes, n, hash);
        if (binarySearch < 0) {
            return binarySearch;
        }
        if (key.equals(this.array[binarySearch << 1])) {
            return binarySearch;
        }
        int end = binarySearch + 1;
        while (end < n && this.hashes[end] == hash) {
            if (key.equals(this.array[end << 1])) {
                return end;
            }
            end++;
        }
        int start = binarySearch - 1;
        while (start >= 0 && this.hashes[start] == hash) {
            if (key.equals(this.array[start << 1])) {
                return start;
            }
            start--;
        }
        return ~end;
    }

    /**
     * A null key is stored with hash 0 and found by identity in indexOfNull.
     */
    public int indexOfKey(Object key) {
        return key == null ? indexOfNull() : indexOf(key, key.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Entries are compared regardless of position, against another ArrayMap or any
        // java.util.Map of the same size.
        if (obj instanceof ArrayMap) {
            ArrayMap arrayMap = (ArrayMap) obj;
            if (size() != arrayMap.size()) {
                return false;
            }
            int i = 0;
            try {
                while (i < this.count) {
                    K keyAt = keyAt(i);
                    V valueAt = valueAt(i);
                    Object otherValue = arrayMap.get(keyAt);
                    // A null value matches only if the other map really holds the key, so a null
                    // mapping is told apart from a missing one.
                    if (valueAt == null) {
                        if (otherValue != null || !arrayMap.containsKey(keyAt)) {
                            return false;
                        }
                    } else if (!valueAt.equals(otherValue)) {
                        return false;
                    }
                    i++;
                }
                return true;
            } catch (NullPointerException | ClassCastException e) {
                return false;
            }
        } else if (!(obj instanceof Map)) {
            return false;
        } else {
            Map map = (Map) obj;
            if (size() != map.size()) {
                return false;
            }
            int i = 0;
            try {
                while (i < this.count) {
                    K keyAt = keyAt(i);
                    V valueAt = valueAt(i);
                    Object otherValue = map.get(keyAt);
                    if (valueAt == null) {
                        if (otherValue != null || !map.containsKey(keyAt)) {
                            return false;
                        }
                    } else if (!valueAt.equals(otherValue)) {
                        return false;
                    }
                    i++;
                }
                return true;
            } catch (NullPointerException | ClassCastException e) {
                return false;
            }
        }
    }

    /**
     * The same search as indexOf over hash 0, but it matches only null keys, so a non-null key
     * whose hashCode is 0 is skipped.
     */
    int indexOfNull() {
        int n = this.count;
        if (n == 0) {
            return -1;
        }
        int binarySearch = ContainerHelpers.binarySearch(this.hashes, n, 0);
        if (binarySearch < 0) {
            return binarySearch;
        }
        if (this.array[binarySearch << 1] == null) {
            return binarySearch;
        }
        int end = binarySearch + 1;
        while (end < n && this.hashes[end] == 0) {
            if (this.array[end << 1] == null) {
                return end;
            }
            end++;
        }
        int start = binarySearch - 1;
        while (start >= 0 && this.hashes[start] == 0) {
            if (this.array[start << 1] == null) {
                return start;
            }
            start--;
        }
        return ~end;
    }

    /**
     * Linear scan of the odd value slots, returning the entry index or -1; a null argument matches
     * only null values.
     */
    int indexOfValue(Object value) {
        int limit = this.count * 2;
        Object[] array = this.array;
        int index = 1;
        if (value == null) {
            while (index < limit) {
                if (array[index] == null) {
                    return index >> 1;
                }
                index += 2;
            }
        } else {
            while (index < limit) {
                if (value.equals(array[index])) {
                    return index >> 1;
                }
                index += 2;
            }
        }
        return -1;
    }

    /**
     * Returns null both for a missing key and for a key mapped to null; containsKey tells the two
     * apart.
     */
    public V get(Object key) {
        int indexOfKey = indexOfKey(key);
        if (indexOfKey >= 0) {
            return (V) this.array[(indexOfKey << 1) + 1];
        }
        return null;
    }

    /**
     * The index is an entry position from 0 to size()-1; its key lives at slot 2*index.
     */
    public K keyAt(int index) {
        return (K) this.array[index << 1];
    }

    @Override
    public int hashCode() {
        int[] hashes = this.hashes;
        Object[] array = this.array;
        int n = this.count;
        int index = 0;
        int result = 0;
        int valueIndex = 1;
        while (index < n) {
            Object value = array[valueIndex];
            result += ((value == null ? 0 : value.hashCode()) ^ hashes[index]);
            index++;
            valueIndex += 2;
        }
        return result;
    }

    /**
     * Removes the entry at an entry position and returns its value. The last remaining entry
     * releases the arrays. Otherwise the tail shifts down in place, unless the arrays are longer
     * than 8 and under a third full; then smaller arrays are taken and the survivors copied in.
     */
    public V removeAt(int index) {
        Object[] oldArray = this.array;
        int keyIndex = index << 1;
        Object oldValue = oldArray[keyIndex + 1];
        int n = this.count;
        if (n <= 1) {
            freeArrays(this.hashes, oldArray, n);
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
            this.count = 0;
        } else {
            int[] oldHashes = this.hashes;
            int length = oldHashes.length;
            int newSize = 8;
            // With 24 slots and n = 7, 7 is below 24/3 = 8, so the map shrinks to capacity 8; with
            // 60 slots and n = 12 it shrinks to 12 + 6 = 18.
            if (length <= 8 || n >= oldHashes.length / 3) {
                int newCount = n - 1;
                this.count = newCount;
                if (index < newCount) {
                    int next = index + 1;
                    System.arraycopy(oldHashes, next, oldHashes, index, newCount - index);
                    Object[] currentArray = this.array;
                    System.arraycopy(currentArray, next << 1, currentArray, keyIndex, (this.count - index) << 1);
                }
                Object[] currentArray = this.array;
                int last = this.count;
                // Nulls the now unused last slot pair so the removed or shifted entry is no longer
                // referenced.
                currentArray[last << 1] = null;
                currentArray[(last << 1) + 1] = null;
            } else {
                // Shrink the storage when it is mostly empty.
                if (n > 8) {
                    newSize = n + (n >> 1);
                }
                allocArrays(newSize);
                this.count--;
                if (index > 0) {
                    System.arraycopy(oldHashes, 0, this.hashes, 0, index);
                    System.arraycopy(oldArray, 0, this.array, 0, keyIndex);
                }
                int newCount = this.count;
                if (index < newCount) {
                    int next = index + 1;
                    System.arraycopy(oldHashes, next, this.hashes, index, newCount - index);
                    System.arraycopy(oldArray, next << 1, this.array, keyIndex, (this.count - index) << 1);
                }
            }
        }
        return (V) oldValue;
    }

    public boolean isEmpty() {
        return this.count <= 0;
    }

    /**
     * Swaps the value at an entry position without touching the key or ordering, returning the old
     * value.
     */
    public V setValueAt(int index, V v) {
        int valueIndex = (index << 1) + 1;
        Object[] array = this.array;
        V oldValue = (V) array[valueIndex];
        array[valueIndex] = v;
        return oldValue;
    }

    public V valueAt(int index) {
        return (V) this.array[(index << 1) + 1];
    }

    /**
     * Replaces the value of an existing key, or inserts at the position indexOf gives so hashes
     * stay sorted; returns the old value, or null after an insert.
     */
    public V put(K k, V v) {
        int hash;
        int index;
        if (k == null) {
            index = indexOfNull();
            hash = 0;
        } else {
            hash = k.hashCode();
            index = indexOf(k, hash);
        }
        if (index >= 0) {
            int valueIndex = (index << 1) + 1;
            Object[] array = this.array;
            V oldValue = (V) array[valueIndex];
            array[valueIndex] = v;
            return oldValue;
        }
        int insertIndex = ~index;
        int n = this.count;
        int[] oldHashes = this.hashes;
        // When full, capacity grows to 4 from 0, to 8 from 4, and otherwise by half again, so 8
        // becomes 12 and 12 becomes 18; old arrays of length 4 or 8 go back to a pool.
        if (n >= oldHashes.length) {
            int newSize = 4;
            if (n >= 8) {
                newSize = n + (n >> 1);
            } else if (n >= 4) {
                newSize = 8;
            }
            Object[] oldArray = this.array;
            allocArrays(newSize);
            int[] newHashes = this.hashes;
            if (newHashes.length > 0) {
                System.arraycopy(oldHashes, 0, newHashes, 0, oldHashes.length);
                System.arraycopy(oldArray, 0, this.array, 0, oldArray.length);
            }
            freeArrays(oldHashes, oldArray, this.count);
        }
        int currentCount = this.count;
        // Shifts the tail right one entry, two object slots each, to open the insert position.
        if (insertIndex < currentCount) {
            int[] currentHashes = this.hashes;
            int next = insertIndex + 1;
            System.arraycopy(currentHashes, insertIndex, currentHashes, next, currentCount - insertIndex);
            Object[] currentArray = this.array;
            System.arraycopy(currentArray, insertIndex << 1, currentArray, next << 1, (this.count - insertIndex) << 1);
        }
        this.hashes[insertIndex] = hash;
        Object[] currentArray = this.array;
        int keyIndex = insertIndex << 1;
        currentArray[keyIndex] = k;
        currentArray[keyIndex + 1] = v;
        this.count++;
        return null;
    }

    /**
     * Returns the removed value, or null when the key is absent.
     */
    public V remove(Object key) {
        int indexOfKey = indexOfKey(key);
        if (indexOfKey >= 0) {
            return removeAt(indexOfKey);
        }
        return null;
    }

    public int size() {
        return this.count;
    }

    @Override
    public String toString() {
        // Prints {k=v, ...} and writes "(this Map)" in place of the map itself, so a map holding
        // itself does not recurse without end.
        if (isEmpty()) {
            return "{}";
        }
        // Starts the buffer at a rough 28 characters per entry.
        StringBuilder sb = new StringBuilder(this.count * 28);
        sb.append('{');
        for (int i = 0; i < this.count; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            K keyAt = keyAt(i);
            if (keyAt != this) {
                sb.append(keyAt);
            } else {
                sb.append("(this Map)");
            }
            sb.append('=');
            V valueAt = valueAt(i);
            if (valueAt != this) {
                sb.append(valueAt);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
