/*
 * A base class for typed access to one named SharedPreferences file. It keeps the application
 * context rather than the caller's, so holding a preferences object does not retain an Activity.
 * Reads return the given default when a key is absent. Writes go through applyEditor.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.SharedPreferencesCompat;

public abstract class BasePreferences {

    protected Context context;
    protected SharedPreferences prefs;

    protected BasePreferences(Context context, String prefsFile, int mode) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(prefsFile, mode);
    }

    /**
     * EditorCompat applies the edit with apply(), which updates the in-memory values at once and
     * writes to disk asynchronously.
     */
    public static void applyEditor(SharedPreferences.Editor editor) {
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    public int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    public boolean getBoolean(String key, boolean defVal) {
        return prefs.getBoolean(key, defVal);
    }

    /**
     * Each put opens its own editor and applies it, so several puts mean several separate
     * asynchronous writes.
     */
    public void putInt(String key, int value) {
        if( prefs == null ) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        applyEditor(editor);
    }

    public void putBoolean(String key, boolean value) {
        if( prefs == null ) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        applyEditor(editor);
    }
}
