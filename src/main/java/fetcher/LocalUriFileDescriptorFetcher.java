/*
 * Opens a content Uri read-only as a ParcelFileDescriptor and closes it on cleanup.
 */
package fetcher;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class LocalUriFileDescriptorFetcher extends LocalUriFetcher<ParcelFileDescriptor> {
    public LocalUriFileDescriptorFetcher(Context context, Uri uri) {
        super(context, uri);
    }

    @Override
    protected ParcelFileDescriptor openData(Uri uri, ContentResolver contentResolver)
            throws FileNotFoundException {
        // Mode "r" asks for read access only; the AssetFileDescriptor wrapper is dropped, and its
        // ParcelFileDescriptor is what cleanup later closes.
        return contentResolver.openAssetFileDescriptor(uri, "r").getParcelFileDescriptor();
    }

    @Override
    protected void closeData(ParcelFileDescriptor data) throws IOException {
        data.close();
    }
}
