/*
 * Implements SharedPreferences for a named file over SafePreferences and PreferenceProviderAccess,
 * with a map in front as a read cache. Getters look in the map first, matching the boxed type they
 * return, and fall back to SafePreferences on a miss. The editor collects changes and, on commit,
 * writes each one, updates the map and notifies the registered listeners key by key. Once a key is
 * cached it is answered from memory, so a later change made by another process is not seen through
 * this object.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.preference.PreferenceProviderAccess;
import app.preference.SafePreferences;

/**
 * A preferences file of the main process seen from another process: reads and writes go through
 * the PreferenceProvider, and values read or written here are kept in memory. String sets are not
 * carried by the provider.
 */
public class CachedSharedPreferences implements SharedPreferences {
    private final Context context;
    private final String name;
    /**
     * Values by key as last read or written here, guarded by this object's monitor, which cached,
     * remember, getAll and commit all take.
     */
    private final Map<String, Object> cache = new HashMap<>();
    /**
     * Copy-on-write, so commit can walk the listeners while another thread registers or
     * unregisters one.
     */
    private final List<OnSharedPreferenceChangeListener> listeners = new CopyOnWriteArrayList<>();

    public CachedSharedPreferences(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    private synchronized Object cached(String key) {
        return cache.get(key);
    }

    private synchronized void remember(String key, Object value) {
        cache.put(key, value);
    }

    @Override
    public Map<String, ?> getAll() {
        // Always asks the provider, then merges into the cache; putAll only adds, so a key deleted
        // elsewhere but cached here stays cached.
        Map<String, Object> all = PreferenceProviderAccess.readAll(context, name);
        synchronized (this) {
            cache.putAll(all);
        }
        return all;
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        // A cached value of another type under the same key is ignored and the provider is asked
        // instead.
        Object value = cached(key);
        if (value instanceof String) {
            return (String) value;
        }
        String read = SafePreferences.getString(context, name, key, null);
        // Only a non-null read is cached, so a missing key goes back to SafePreferences on every
        // call and defValue is never stored.
        if (read != null) {
            remember(key, read);
        }
        return read != null ? read : defValue;
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        throw new UnsupportedOperationException("string sets are not shared across processes");
    }

    @Override
    public int getInt(String key, int defValue) {
        // Unlike getString, a value read on a miss is not cached; getLong, getFloat and getBoolean
        // behave the same way.
        Object value = cached(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return SafePreferences.getInt(context, name, key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        Object value = cached(key);
        if (value instanceof Long) {
            return (Long) value;
        }
        return SafePreferences.getLong(context, name, key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        Object value = cached(key);
        if (value instanceof Float) {
            return (Float) value;
        }
        return SafePreferences.getFloat(context, name, key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Object value = cached(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return SafePreferences.getBoolean(context, name, key, defValue);
    }

    @Override
    public boolean contains(String key) {
        // A cached key answers at once; otherwise getAll reads the whole file, which also fills
        // the cache.
        return cached(key) != null || getAll().containsKey(key);
    }

    @Override
    public Editor edit() {
        // Each call gets a fresh editor with its own pending changes; nothing reaches the provider
        // until commit or apply.
        return new CachedEditor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.remove(listener);
    }

    /** Collects changes and hands them to the provider on apply or commit. */
    private class CachedEditor implements Editor {
        /**
         * Pending value per key; a later put or remove of the same key replaces the earlier one.
         */
        private final Map<String, Object> changes = new HashMap<>();
        private boolean clear;

        @Override
        public Editor putString(String key, @Nullable String value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            throw new UnsupportedOperationException("string sets are not shared across processes");
        }

        @Override
        public Editor putInt(String key, int value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor remove(String key) {
            // The editor object itself marks a removal, since no put can store it as a value.
            changes.put(key, this);
            return this;
        }

        @Override
        public Editor clear() {
            clear = true;
            return this;
        }

        @Override
        public boolean commit() {
            // Clear runs before the collected changes, so puts in the same edit survive: clear
            // then putString("a", "x") leaves only a. The keys to delete come from getAll, read
            // from the provider.
            if (clear) {
                for (String key : getAll().keySet()) {
                    PreferenceProviderAccess.deleteValue(context, name, key);
                }
                synchronized (CachedSharedPreferences.this) {
                    cache.clear();
                }
            }
            for (Map.Entry<String, Object> change : changes.entrySet()) {
                String key = change.getKey();
                Object value = change.getValue();
                // A removal, or a putString with null, deletes the key from both the provider and
                // the cache.
                if (value == this || value == null) {
                    PreferenceProviderAccess.deleteValue(context, name, key);
                    synchronized (CachedSharedPreferences.this) {
                        cache.remove(key);
                    }
                } else {
                    if (value instanceof String) {
                        SafePreferences.putString(context, name, key, (String) value);
                    } else if (value instanceof Integer) {
                        SafePreferences.putInt(context, name, key, (Integer) value);
                    } else if (value instanceof Long) {
                        SafePreferences.putLong(context, name, key, (Long) value);
                    } else if (value instanceof Float) {
                        SafePreferences.putFloat(context, name, key, (Float) value);
                    } else if (value instanceof Boolean) {
                        SafePreferences.putBoolean(context, name, key, (Boolean) value);
                    }
                    // The value is cached as its boxed type, which the matching getter then
                    // returns without a provider read.
                    remember(key, value);
                }
                // Listeners hear every changed key on the committing thread, even if the value is
                // unchanged; keys wiped only by clear are not reported.
                for (OnSharedPreferenceChangeListener listener : listeners) {
                    listener.onSharedPreferenceChanged(CachedSharedPreferences.this, key);
                }
            }
            // Returns true whatever the provider calls did.
            return true;
        }

        @Override
        public void apply() {
            // Runs every write synchronously on the caller's thread rather than in the background.
            commit();
        }
    }
}
