/*
 * Exposes two SQLite tables, CaldaVia and FILE_THEME, through a content provider whose URI match
 * codes encode both the table and whether the URI names a whole table or one row. Each public
 * operation resolves the URI with matchUriOrThrow and picks the table with getTableName. Each
 * operation then runs against one writable database that getDatabase opens on first use and then
 * reuses. Row URIs narrow the caller's selection through appendIdClause, and insert, delete,
 * update and bulkInsert notify observers of the URI afterwards. applyBatch and bulkInsert wrap
 * their work in a transaction on that shared database, so the whole call commits or rolls back
 * together.
 */
package com.baidu.simeji.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import app.caldavia.CaldaViaDbHelper;

import java.util.ArrayList;

import util.Logger;

public class DuKeyboardProvider extends ContentProvider {
    /**
     * The array order must match the match codes: index 0 is reached by codes 1 and 2, and index 1
     * by codes 4097 and 4098.
     */
    private static final String[] tableNames = new String[]{"CaldaVia","FILE_THEME"};
    /**
     * The matcher is static, so every instance registers its paths into the same matcher in the
     * constructor.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Cached writable database, created on first use inside the synchronized getDatabase and
     * reused by every operation afterwards.
     */
    private SQLiteDatabase database;

    public DuKeyboardProvider() {
        // 1/2: CaldaVia table and row, 4097/4098: FILE_THEME table and row
        uriMatcher.addURI("com.facemoji.lite.indian.skin", "caldavia", 1);
        uriMatcher.addURI("com.facemoji.lite.indian.skin", "caldavia/#", 2);
        uriMatcher.addURI("com.facemoji.lite.indian.skin", "FILE_THEME", 4097);
        uriMatcher.addURI("com.facemoji.lite.indian.skin", "FILE_THEME/#", 4098);
    }


    private static int matchUriOrThrow(Uri uri, String methodSignature) {
        final int match = uriMatcher.match(uri);
        // UriMatcher returns NO_MATCH (-1) for an unregistered path, so any negative code means an
        // unknown URI; caldavia/abc fails here because # matches digits only.
        if (match < 0) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return match;
    }

    // the upper bits of the match code select the table
    private static String getTableName(int match) {
        // For example, 2 >> 12 = 0 selects CaldaVia and 4098 (0x1002) >> 12 = 1 selects
        // FILE_THEME. A code of 8192 or more would index past the array.
        return tableNames[match >> 12];
    }
    /**
     * Shared by insert and bulkInsert; because it reuses the cached database, rows inserted during
     * bulkInsert join that method's open transaction.
     */
    private Uri insertRow(Uri uri, final int match, ContentValues values) {
        final SQLiteDatabase db = getDatabase(getContext());
        final String tableName = getTableName(match);
        long rowId;
        // Only whole-table URIs accept inserts; a row URI such as caldavia/5 is rejected.
        if (match != 1 && match != 4097) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Uri itemUri = null;
        try {
            // With "nullcol" as the null-column hack, an empty ContentValues still inserts a row
            // with that column set to NULL. The result is null when the insert returns -1 or a
            // SQLiteException reaches the catch below, and bulkInsert counts only non-null results.
            rowId = db.insert(tableName, "nullcol", values);
            if (rowId != -1) {
                // For example, rowId 7 on the caldavia table URI yields that URI with /7 appended,
                // the same form the row cases of query, update and delete accept.
                itemUri = ContentUris.withAppendedId(uri, rowId);
            }
            return itemUri;
        } catch (SQLiteException ex) {
            Logger.logStackTrace(ex);
        }
        return itemUri;
    }

    /**
     * Example: id "5" with selection "name=?" gives "_id=5 AND (name=?)", and a null selection
     * gives just "_id=5".
     */
    private String appendIdClause(String id,String selection){
        final StringBuilder sb = new StringBuilder(256);
        sb.append("_id=").append(id);
        if(selection != null){
            // The parentheses keep an OR inside the caller's selection from escaping the id
            // restriction.
            sb.append(" AND (")
                    .append(selection)
                    .append(')');
        }
        return sb.toString();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        final int match = matchUriOrThrow(uri, "delete");
        final SQLiteDatabase db = getDatabase(getContext());
        final String tableName = getTableName(match);
        try {
            switch (match) {
                case 1:
                case 4097:{
                    // A null selection deletes every row of the table.
                    count = db.delete(tableName, selection, selectionArgs);
                    break;
                }
                case 2:
                case 4098: {
                    // Path "caldavia/5" splits into ["caldavia", "5"], so segment 1 is the row
                    // id.
                    count = db.delete(tableName, appendIdClause(uri.getPathSegments().get(1), selection),
                            selectionArgs);
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
            }
        } catch (SQLiteException ex) {
            // The exception is only logged, so count stays 0 and observers are still notified
            // below.
            Logger.logStackTrace(ex);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Only the CaldaVia table URI has a MIME type; row URIs and FILE_THEME URIs throw.
        switch (matchUriOrThrow(uri, "getType")) {
            case 1:
                return "vnd.android.cursor.dir/dukeyboard-caldavia";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = matchUriOrThrow(uri, "insert");
        final Uri insertUri = insertRow(uri, match, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return insertUri;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = matchUriOrThrow(uri, "query");
        final SQLiteDatabase db = getDatabase(getContext());
        final String tableName = getTableName(match);
        Cursor cursor = null;
        // Null when the URI has no limit parameter, which leaves the query unbounded.
        final String limit = getLimit(uri);
        try {
            switch (match) {
                case 1:
                case 4097:{
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null,
                            sortOrder, limit);
                    break;
                }
                case 2:
                case 4098: {
                    cursor = db.query(tableName, projection,
                            appendIdClause(uri.getPathSegments().get(1), selection),
                            selectionArgs, null, null, sortOrder, limit);
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
            }
        } catch (SQLiteException ex) {
            // On a failure the method returns null instead of a cursor, so callers must check for
            // null.
            Logger.logStackTrace(ex);
        } catch (RuntimeException ex) {
            Logger.logStackTrace(ex);
        }
        return cursor;
    }



    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        final int match = matchUriOrThrow(uri, "update");
        final SQLiteDatabase db = getDatabase(getContext());
        final String tableName = getTableName(match);
        int count;
        // Unlike delete and query, there is no try/catch here, so a SQLiteException reaches the
        // caller and the notification below is skipped.
        switch (match) {
            case 1: {
                count = db.update(tableName, values, selection, selectionArgs);
                break;
            }
            case 2:
            case 4098:{
                count = db.update(tableName, values,
                        appendIdClause(uri.getPathSegments().get(1), selection),
                        selectionArgs);
                break;
            }
            case 4097:{
                count = db.update(tableName, values, selection, selectionArgs);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    private String getLimit(Uri uri) {
        // For a URI ending in ?limit=20 this returns "20", which query passes straight to
        // SQLiteDatabase.query as its LIMIT.
        return uri.getQueryParameter("limit");
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // The base applyBatch applies each operation through this provider's own insert, update
        // and delete, which use the same cached database. Those calls therefore run inside this
        // transaction.
        final SQLiteDatabase db = getDatabase(getContext());
        db.beginTransaction();
        try {
            // If any operation throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back every change made by the batch.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Synchronized so two threads calling it for the first time cannot both open a database. The
     * context is used only on that first call.
     */
    synchronized SQLiteDatabase getDatabase(Context context) {
        if (database != null) {
            return database;
        }
        final CaldaViaDbHelper dbHelper = new CaldaViaDbHelper(context, "DuKeyboardProvider.db");
        return database = dbHelper.getWritableDatabase();
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final int match = matchUriOrThrow(uri, "bulkInsert");
        final SQLiteDatabase db = getDatabase(getContext());
        int numValues = 0;
        // One transaction for all rows means the rows commit together. A row URI makes insertRow
        // throw, which ends the transaction without success and discards earlier inserts.
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                // Null entries are skipped and not counted, so the return value can be smaller
                // than the array length.
                if (cv == null) {
                    continue;
                }
                final Uri insertUri = insertRow(uri, match, cv);
                if (insertUri != null) {
                    numValues++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return numValues;
    }
}
