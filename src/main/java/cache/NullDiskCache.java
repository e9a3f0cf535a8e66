/*
 * A disk cache that stores nothing: getFile returns null, and delete and evict do nothing.
 */
package cache;

import java.io.File;

import app.image.Key2;

public class NullDiskCache implements DiskCache {
    @Override
    public void delete(Key2 key) {

    }

    @Override
    public File getFile(Key2 key) {
        return null;
    }

    @Override
    public void evict(Key2 key, FileFilter2 filter) {

    }
}
