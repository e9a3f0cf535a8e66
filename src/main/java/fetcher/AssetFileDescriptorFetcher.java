/*
 * Opens an asset as a ParcelFileDescriptor through AssetManager.openFd and closes that descriptor
 * on cleanup.
 */
package fetcher;

import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class AssetFileDescriptorFetcher extends AssetFetcher<ParcelFileDescriptor> {
    public AssetFileDescriptorFetcher(AssetManager assetManager, String assetPath) {
        super(assetManager, assetPath);
    }

    @Override
    protected ParcelFileDescriptor openData(
            AssetManager assetManager, String path) throws IOException {
        // openFd needs the asset stored uncompressed in the package; a compressed asset makes it
        // throw, and loadData passes that on as an IOException.
        return assetManager.openFd(path).getParcelFileDescriptor();
    }

    @Override
    protected void closeData(ParcelFileDescriptor data) throws IOException {
        data.close();
    }
}
