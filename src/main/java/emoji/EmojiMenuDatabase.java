/*
 * Persists how often each emoji has been used in one SQLite table and returns the emojis most-used
 * first. incrementEmojiCount tries to insert a new row with count 1 and, when the insert is
 * rejected, increments the existing row instead. getRecentEmojis reads the rows back ordered by
 * count and joins them with ":::". Both methods are synchronized on the single process-wide
 * instance, so calls through them never interleave.
 */
package emoji;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class EmojiMenuDatabase extends SQLiteOpenHelper {
    private static volatile EmojiMenuDatabase instance;

    private EmojiMenuDatabase(Context context) {
        super(context, "EmojiMenuProvider.db", null, 1);
    }

    /**
     * This is double-checked lazy creation, and the volatile field publishes the finished object
     * to other threads. Only the first caller's Context reaches the helper; later arguments are
     * ignored.
     */
    public static EmojiMenuDatabase getInstance(Context c) {
        if (instance == null) {
            synchronized (EmojiMenuDatabase.class) {
                if (instance == null) {
                    instance = new EmojiMenuDatabase(c);
                }
            }
        }
        return instance;
    }

    /**
     * The UNIQUE constraint makes a second insert of the same emoji fail, and incrementEmojiCount
     * relies on that failure to switch to an UPDATE.
     */
    static void createTable(SQLiteDatabase db) {
        String sql = "create table IF NOT EXISTS emojimenu"
                + " (emoji text UNIQUE, count integer); ";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    public synchronized String getRecentEmojis() {
        String result = "";
        SQLiteDatabase db = getWritableDatabase();
        // No columns are projected, so index 0 is the first declared column, emoji. For example,
        // rows a=5 and b=2 produce "a:::b".
        Cursor cursor = db.query("emojimenu", null, null, null, null, null, "count desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String key = cursor.getString(0);
                result += key + ":::";
            }

            if (!TextUtils.isEmpty(result)) {
                // drop the trailing separator
                result = result.substring(0, result.length() - ":::".length());
            }
            cursor.close();
        }
        return result;
    }

    public synchronized void incrementEmojiCount(String key) {
        ContentValues values = new ContentValues();
        values.put("emoji", key);
        values.put("count", 1);

        SQLiteDatabase db = getWritableDatabase();
        // insert returns -1 when the row is rejected, such as when the emoji already exists. The
        // first call therefore stores 1, and each later call adds 1.
        if (db.insert("emojimenu", null, values) == -1) {
            try {
                db.execSQL("UPDATE emojimenu SET count=count+1 WHERE emoji=?", new Object[]{key});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
