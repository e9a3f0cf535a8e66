/*
 * Reads and writes single preference values through the ContentResolver. Each value is addressed
 * by a URI that PreferenceProvider.buildUri builds from a table name, a key and an integer code,
 * and writers and readers of the same value use matching codes. Methods that take a key do
 * nothing, or return their default or false, when context is null or the table name or key is
 * empty; readAll checks only context. Readers take the "value" column of the first row and close
 * the cursor. Most writers call update and, if it throws, send a package-restricted broadcast with
 * the key, value and code, then report the exception.
 */
package app.preference;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.simeji.dpreference.PreferenceProvider;

import java.util.HashMap;
import java.util.Map;

import app.util2.ErrorReporter;
import app.util2.IoUtils;

public class PreferenceProviderAccess {
    /**
     * There is no caller default: the result is true only when the row's value column holds
     * exactly 1. A null cursor, no row, or any other number such as 0 or 2 gives false.
     */
    public static boolean readFlag(Context context, String tableName, String key) {
        boolean result = false;
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(tableName) || context == null) {
            return false;
        }
        int value;
        Cursor cursor = context.getContentResolver().query(PreferenceProvider.buildUri(tableName, key, 100), null, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            value = 0;
        } else {
            value = cursor.getInt(cursor.getColumnIndex("value"));
        }
        IoUtils.closeQuietly(cursor);
        if (value == 1) {
            result = true;
        }
        return result;
    }

    /**
     * Returns every row as a map from key to a boxed value whose Java type follows each row's
     * storage type.
     */
    public static Map<String, Object> readAll(Context context, String tableName) {
        Map<String, Object> map = new HashMap();
        if (context == null) {
            return map;
        }
        // Uses the literal key "all" with code 200, and unlike the key-based readers it passes
        // tableName on without an emptiness check.
        Cursor cursor = context.getContentResolver().query(PreferenceProvider.buildUri(tableName, "all", 200), null, null, null, null);
        // An empty or null cursor leaves the map empty; if two rows share a key, map.put keeps the
        // later one.
        while (cursor != null && cursor.moveToNext()) {
            Object object;
            String key = cursor.getString(cursor.getColumnIndex("key"));
            // Cursor.getType gives FIELD_TYPE_INTEGER (1), FLOAT (2), STRING (3) or BLOB (4).
            // FIELD_TYPE_NULL (0) falls to default and stores null under the key. Integers arrive
            // as Long and floats as Float, so callers expecting Integer must go through Number.
            switch (cursor.getType(cursor.getColumnIndex("value"))) {
                case 1:
                    object = Long.valueOf(cursor.getLong(cursor.getColumnIndex("value")));
                    break;
                case 2:
                    object = Float.valueOf(cursor.getFloat(cursor.getColumnIndex("value")));
                    break;
                case 3:
                    object = cursor.getString(cursor.getColumnIndex("value"));
                    break;
                case 4:
                    object = cursor.getBlob(cursor.getColumnIndex("value"));
                    break;
                default:
                    object = null;
                    break;
            }
            map.put(key, object);
        }
        IoUtils.closeQuietly(cursor);
        return map;
    }

    /**
     * Unlike readFlag, a missing row yields def. def is encoded as 1 or 0 so that the shared
     * comparison turns it back into the same boolean: def=true with no row gives value 1 and
     * returns true. A stored value other than 1 returns false even when def is true.
     */
    public static boolean readBoolean(Context context, String tableName, String key, boolean def) {
        boolean result = false;
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(key) || context == null) {
            return def;
        }
        int value;
        Cursor cursor = context.getContentResolver().query(PreferenceProvider.buildUri(tableName, key, 1), null, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            value = def ? 1 : 0;
        } else {
            value = cursor.getInt(cursor.getColumnIndex("value"));
        }
        IoUtils.closeQuietly(cursor);
        if (value == 1) {
            result = true;
        }
        return result;
    }

    /**
     * Code 302 pairs with writeString. def survives only when there is no row; an existing row's
     * column value replaces it.
     */
    public static String readString(Context context, String tableName, String key, String def) {
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(key) || context == null) {
            return def;
        }
        String value = def;
        Cursor cursor = context.getContentResolver().query(PreferenceProvider.buildUri(tableName, key, 302), null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            value = cursor.getString(cursor.getColumnIndex("value"));
        }
        IoUtils.closeQuietly(cursor);
        return value;
    }

    /**
     * Code 5 pairs with writeFloat; def is returned on a failed guard or an empty result.
     */
    public static float readFloat(Context context, String tableName, String key, float def) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(tableName) || context == null) {
            return def;
        }
        float value = def;
        Cursor cursor = context.getContentResolver().query(PreferenceProvider.buildUri(tableName, key, 5), null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            value = cursor.getFloat(cursor.getColumnIndex("value"));
        }
        IoUtils.closeQuietly(cursor);
        return value;
    }

    /**
     * Code 3 pairs with writeInt. For example, an empty key returns def without any query; a
     * present row returns its value column read as int.
     */
    public static int readInt(Context context, String tableName, String key, int def) {
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(key) || context == null) {
            return def;
        }
        int value = def;
        Cursor cursor = context.getContentResolver().query(PreferenceProvider.buildUri(tableName, key, 3), null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            value = cursor.getInt(cursor.getColumnIndex("value"));
        }
        IoUtils.closeQuietly(cursor);
        return value;
    }

    /**
     * Code 4 pairs with writeLong, and getLong keeps values wider than an int intact.
     */
    public static long readLong(Context context, String tableName, String key, long def) {
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(key) || context == null) {
            return def;
        }
        long value = def;
        Cursor cursor = context.getContentResolver().query(PreferenceProvider.buildUri(tableName, key, 4), null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            value = cursor.getLong(cursor.getColumnIndex("value"));
        }
        IoUtils.closeQuietly(cursor);
        return value;
    }

    /**
     * Same shape as readString, but code 2 pairs with writeStringValue and deleteValue rather than
     * writeString.
     */
    public static String readStringValue(Context context, String tableName, String key, String def) {
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(key) || context == null) {
            return def;
        }
        String value = def;
        Cursor cursor = context.getContentResolver().query(PreferenceProvider.buildUri(tableName, key, 2), null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            value = cursor.getString(cursor.getColumnIndex("value"));
        }
        IoUtils.closeQuietly(cursor);
        return value;
    }

    /**
     * Deletes through the code 2 URI that readStringValue and writeStringValue use. A failed guard
     * skips the call, and the count that delete returns is discarded.
     */
    public static void deleteValue(Context context, String tableName, String key) {
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(key) && context != null) {
            context.getContentResolver().delete(PreferenceProvider.buildUri(tableName, key, 2), null, null);
        }
    }

    /**
     * Stores a Boolean under code 1, which readBoolean queries. If update throws, the broadcast
     * carries key, value and type 1 but not tableName, then ErrorReporter gets the exception;
     * nothing is rethrown.
     */
    public static void writeBoolean(Context context, String tableName, String key, boolean value) {
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(key) && context != null) {
            Uri tableUri = PreferenceProvider.buildUri(tableName, key, 1);
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("value", Boolean.valueOf(value));
            try {
                context.getContentResolver().update(tableUri, cv, null, null);
            } catch (Exception e) {
                Intent intent = new Intent("com.baidu.simeji.dpreference.SharePreferenceReceiver");
                // setPackage limits delivery of the fallback broadcast to receivers in this
                // application.
                intent.setPackage(context.getPackageName());
                intent.putExtra("key", key);
                intent.putExtra("value", value);
                intent.putExtra("type", 1);
                context.sendBroadcast(intent);
                ErrorReporter.report(e);
            }
        }
    }

    /**
     * Same update-then-broadcast fallback as writeBoolean, with code 302 matching readString; a
     * null value goes into ContentValues as is.
     */
    public static void writeString(Context context, String tableName, String key, String value) {
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(key) && context != null) {
            Uri tableUri = PreferenceProvider.buildUri(tableName, key, 302);
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("value", value);
            try {
                context.getContentResolver().update(tableUri, cv, null, null);
            } catch (Exception e) {
                Intent intent = new Intent("com.baidu.simeji.dpreference.SharePreferenceReceiver");
                intent.setPackage(context.getPackageName());
                intent.putExtra("key", key);
                intent.putExtra("value", value);
                intent.putExtra("type", 302);
                context.sendBroadcast(intent);
                ErrorReporter.report(e);
            }
        }
    }

    /**
     * Unlike the other writers, this one has no catch and no broadcast fallback, so an exception
     * from update reaches the caller; SafePreferences.putFloat catches it.
     */
    public static void writeFloat(Context context, String tableName, String key, float value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(tableName) && context != null) {
            Uri tableUri = PreferenceProvider.buildUri(tableName, key, 5);
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("value", Float.valueOf(value));
            context.getContentResolver().update(tableUri, cv, null, null);
        }
    }

    /**
     * Code 3 matches readInt; the fallback broadcast's value extra is an int.
     */
    public static void writeInt(Context context, String tableName, String key, int value) {
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(key) && context != null) {
            Uri tableUri = PreferenceProvider.buildUri(tableName, key, 3);
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("value", Integer.valueOf(value));
            try {
                context.getContentResolver().update(tableUri, cv, null, null);
            } catch (Exception e) {
                Intent intent = new Intent("com.baidu.simeji.dpreference.SharePreferenceReceiver");
                intent.setPackage(context.getPackageName());
                intent.putExtra("key", key);
                intent.putExtra("value", value);
                intent.putExtra("type", 3);
                context.sendBroadcast(intent);
                ErrorReporter.report(e);
            }
        }
    }

    /**
     * Code 4 matches readLong; the fallback broadcast's value extra is a long.
     */
    public static void writeLong(Context context, String tableName, String key, long value) {
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(key) && context != null) {
            Uri tableUri = PreferenceProvider.buildUri(tableName, key, 4);
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("value", Long.valueOf(value));
            try {
                context.getContentResolver().update(tableUri, cv, null, null);
            } catch (Exception e) {
                Intent intent = new Intent("com.baidu.simeji.dpreference.SharePreferenceReceiver");
                intent.setPackage(context.getPackageName());
                intent.putExtra("key", key);
                intent.putExtra("value", value);
                intent.putExtra("type", 4);
                context.sendBroadcast(intent);
                ErrorReporter.report(e);
            }
        }
    }

    /**
     * Code 2 matches readStringValue and deleteValue; its fallback broadcast uses type 2 instead
     * of the 302 that writeString sends.
     */
    public static void writeStringValue(Context context, String tableName, String key, String value) {
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(key) && context != null) {
            Uri tableUri = PreferenceProvider.buildUri(tableName, key, 2);
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("value", value);
            try {
                context.getContentResolver().update(tableUri, cv, null, null);
            } catch (Exception e) {
                Intent intent = new Intent("com.baidu.simeji.dpreference.SharePreferenceReceiver");
                intent.setPackage(context.getPackageName());
                intent.putExtra("key", key);
                intent.putExtra("value", value);
                intent.putExtra("type", 2);
                context.sendBroadcast(intent);
                ErrorReporter.report(e);
            }
        }
    }
}
