/*
 * Places a directory disk cache inside the app's internal cache directory, under a named
 * subfolder.
 */
package cache;

import android.content.Context;

import java.io.File;

public final class InternalCacheDiskCacheFactory extends DirectoryDiskCacheFactory {
    public InternalCacheDiskCacheFactory(Context context) {
        // Default limit is 250 * 1024 * 1024 = 262144000.
        this(context, "image_manager_disk_cache", 250 * 1024 * 1024);
    }

    public InternalCacheDiskCacheFactory(final Context context, final String cacheName, int maxSize) {
        super(new CacheDirectoryProvider() {
            @Override
            public File getDirectory() {
                // Resolved on every call. A null cacheName uses the cache directory itself, and a
                // null cache directory makes create return null.
                File cacheDir = context.getCacheDir();
                if(cacheDir == null) {
                    return null;
                }
                if(cacheName != null) {
                    return new File(cacheDir, cacheName);
                }
                return cacheDir;
            }
        }, maxSize);
    }
}
