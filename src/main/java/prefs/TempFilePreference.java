package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which md5 a partly downloaded file (.temp) belongs to, keyed by the file's name, so a download
 * resumes only a partial file of the same version. Kept in a preference file of its own.
 */
public class TempFilePreference {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("temp_file_preference", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
