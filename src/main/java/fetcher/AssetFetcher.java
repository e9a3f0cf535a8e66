/*
 * Base for fetchers that read a bundled asset. loadData opens it through the subclass's openData
 * and keeps the result, and cleanup later passes that same object to closeData. The asset path
 * serves as the fetcher's id.
 */
package fetcher;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;

import com.bumptech.glide.Priority;

public abstract class AssetFetcher<T> implements DataFetcher<T> {
    private final String assetPath;
    private final AssetManager assetManager;
    private T data;

    public AssetFetcher(AssetManager assetManager, String assetPath) {
        this.assetManager = assetManager;
        this.assetPath = assetPath;
    }

    @Override
    public String getId() {
        return assetPath;
    }

    @Override
    public T loadData(Priority priority) throws IOException {
        // Kept so cleanup can close it; a second call replaces the reference, so cleanup closes
        // only the latest result.
        data = openData(assetManager, assetPath);
        return data;
    }

    @Override
    public void cleanup() {
        if (data == null) {
            // We didn't successfully open anything.
            return;
        }

        try {
            closeData(data);
        } catch (IOException e) {
            // Ignored
            if (Log.isLoggable("AssetUriFetcher", Log.VERBOSE)) {
                Log.v("AssetUriFetcher", "Failed to close data", e);
            }
        }
    }

    /**
     * Opening runs synchronously inside loadData, so there is nothing in progress to interrupt.
     */
    @Override
    public void cancel() {
        // Cannot cancel.
    }

    /**
     * Opens the asset for reading.
     */
    protected abstract T openData(AssetManager assetManager, String path) throws IOException;

    /**
     * Close opened asset.
     */
    protected abstract void closeData(T data) throws IOException;
}
