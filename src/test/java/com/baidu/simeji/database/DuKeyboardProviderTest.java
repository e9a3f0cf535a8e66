/*
 * Registers DuKeyboardProvider under its authority with Robolectric and reaches it only through a
 * ContentResolver, as another process would. The first test inserts a row, updates it by its own
 * row address and queries it back. The second test checks that a path the provider does not know
 * throws.
 */
package com.baidu.simeji.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 6: the skin content provider answers queries and updates (as other processes reach it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DuKeyboardProviderTest {
    private static final Uri SKINS = Uri.parse("content://com.facemoji.lite.indian.skin/caldavia");

    @Test
    public void insertsQueriesAndUpdatesSkinRows() {
        // Without this registration the resolver has no provider for the authority, and the insert
        // below would not reach it.
        Robolectric.setupContentProvider(DuKeyboardProvider.class, "com.facemoji.lite.indian.skin");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        ContentValues values = new ContentValues();
        values.put("skinid", "ocean");
        values.put("skintype", 2);
        Uri row = resolver.insert(SKINS, values);
        // parseId reads the id from the last path segment of the returned row address; a positive
        // id means the insert succeeded.
        long id = ContentUris.parseId(row);
        assertTrue(id > 0);

        ContentValues update = new ContentValues();
        update.put("skintype", 5);
        // An update by the row's own address must touch exactly one row.
        assertEquals(1, resolver.update(row, update, null, null));

        try (Cursor cursor = resolver.query(SKINS, new String[]{"skinid", "skintype"}, "skinid=?",
                new String[]{"ocean"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(5, cursor.getInt(1));
            // A count of 1 shows that the update changed the existing row rather than adding a
            // second one.
            assertEquals(1, cursor.getCount());
        }
    }

    /**
     * The path "other" is not one the provider serves, so the query must throw
     * IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void unknownUriIsRejected() {
        Robolectric.setupContentProvider(DuKeyboardProvider.class, "com.facemoji.lite.indian.skin");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.query(Uri.parse("content://com.facemoji.lite.indian.skin/other"), null, null, null, null);
    }
}
