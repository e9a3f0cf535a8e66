/*
 * Reads saved themes from the FILE_THEME content provider, newest first, and turns each row into a
 * JSON object with id, themeId and title. Only rows whose gallery folder exists are returned. The
 * other rows are passed to deleteThemes, which removes their folders and provider rows. load()
 * registers one ContentObserver so that provider changes trigger another load. start() unregisters
 * that observer before delegating. ThemeCursorParser is an inner class because it calls
 * deleteThemes on the enclosing loader after closing the cursor.
 */
package com.baidu.simeji.skins.data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.baidu.simeji.App;
import com.baidu.simeji.common.util.ExternalStrageUtil;

import java.io.File;
import java.util.ArrayList;

import app.data.DataSource;
import app.flow.MappedSupplier;
import app.flow.Supplier;
import app.util2.FileUtils;
import data.loader.CursorQuery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ThemeProviderLoader extends DataSource<JSONArray> {
    /**
     * SkinDataSource uses this key to register the loader.
     */
    public static final String TAG = "h";
    private ContentResolver contentResolver;
    /**
     * Null means no observer is currently registered with contentResolver.
     */
    private ContentObserver contentObserver;

    public ThemeProviderLoader() {
        contentResolver = App.requireInstance().getContentResolver();
        Uri uri = Uri.parse("content://com.facemoji.lite.indian.skin/FILE_THEME");
        CursorQuery cursorQuery = new CursorQuery(contentResolver, uri);
        // Rows come back by the time column in descending order, and the returned array keeps that
        // order.
        cursorQuery.setSortOrder("time DESC");
        setLoader(new ThemeCursorParser(cursorQuery));
    }

    @Override
    public void start() {
        // Dropping the observer here lets the next load() register a fresh one.
        if (contentObserver != null) {
            contentResolver.unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        super.start();
    }

    @Override
    public void load() {
        // The outer check skips locking once an observer exists. The inner check, under a
        // class-wide lock shared by all instances, stops two threads from each registering an
        // observer.
        if (contentObserver == null) {
            synchronized (ThemeProviderLoader.class) {
                if (contentObserver == null) {
                    // Change callbacks are delivered through the inherited mainHandler, and each
                    // one reloads the whole list.
                    contentObserver = new ContentObserver(mainHandler) {
                        @Override
                        public void onChange(boolean selfChange) {
                            super.onChange(selfChange);
                            ThemeProviderLoader.this.load();
                        }
                    };
                    // With notifyForDescendants set to true, changes to row URIs such as
                    // FILE_THEME/7 also fire the observer.
                    contentResolver.registerContentObserver(Uri.parse("content://com.facemoji.lite.indian.skin/FILE_THEME"), true, contentObserver);
                }
            }
        }
        // Runs the ThemeCursorParser loader set in the constructor.
        super.load();
    }

    /**
     * Expects objects carrying "id" and "themeId", as built by ThemeCursorParser. Each entry's
     * gallery folder is deleted immediately, and its row delete is queued. All the queued deletes
     * are applied in one batch at the end.
     */
    public void deleteThemes(JSONArray themes) {
        if (themes == null) {
            return;
        }
        Uri uri = Uri.parse("content://com.facemoji.lite.indian.skin/FILE_THEME");
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (int index = 0; index < themes.length(); index++) {
            try {
                JSONObject themeJson = themes.getJSONObject(index);
                int id = themeJson.optInt("id", -1);
                // an invalid id aborts the whole deletion
                if (id < 0) {
                    // Folders already deleted for earlier entries stay deleted, but none of the
                    // queued row deletes is applied.
                    return;
                }
                String themeId = themeJson.optString("themeId");
                String galleryPath = SkinDataSource.getGalleryPath(themeId);
                FileUtils.deletePath(galleryPath);

                ContentProviderOperation delete = ContentProviderOperation.newDelete(ContentUris.withAppendedId(uri, id)).build();
                operations.add(delete);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            contentResolver.applyBatch("com.facemoji.lite.indian.skin", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the cursor into the list of themes whose folders exist, and schedules cleanup of
     * the rest.
     */
    public class ThemeCursorParser extends MappedSupplier<Cursor, JSONArray> {
        public ThemeCursorParser(Supplier<Cursor> source) {
            super(source);
        }

        @Override
        protected JSONArray convert(Cursor cursor) {
            // A null cursor gives a null result, and nothing is deleted.
            if (cursor != null) {
                JSONArray toBeDeleted = new JSONArray();
                try {
                    // Column indexes are looked up once, before the loop.
                    int _id = cursor.getColumnIndex("_id");
                    int displayName = cursor.getColumnIndex("theme_id");
                    cursor.getColumnIndex("MD5");
                    int title = cursor.getColumnIndex("title");
                    JSONArray jsonArray = new JSONArray();
                    // For an empty cursor, moveToFirst fails and isAfterLast is true, so the
                    // result is an empty array.
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        JSONObject theme = new JSONObject();
                        try {
                            String displayNameString = cursor.getString(displayName);
                            theme.put("id", cursor.getInt(_id));
                            theme.put("themeId", displayNameString);
                            theme.put("title", cursor.getString(title));
                            File gallery = ExternalStrageUtil.getSubDirectory(App.requireInstance(), "gallery");
                            File target = new File(gallery, displayNameString);
                            // A row is kept only if gallery/<theme_id> exists as a directory. For
                            // example, theme_id "abc" needs the folder gallery/abc.
                            if (target.exists() && target.isDirectory()) {
                                jsonArray.put(theme);
                            } else {
                                toBeDeleted.put(theme);
                            }
                        } catch (JSONException e) {
                            // If a put fails, that row is left out of both lists.
                            e.printStackTrace();
                        }
                    }
                    return jsonArray;
                } finally {
                    cursor.close();
                    if (toBeDeleted.length() > 0) {
                        deleteThemes(toBeDeleted);
                    }
                }
            }
            return null;
        }
    }


}
