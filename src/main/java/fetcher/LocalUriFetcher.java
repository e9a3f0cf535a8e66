/*
 * Base for fetchers that open a content Uri through the ContentResolver. loadData calls the
 * subclass's openData and keeps the result, and cleanup hands that result to closeData. The Uri's
 * string form serves as the id.
 */
package fetcher;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

import com.bumptech.glide.Priority;

public abstract class LocalUriFetcher<T> implements DataFetcher<T> {
    private final Context context;
    private final Uri uri;
    private T data;

    public LocalUriFetcher(Context context, Uri uri) {
        // Holds the application context so the fetcher does not keep a shorter-lived context
        // alive.
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    @Override
    public String getId() {
        return uri.toString();
    }

    /**
     * Final so that subclasses change only opening and closing; FileNotFoundException is the only
     * checked exception that can escape.
     */
    @Override
    public final T loadData(Priority priority)
            throws FileNotFoundException {
        final ContentResolver contentResolver = context.getContentResolver();
        data = openData(uri, contentResolver);
        return data;
    }

    /**
     * Returns an opened resource for the given Uri.
     */
    protected abstract T openData(Uri uri, ContentResolver contentResolver)
            throws FileNotFoundException;

    /**
     * Closes the resource returned by {@link #openData(Uri, ContentResolver)}.
     */
    protected abstract void closeData(T data) throws IOException;

    @Override
    public void cleanup() {
        // Nothing to close when loadData never ran or returned null; close errors are logged only
        // at verbose level.
        if (data != null) {
            try {
                closeData(data);
            } catch (IOException e) {
                // Ignored
                if (Log.isLoggable("LocalUriFetcher", Log.VERBOSE)) {
                    Log.v("LocalUriFetcher", "failed to close data", e);
                }
            }
        }
    }

    @Override
    public void cancel() {
        // Do nothing.
    }
}
