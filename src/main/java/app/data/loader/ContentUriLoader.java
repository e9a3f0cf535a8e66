/*
 * Loads data for a content URI and reloads whenever the provider reports a change there. The first
 * load registers a ContentObserver whose callback calls load again, and start drops that observer
 * so the next load registers a fresh one. buildCursorFetcher must be called before setSelection,
 * which otherwise throws.
 */
package app.data.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import app.data.DataSource;
import data.loader.CursorQuery;

public class ContentUriLoader<DATA> extends DataSource<DATA> {
    private final ContentResolver resolver;
    private final Uri uri;
    private ContentObserver observer;
    private CursorQuery cursorFetcher;

    public ContentUriLoader(Context context, Uri uri) {
        resolver = context.getApplicationContext().getContentResolver();
        this.uri = uri;
    }

    private void checkFetcher() {
        if (cursorFetcher == null) {
            Throwable cause = new IllegalAccessError("Should call buildCursorFetcher before.");
            throw new RuntimeException(cause);
        }
    }

    @Override
    public void start() {
        if (observer != null) {
            resolver.unregisterContentObserver(observer);
            observer = null;
        }
        super.start();
    }

    @Override
    public void load() {
        if (observer == null) {
            // The lock is the class object, so it is shared by every instance; two threads calling
            // load together still register only one observer here.
            synchronized (ContentUriLoader.class) {
                if (observer == null) {
                    observer = new ContentObserver(mainHandler) {
                        @Override
                        public void onChange(boolean selfChange) {
                            super.onChange(selfChange);
                            ContentUriLoader.this.load();
                        }
                    };
                    // Passing true also reports changes to URIs below this one.
                    resolver.registerContentObserver(uri, true, observer);
                }
            }
        }
        super.load();
    }

    /**
     * Reuses the existing query after a reset, so each loader keeps a single CursorQuery.
     */
    public CursorQuery buildCursorFetcher() {
        if (cursorFetcher == null) {
            cursorFetcher = new CursorQuery(resolver, uri);
        } else {
            cursorFetcher.reset();
        }
        return cursorFetcher;
    }

    public void setSelection(String selection) {
        checkFetcher();
        cursorFetcher.setSortOrder(selection);
    }
}
