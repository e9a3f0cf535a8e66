/*
 * Opens an asset as an InputStream for the base fetcher and closes that stream on cleanup; open
 * failures such as a missing path surface from loadData as IOException.
 */
package fetcher;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetStreamFetcher extends AssetFetcher<InputStream> {
    public AssetStreamFetcher(AssetManager assetManager, String assetPath) {
        super(assetManager, assetPath);
    }

    @Override
    protected InputStream openData(AssetManager assetManager, String path) throws IOException {
        return assetManager.open(path);
    }

    @Override
    protected void closeData(InputStream data) throws IOException {
        data.close();
    }
}
