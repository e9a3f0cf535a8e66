/*
 * Wraps the typed readers and writers of PreferenceProviderAccess so that no exception escapes. A
 * failing read is passed to ErrorReporter and answers with the caller's default, while a failing
 * write is reported and dropped. Arguments pass through unchanged, so the guards and URI codes of
 * each wrapped method apply as they are. readFlag, readAll and deleteValue have no wrapper in this
 * class.
 */
package app.preference;

import android.content.Context;

import app.util2.ErrorReporter;

public class SafePreferences {
    /**
     * Delegates to readString (code 302), so it pairs with putString, not putStringValue.
     */
    public static String getString(Context context, String tableName, String key, String defValue) {
        try {
            return PreferenceProviderAccess.readString(context, tableName, key, defValue);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return defValue;
        }
    }

    /**
     * defValue comes back both for a missing row inside readBoolean and for a thrown exception, so
     * callers cannot tell a failed read from an absent key.
     */
    public static boolean getBoolean(Context context, String tableName, String key, boolean defValue) {
        try {
            return PreferenceProviderAccess.readBoolean(context, tableName, key, defValue);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return defValue;
        }
    }

    public static float getFloat(Context context, String tableName, String key, float defValue) {
        try {
            return PreferenceProviderAccess.readFloat(context, tableName, key, defValue);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return defValue;
        }
    }

    public static int getInt(Context context, String tableName, String key, int defValue) {
        try {
            return PreferenceProviderAccess.readInt(context, tableName, key, defValue);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return defValue;
        }
    }

    public static long getLong(Context context, String tableName, String key, long defValue) {
        try {
            return PreferenceProviderAccess.readLong(context, tableName, key, defValue);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return defValue;
        }
    }

    /**
     * Reads through code 2, pairing with putStringValue rather than putString.
     */
    public static String getStringValue(Context context, String tableName, String key, String defValue) {
        try {
            return PreferenceProviderAccess.readStringValue(context, tableName, key, defValue);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return defValue;
        }
    }

    /**
     * Here defValue is the value stored. writeString already catches update failures itself, so
     * this catch sees only exceptions from outside that inner try, such as building the URI or
     * sending the broadcast.
     */
    public static void putString(Context context, String tableName, String key, String defValue) {
        try {
            PreferenceProviderAccess.writeString(context, tableName, key, defValue);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static void putBoolean(Context context, String tableName, String key, boolean defValue) {
        try {
            PreferenceProviderAccess.writeBoolean(context, tableName, key, defValue);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * This is the one writer whose update failures reach this catch, because writeFloat has no
     * inner catch, so a failed float write is reported without any broadcast.
     */
    public static void putFloat(Context context, String tableName, String key, float defValue) {
        try {
            PreferenceProviderAccess.writeFloat(context, tableName, key, defValue);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static void putInt(Context context, String tableName, String key, int defValue) {
        try {
            PreferenceProviderAccess.writeInt(context, tableName, key, defValue);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static void putLong(Context context, String tableName, String key, long defValue) {
        try {
            PreferenceProviderAccess.writeLong(context, tableName, key, defValue);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static void putStringValue(Context context, String tableName, String key, String defValue) {
        try {
            PreferenceProviderAccess.writeStringValue(context, tableName, key, defValue);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
}
