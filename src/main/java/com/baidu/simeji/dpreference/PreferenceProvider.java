/*
 * Serves each table in the path as a SharedPreferences file of the same name, opened on first use
 * by getStore() and cached for the provider's lifetime. query() reads the path as table, key and
 * type code and returns a one-column cursor holding the value, or key/value rows for code 200.
 * insert() funnels into update(), which writes under the type code, and delete() removes the key.
 * Every write goes through SharedPreferencesStore, whose edits are applied asynchronously.
 */
package com.baidu.simeji.dpreference;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.preference.PreferenceStore;

/**
 * Shares the app's preferences across its processes. It runs in the main process, where callers
 * use getStore() directly; other processes reach the same stores through content URIs of the form
 * content://AUTHORITY/table/key/code, the code naming the value type (see
 * PreferenceProviderAccess: 1 boolean, 2 and 302 string, 3 int, 4 long, 5 float, 100 flag,
 * 200 all).
 */
public class PreferenceProvider extends ContentProvider {
    public static final String AUTHORITY = "com.facemoji.lite.indian.dpreference";

    public static final int CODE_BOOLEAN = 1;
    public static final int CODE_STRING = 2;
    public static final int CODE_INT = 3;
    public static final int CODE_LONG = 4;
    public static final int CODE_FLOAT = 5;
    /**
     * Read and written exactly as CODE_BOOLEAN.
     */
    public static final int CODE_FLAG = 100;
    public static final int CODE_ALL = 200;
    /**
     * Has no branch of its own: it falls into the string default in query() and update(), as does
     * any unknown code.
     */
    public static final int CODE_STRING_VALUE = 302;

    /** Set when the provider is created, i.e. in the process that owns the preferences. */
    public static volatile PreferenceProvider instance;

    /**
     * One store per table name; only getStore() touches it, under the provider's lock.
     */
    private final Map<String, PreferenceStore> stores = new HashMap<>();

    public static Uri buildUri(String tableName, String key, int code) {
        return Uri.parse("content://" + AUTHORITY + "/" + tableName + "/" + key + "/" + code);
    }

    @Override
    public boolean onCreate() {
        // Lets code in the same process call getStore() directly instead of going through a
        // ContentResolver.
        instance = this;
        return true;
    }

    /**
     * Synchronized because calls from other processes arrive on binder threads and the HashMap is
     * not thread-safe. Returns null while the provider has no context yet.
     */
    public synchronized PreferenceStore getStore(String name) {
        PreferenceStore store = stores.get(name);
        if (store == null) {
            Context context = getContext();
            if (context == null) {
                return null;
            }
            store = new SharedPreferencesStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
            stores.put(name, store);
        }
        return store;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 3) {
            return null;
        }
        PreferenceStore store = getStore(seg.get(0));
        String key = seg.get(1);
        // A non-numeric code segment throws NumberFormatException here, before the store is
        // checked.
        int code = Integer.parseInt(seg.get(2));
        if (store == null) {
            return null;
        }
        // The key segment is ignored. Each value comes out with the type it was stored as.
        if (code == CODE_ALL) {
            MatrixCursor all = new MatrixCursor(new String[]{"key", "value"});
            for (Map.Entry<String, Object> e : store.getAll().entrySet()) {
                all.addRow(new Object[]{e.getKey(), e.getValue()});
            }
            return all;
        }
        // An absent key yields a null cursor rather than a row holding a default.
        if (!store.contains(key)) {
            return null;
        }
        Object value;
        switch (code) {
            case CODE_BOOLEAN:
            case CODE_FLAG:
                // A cursor has no boolean column type, so true travels as 1 and false as 0. A key
                // stored under another type makes SharedPreferences throw ClassCastException.
                value = store.getBoolean(key, false) ? 1 : 0;
                break;
            case CODE_INT:
                value = store.getInt(key, 0);
                break;
            case CODE_LONG:
                value = store.getLong(key, 0L);
                break;
            case CODE_FLOAT:
                value = store.getFloat(key, 0f);
                break;
            default:
                value = store.getString(key, null);
                break;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        cursor.addRow(new Object[]{value});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Same path rules and store as update(). Returns the given URI whether or not anything was
        // written.
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> seg = uri.getPathSegments();
        // Needs only the table and key segments. Returns 1 even when the key was not present.
        PreferenceStore store = seg.size() < 2 ? null : getStore(seg.get(0));
        if (store == null) {
            return 0;
        }
        store.remove(seg.get(1));
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> seg = uri.getPathSegments();
        // Needs three segments and non-null values, otherwise 0 and nothing is written.
        PreferenceStore store = seg.size() < 3 || values == null ? null : getStore(seg.get(0));
        if (store == null) {
            return 0;
        }
        // A "key" entry in values overrides the key segment of the path.
        String key = values.containsKey("key") ? values.getAsString("key") : seg.get(1);
        switch (Integer.parseInt(seg.get(2))) {
            case CODE_BOOLEAN:
            case CODE_FLAG:
                // A missing or non-boolean value stores false.
                store.setBoolean(key, Boolean.TRUE.equals(values.getAsBoolean("value")));
                break;
            case CODE_INT:
                // getAsInteger returns null for a missing or unconvertible value, and unboxing it
                // throws NullPointerException. The same holds for the long and float branches.
                store.setInt(key, values.getAsInteger("value"));
                break;
            case CODE_LONG:
                store.setLong(key, values.getAsLong("value"));
                break;
            case CODE_FLOAT:
                store.setFloat(key, values.getAsFloat("value"));
                break;
            default:
                // A null string value makes the SharedPreferences editor remove the key.
                store.setString(key, values.getAsString("value"));
                break;
        }
        return 1;
    }

    /** A PreferenceStore over one SharedPreferences file. */
    static class SharedPreferencesStore implements PreferenceStore {
        /**
         * apply() updates the in-memory map at once and writes to disk later, so a read right
         * after a set already sees the new value.
         */
        private final SharedPreferences prefs;

        SharedPreferencesStore(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public String getString(String name, String def) {
            return prefs.getString(name, def);
        }

        @SuppressWarnings("unchecked")
        @Override
        public Map<String, Object> getAll() {
            return (Map<String, Object>) prefs.getAll();
        }

        @Override
        public boolean getBoolean(String name, boolean def) {
            return prefs.getBoolean(name, def);
        }

        @Override
        public float getFloat(String name, float def) {
            return prefs.getFloat(name, def);
        }

        @Override
        public int getInt(String name, int def) {
            return prefs.getInt(name, def);
        }

        @Override
        public long getLong(String name, long def) {
            return prefs.getLong(name, def);
        }

        @Override
        public void setString(String name, String value) {
            prefs.edit().putString(name, value).apply();
        }

        @Override
        public void setBoolean(String name, boolean value) {
            prefs.edit().putBoolean(name, value).apply();
        }

        @Override
        public void setFloat(String name, float value) {
            prefs.edit().putFloat(name, value).apply();
        }

        @Override
        public void setInt(String name, int value) {
            prefs.edit().putInt(name, value).apply();
        }

        @Override
        public void setLong(String name, long value) {
            prefs.edit().putLong(name, value).apply();
        }

        @Override
        public boolean contains(String name) {
            return prefs.contains(name);
        }

        @Override
        public void remove(String key) {
            prefs.edit().remove(key).apply();
        }

        @Override
        public String getStringOrDefault(String name, String def) {
            // Treats an empty string like an absent one: a stored "" returns def.
            String value = prefs.getString(name, null);
            return value == null || value.isEmpty() ? def : value;
        }

        @Override
        public void putString(String name, String value) {
            // Same write as setString(), with its asynchronous apply().
            setString(name, value);
        }
    }
}
