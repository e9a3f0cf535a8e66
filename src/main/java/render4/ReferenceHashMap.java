/*
 * A hash map whose keys are held through weak references registered with a reference queue, while
 * its values stay strongly held. Entries chain in the buckets of an array that doubles once size
 * passes three quarters of its length. A key reachable only through the map can be collected, but
 * its entry still counts in size until drainClearedValues polls the queue, unlinks it and returns
 * its value. Entry, key and value views share one EntryIterator, which skips collected entries and
 * fails fast through modCount. Most operations first call the empty onAccess hook.
 */
package render4;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class ReferenceHashMap<K, V>extends AbstractMap<K, V>implements Map<K, V> {

    /**
     * Map entry that is itself the weak reference to its key. The key's hash, and whether the key
     * was null, are captured at construction. That lets the entry still be found in its bucket,
     * and told apart from a cleared key, after the referent is collected.
     */
    private static final class WeakEntry<K, V>extends WeakReference<K>implements Entry<K, V> {
	WeakEntry<K, V> next;
	boolean nullKey;
	int hash;
	V value;
	WeakEntry(K key, V value, ReferenceQueue<K> queue) {
	    super(key, queue);
	    this.nullKey = key == null;
	    this.hash = nullKey ? 0: key.hashCode();
	    this.value = value;
	}

	@Override
	public boolean equals(Object o) {
	    if (o instanceof Entry) {
		Entry<?, ?> entry = (Entry<?, ?>)o;
		Object k = super.get();
		// Keys and values are compared with null-aware equality; a collected referent reads as
		// null here.
		return (k == null ? k == entry.getKey(): k.equals(entry.getKey()))
		    && (value == null ? value == entry.getValue(): value.equals(entry.getValue()));
	    }
	    return false;
	}

	@Override
	public K getKey() {return super.get();}
	@Override
	public V getValue() {return value;}
	@Override
	public int hashCode() {return hash ^ (value == null ? 0: value.hashCode());}
	@Override
	public V setValue(V object) {
	    V ret = value;
	    value = object;
	    return ret;
	}
	@Override
	public String toString() {return super.get() + "=" + value;}
    }


    /**
     * Walks buckets from index 0 upward and each chain from its head, handing each live entry to
     * the transformer to yield a key, a value or the entry itself. expectedModCount starts at the
     * map's modCount, so any structural change not made through this iterator's remove makes the
     * next next() or remove() throw.
     */
    class EntryIterator<R>implements Iterator<R> {
	final Transformer<R, K, V> transformer;
	private int index = 0;
	private int expectedModCount = modCount;
	private WeakEntry<K, V> nextEntry;
	private K nextKey;
	private WeakEntry<K, V> lastReturned;
	EntryIterator(Transformer<R, K, V> transformer) {this.transformer = transformer;}

	@Override
	public boolean hasNext() {
	    // nextKey holds a strong reference to the key found by the previous hasNext, so that entry
	    // cannot be cleared before next() returns it.
	    if (nextEntry != null && (nextKey != null || nextEntry.nullKey)) {
		return true;
	    }
	    while (true) {
		if (nextEntry == null) {
		    // skip empty buckets
		    while (nextEntry == null && index < table.length)
			nextEntry = table[index++];
		}
		if (nextEntry != null) {
		    nextKey = nextEntry.get();
		    // Entries whose key was collected are skipped; a null-key entry is live even though
		    // get() returns null for it.
		    if (nextKey != null || nextEntry.nullKey)
			break;
		    nextEntry = nextEntry.next;
		} else
		    break;
	    }
	    return nextEntry != null;
	}

	@Override
	public R next() {
	    if (expectedModCount == modCount) {
		if (!hasNext()) {
		    throw new NoSuchElementException();
		}
		lastReturned = nextEntry;
		nextEntry = nextEntry.next;
		R result = transformer.transform(lastReturned);
		// Dropping the strong reference lets the returned key become collectable again.
		nextKey = null;
		return result;
	    } else {
		throw new ConcurrentModificationException();
	    }
	}

	@Override
	public void remove() {
	    if (expectedModCount == modCount) {
		if (lastReturned == null) {
		    throw new IllegalStateException();
		}
		removeEntry(lastReturned);
		lastReturned = null;
		// removeEntry raised modCount by exactly one, so matching it keeps this iterator valid
		// while other iterators see the change.
		expectedModCount++;
	    } else {
		throw new ConcurrentModificationException();
	    }
	}

    }


    /**
     * Maps an entry to the element type an iterator yields.
     */
    interface Transformer<R, K, V> {
	R transform(Entry<K, V> entry);
    }

    /**
     * Load factor scaled by 10000, so 7500 means 0.75.
     */
    private final int loadFactor;
    private final ReferenceQueue<K> queue;
    /**
     * put doubles the table once size exceeds this value.
     */
    private int threshold;
    WeakEntry<K, V>[] table;
    volatile int modCount;
    /**
     * Reused by every drainClearedValues call, so a returned list is overwritten by the next call.
     */
    ArrayList clearedValues = new ArrayList();
    int size;
    Set<K> keySet;
    Collection<V> values;
    public ReferenceHashMap() {this(16);}
    private void putAllFrom(Map<? extends K, ? extends V> map) {
	Set<? extends Entry<? extends K, ? extends V>> entrySet = map.entrySet();
	if (entrySet != null) {
	    super.putAll(map);
	}
    }
    private static <K, V>WeakEntry<K, V>[] newTable(int size) {
	WeakEntry<K, V>[] rc = new WeakEntry[size];
	return rc;

    }
    /**
     * Example: loadFactor 7500 with 16 buckets gives 7500*16/10000 = 12. The long arithmetic keeps
     * the product from overflowing int for large tables.
     */
    private void updateThreshold() {
	threshold = (int)((long)loadFactor * (long)table.length / 10000);
    }

    /**
     * Doubles the table and relinks each entry into its new bucket using its cached hash, so
     * entries whose key was collected move as well. Null-key entries stay in bucket 0.
     */
    private void rehash() {
	int length = table.length * 2;
	if (length == 0)
	    length = 1;
	WeakEntry<K, V>[] newData = newTable(length);
	for (int i = 0; i < table.length; i++) {
	    WeakEntry<K, V> entry = table[i];
	    while (entry != null) {
		int index = entry.nullKey? 0: (entry.hash & 0x7fffffff) % length;
		WeakEntry<K, V> next = entry.next;
		entry.next = newData[index];
		newData[index] = entry;
		entry = next;
	    }
	}
	table = newData;
	updateThreshold();
    }

    /**
     * Returns the entry whose live key equals the argument. For null, it returns the entry marked
     * as the null key, which put and rehash both keep in bucket 0. Collected entries never match,
     * because equals is then called with their null referent.
     */
    WeakEntry<K, V> findEntry(Object object) {
	onAccess();
	if (object != null) {
	    WeakEntry<K, V> weakEntry = table[(object.hashCode() & 0x7fffffff) % table.length];
	    while (weakEntry != null) {
		if (!object.equals(weakEntry.get())) {
		    weakEntry = weakEntry.next;
		} else {
		    return weakEntry;
		}
	    }
	    return null;
	}
	for (WeakEntry<K, V> weakEntry = table[0]; weakEntry != null; weakEntry = weakEntry.next) {
	    if (weakEntry.nullKey)
		return weakEntry;
	}
	return null;
    }
    /**
     * Empty hook run at the start of most reads and writes.
     */
    void onAccess() {
    }
    @Override
    public void clear() {
	// An empty map is left untouched, so modCount does not change.
	if (size > 0) {
	    size = 0;
	    Arrays.fill(table, null);
	    // Counts as one structural change. The queue is then emptied so that drainClearedValues
	    // does not later poll references of the discarded entries.
	    modCount++;
	    while (queue.poll() != null);
	}
    }
    @Override
    public boolean containsKey(Object key) {
	return findEntry(key) != null;
    }
    @Override
    public boolean containsValue(Object object) {
	onAccess();
	// Scans buckets from the last to the first and counts only entries whose key is still live or
	// is the null key. A null argument matches entries holding a null value.
	if (object != null) {
	    int i = table.length;
	    while (true) {
		int index = i - 1;
		if (i <= 0)
		    return false;
		for (WeakEntry<K, V> weakEntry = table[index]; weakEntry != null; weakEntry = weakEntry.next) {
		    if ((weakEntry.get() != null || weakEntry.nullKey) && object.equals(weakEntry.value))
			return true;
		}
		i = index;
	    }
	} else {
	    int i = table.length;
	    while (true) {
		int index = i - 1;
		if (i <= 0)
		    return false;
		for (WeakEntry<K, V> weakEntry = table[index]; weakEntry != null; weakEntry = weakEntry.next) {
		    if ((weakEntry.get() != null || weakEntry.nullKey) && weakEntry.value == null)
			return true;
		}
		i = index;
	    }
	}
    }
    /**
     * Unlinks the given entry object by identity from the bucket chosen by its cached hash. If the
     * entry is no longer in the table, nothing changes, not even modCount or size.
     */
    void removeEntry(WeakEntry<K, V> toRemove) {
	int index = (toRemove.hash & 0x7fffffff) % table.length;
	WeakEntry<K, V> entry = table[index];
	WeakEntry<K, V> last = null;
	while (entry != null) {
	    if (toRemove == entry) {
		modCount++;
		if (last == null) {
		    table[index] = entry.next;
		} else {
		    last.next = entry.next;
		}
		size--;
		return;
	    }
	    last = entry;
	    entry = entry.next;
	}
    }
    @Override
    public Set<Entry<K, V>> entrySet() {
	onAccess();
	return new AbstractSet<Entry<K, V>>() {
	    @Override
	    public void clear() {
		ReferenceHashMap.this.clear();
	    }
	    @Override
	    public boolean contains(Object object) {
		if (object instanceof Entry) {
		    WeakEntry<K, V> e = findEntry(((Entry)object).getKey());
		    // The found entry must still have a live key, or be the null-key entry, before the
		    // whole entry, value included, is compared.
		    if (e != null && (e.get() != null || e.nullKey)) {
			return object.equals(e);
		    }
		    return false;
		}

		return false;
	    }

	    @Override
	    public Iterator<Entry<K, V>> iterator() {
		return new EntryIterator(new Transformer<Entry<K, V>, K, V>() {
		    @Override
		    public Entry<K, V> transform(Entry<K, V> entry) {
			return entry;
		    }
		});
	    }
	    @Override
	    public boolean remove(Object object) {
		if (!contains(object))
		    return false;

		ReferenceHashMap.this.remove(((Entry)object).getKey());
		return true;
	    }

	    @Override
	    public int size() {
		return ReferenceHashMap.this.size();
	    }
	};
    }
    /**
     * Polls every entry whose key has been collected, unlinks it and gathers its value. Example:
     * if two keys were collected and one of them had already been removed by remove(), both
     * entries are polled. Only the one still linked lowers size, so the list holds one value.
     */
    public List<V> drainClearedValues() {
	ArrayList<V> clearedValues = this.clearedValues;
	clearedValues.clear();
	do {
	    WeakEntry<K, V> toPurge = (WeakEntry<K, V>)this.queue.poll();
	    if (toPurge == null)
		break;

	    V value = toPurge.getValue();
	    int before = size;
	    removeEntry(toPurge);
	    // Entries no longer in the table are not reported.
	    if (size != before)
		clearedValues.add(value);
	} while (true);
	return clearedValues;
    }
    @Override
    public V get(Object key) {
	WeakEntry<K, V> e;
	onAccess();
	if (key != null) {
	    e = table[(key.hashCode() & 0x7fffffff) % table.length];
	    while (e != null) {
		if (!key.equals(e.get()))
		    e = e.next;
		else
		    return e.value;
	    }

	    return null;
	}
	e = table[0];
	while (e != null) {
	    if (!e.nullKey) {
		e = e.next;
	    } else {
		return e.value;
	    }
	}

	return null;
    }

    @Override
    public boolean isEmpty() {
	return size() == 0;
    }
    @Override
    public Set<K> keySet() {
	onAccess();
	if (keySet == null) {

	    keySet = new AbstractSet<K>() {
		@Override
		public void clear() {
		    ReferenceHashMap.this.clear();
		}
		@Override
		public boolean contains(Object object) {
		    return containsKey(object);
		}
		@Override
		public Iterator<K> iterator() {
		    return new EntryIterator(new Transformer<K, K, V>() {
			@Override
			public K transform(Entry<K, V> entry) {
			    return entry.getKey();
			}
		    });
		}
		@Override
		public boolean remove(Object object) {
		    if (!containsKey(object))
			return false;

		    ReferenceHashMap.this.remove(object);
		    return true;
		}
		@Override
		public int size() {
		    return ReferenceHashMap.this.size();
		}

		@Override
		public Object[] toArray() {
		    // Copies through the iterator, so collected keys are left out of the array.
		    Collection<K> list = new ArrayList(size());
		    for (K k: this) {

			list.add(k);
		    }

		    return list.toArray();
		}
		@Override
		public <T>T[] toArray(T[] array) {
		    Collection<K> list = new ArrayList(size());
		    for (K k: this) {

			list.add(k);
		    }

		    return list.toArray(array);
		}
	    };
	}
	return keySet;
    }
    @Override
    public V put(K key, V value) {
	onAccess();
	int index;
	WeakEntry<K, V> entry;
	if (key != null) {
	    index = (key.hashCode() & 0x7fffffff) % table.length;
	    entry = table[index];
	    while (entry != null) {
		if (key.equals(entry.get())) {
		    break;
		}
		entry = entry.next;
	    }
	} else {
	    index = 0;
	    for (entry = table[0]; entry != null && !entry.nullKey; entry = entry.next) {
	    }
	}
	if (entry == null) {
	    modCount++;
	    // size is raised before the threshold check, so the table grows as soon as the new count
	    // exceeds it. Example: with 16 buckets and threshold 12, the 13th key triggers growth to
	    // 32 buckets.
	    size++;
	    if (size > threshold) {
		rehash();
		// The bucket index was computed for the old length and must be recomputed after rehash.
		if (key != null) {
		    index = (key.hashCode() & 0x7fffffff) % table.length;
		} else {
		    index = 0;
		}
	    }
	    WeakEntry<K, V> newEntry = new WeakEntry(key, value, queue);

	    newEntry.next = table[index];
	    table[index] = newEntry;
	    return null;
	}
	Object result = entry.value;
	entry.value = value;
	return (V)result;
    }
    @Override
    public void putAll(Map<? extends K, ? extends V> map) {

	putAllFrom(map);
    }
    @Override
    public V remove(Object key) {
	onAccess();
	int index;
	WeakEntry<K, V> entry;
	WeakEntry<K, V> last;
	Object ret = null;
	if (key != null) {
	    index = (key.hashCode() & 0x7fffffff) % table.length;
	    entry = table[index];
	    last = null;
	    while (entry != null && !key.equals(entry.get())) {
		last = entry;
		entry = entry.next;
	    }
	} else {
	    index = 0;
	    entry = table[0];
	    last = null;
	    while (entry != null && !entry.nullKey) {
		last = entry;
		entry = entry.next;
	    }
	}
	if (entry != null) {

	    modCount++;
	    if (last == null) {
		table[index] = entry.next;
	    } else {
		last.next = entry.next;
	    }
	    size--;
	    ret = entry.value;
	}
	return (V)ret;
    }

    @Override
    public int size() {
	onAccess();
	return size;
    }
    @Override
    public Collection<V> values() {
	onAccess();
	if (values == null) {
	    values = new AbstractCollection<V>() {
		@Override
		public void clear() {
		    ReferenceHashMap.this.clear();
		}
		@Override
		public boolean contains(Object object) {
		    return containsValue(object);
		}
		@Override
		public Iterator<V> iterator() {
		    return new EntryIterator(new Transformer<V, K, V>() {
			@Override
			public V transform(Entry<K, V> entry) {
			    return entry.getValue();
			}
		    });
		}
		@Override
		public int size() {
		    return ReferenceHashMap.this.size();
		}
	    };
	}
	return values;
    }

    /**
     * A negative capacity is rejected and zero becomes one bucket. With one bucket the threshold
     * is 0, so the first put already doubles the table.
     */
    public ReferenceHashMap(int capacity) {
	if (capacity < 0)
	    throw new IllegalArgumentException();

	size = 0;
	table = newTable(capacity == 0? 1: capacity);
	loadFactor = 7500;
	updateThreshold();
	queue = new ReferenceQueue();
    }
}
