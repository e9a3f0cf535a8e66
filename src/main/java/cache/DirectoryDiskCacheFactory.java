/*
 * Builds a disk cache in a directory that a provider resolves only when create is called. create
 * makes the directory if needed and passes it, with the size limit, to MessageStore.open. A null
 * return means no cache could be set up.
 */
package cache;

import java.io.File;

public class DirectoryDiskCacheFactory implements DiskCache.DiskCacheFactory {
    private final int maxSize;
    private final CacheDirectoryProvider directoryProvider;

    public DirectoryDiskCacheFactory(final String directory, final String subDirName, int maxSize) {
        this(new CacheDirectoryProvider() {
            @Override
            public File getDirectory() {
                return new File(directory, subDirName);
            }
        }, maxSize);
    }

    @Override
    public DiskCache create() {
        File cacheDir = directoryProvider.getDirectory();
        if(cacheDir == null) {
            return null;
        }
        // mkdirs also returns false for a directory that already exists, so this fails only when
        // the path is still missing or is not a directory.
        if(!cacheDir.mkdirs() && (!cacheDir.exists() || !cacheDir.isDirectory())) {
            return null;
        }
        return MessageStore.open(cacheDir, maxSize);
    }

    public DirectoryDiskCacheFactory(CacheDirectoryProvider directoryProvider, int maxSize) {
        this.maxSize = maxSize;
        this.directoryProvider = directoryProvider;
    }

    public interface CacheDirectoryProvider {
        File getDirectory();
    }
}
