/*
 * The test writes a version-3 database by hand, with the old CaldaVia and FILE_THEME tables and
 * one applied skin row. It then opens the same file through CaldaViaDbHelper so the helper brings
 * it up to date. Last, it reads that row back through both old and new columns and checks the
 * version the helper leaves behind.
 */
package app.caldavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The applied-skin database: an old one is brought up to the current columns, rows kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaldaViaDbHelperTest {

    @Test
    public void upgradeFromVersion3KeepsTheAppliedSkinAndFillsTheNewColumns() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("skins.db"), null);
        old.execSQL("create table CaldaVia (_id integer primary key autoincrement, skinid text, skintype integer, themetype integer, fontcolor integer, googleid text, time long, version integer)");
        old.execSQL("create table FILE_THEME (_id INTEGER PRIMARY KEY AUTOINCREMENT, theme_id TEXT, MD5 TEXT, title TEXT, time LONG, version TEXT)");
        old.execSQL("insert into CaldaVia (skinid, skintype, themetype) values ('my_skin', 1, 5)");
        // Version 3 is the point the helper upgrades from. The handle is closed so the helper
        // opens the file afresh.
        old.setVersion(3);
        old.close();

        // The same file name makes the helper open the database just written rather than a new
        // one.
        SQLiteDatabase db = new CaldaViaDbHelper(context, "skins.db").getWritableDatabase();
        Cursor c = db.rawQuery("select skinid, themetype, account, contribute_state, backup_state, server_id from CaldaVia", null);
        assertTrue(c.moveToFirst());
        assertEquals("my_skin", c.getString(0));
        assertEquals(5, c.getInt(1));
        // A row from before the new columns reads "" in the text columns and 0 in the state
        // columns, the values the upgrade must fill in.
        assertEquals("", c.getString(2));
        assertEquals(0, c.getInt(3));
        assertEquals(0, c.getInt(4));
        assertEquals("", c.getString(5));
        c.close();
        assertEquals(6, db.getVersion());
    }
}
