/*
 * Defines lookup, deletion and filtered eviction of cached files by key, plus a factory that
 * builds such a cache.
 */
package cache;

import java.io.File;

import app.image.Key2;

public interface DiskCache {

    void delete(Key2 key);

    File getFile(Key2 key);

    void evict(Key2 key, FileFilter2 filter);

    interface FileFilter2 {
        boolean accept(File pathname);
    }

    interface DiskCacheFactory {

        DiskCache create();
    }


}
