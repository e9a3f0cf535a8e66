/*
 * Stores clipboard texts in a local SQLite table, clip_tbl, where the text is the primary key and
 * a time column records when it was saved. Callers share one helper from getInstance. Each read,
 * insert or delete opens the database and closes it in its finally block. Saving a text that
 * already exists replaces its row with a new time, so getClips returns up to 30 distinct texts,
 * newest first. Errors are logged and turned into an empty list or 0.
 */
package app.clip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import util.Logger;

import com.baidu.simeji.App;

import java.util.ArrayList;
import java.util.List;

public class ClipDatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper together with schema version 1.
     */
    private static String databaseName = "ClipProvider.db";

    /**
     * Created lazily under the class lock in getInstance; every later call returns this same
     * object.
     */
    private static ClipDatabaseHelper instance;

    /**
     * Builds the helper on the application-wide context from App.requireInstance().
     */
    private ClipDatabaseHelper() {
        this(App.requireInstance());
    }

    /**
     * The null check runs inside the class lock, so two threads cannot each build a helper. The
     * context argument only matters on the first call.
     */
    public static ClipDatabaseHelper getInstance(Context context) {
        synchronized (ClipDatabaseHelper.class) {
            if (instance == null) {
                instance = new ClipDatabaseHelper(context);
            }
        }
        return instance;
    }


    /**
     * Version 1 with no cursor factory; SQLiteOpenHelper calls onUpgrade only when this number
     * exceeds the version stored in the file.
     */
    private ClipDatabaseHelper(Context context) {
        super(context, databaseName, null, 1);
    }

    /**
     * A null body is stored as an empty string. The time is wall-clock milliseconds, which
     * getClips sorts on.
     */
    private ContentValues createClipValues(String clipBody) {
        ContentValues values = new ContentValues();
        values.put("text", clipBody != null ? clipBody : "");
        values.put("time", System.currentTimeMillis());
        return values;
    }

    /**
     * 查询最近的剪切板，最多30条
     *
     * @return List<String>
     */
    public List<String> getClips() {
        // Never null: it stays empty when the table is empty or the query throws.
        List<String> clipList = new ArrayList<String>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = getReadableDatabase();
            // Sorts by time descending with limit "30", so the newest clip comes first. Rows
            // beyond 30 stay in the table but are not returned.
            cursor = database.query("clip_tbl", null, null, null, null, null, "time desc ", "30");
            if (cursor != null && cursor.getCount() > 0) {
                // The column index is looked up once, before the loop.
                int index = cursor.getColumnIndex("text");
                while (cursor.moveToNext()) {
                    clipList.add(cursor.getString(index));
                }
            }
        } catch (Exception e) {
            Logger.debugTag("ClipProvider", e.getMessage());
        } finally {
            // The cursor is closed before its database.
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return clipList;
    }


    /**
     * 插入单条剪切板
     *
     * @param clipBody clip内容
     * @return 插入行的 rowId，出错时为 0 或 -1
     */
    public long insertClip(String clipBody) {
        ContentValues values = createClipValues(clipBody);
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            // Because text is the primary key, CONFLICT_REPLACE drops the old row for an equal
            // text and inserts a fresh one. For example, copying "abc" again moves it to the top
            // of getClips. The call itself returns -1 on a conflict failure.
            return database.insertWithOnConflict("clip_tbl", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Logger.debugTag("ClipProvider", e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }
        // Reached only after an exception.
        return 0;
    }


    /**
     * 删除单条剪切板
     *
     * @param clipBody 剪切板内容
     * @return 删除的行数，出错时为 0
     */
    public long deleteClip(String clipBody) {
        String selection = "text = ? ";
        String[] args = {clipBody};
        ContentValues values = createClipValues(clipBody);
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            // Matches the exact text. Since text is unique, the returned row count is 0 or 1.
            return database.delete("clip_tbl", selection, args);
        } catch (Exception e) {
            Logger.debugTag("ClipProvider", e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return 0;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" keeps this harmless if the table is already present.
        String table_sql = " create table if not exists clip_tbl ( text text primary key, time long ) ";
        db.execSQL(table_sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades only log the two versions; the schema is left as it is.
        Logger.debugTag("ClipProvider", "oldVersion:" + oldVersion);
        Logger.debugTag("ClipProvider", "newVersion:" + newVersion);
    }
}
