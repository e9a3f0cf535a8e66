/*
 * Keeps files under a hashed key in a DiskLruCache that getCache opens on first use; delete,
 * getFile and evict all go through it. I/O errors are swallowed, so a failing cache behaves as
 * empty.
 */
package cache;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

import app.image.Key2;

/**
 * A DiskCache kept in one directory by a size-limited DiskLruCache; files are named by the safe
 * (SHA-256) form of their key.
 */
public class MessageStore implements DiskCache {
    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;

    private final SafeKeyGenerator safeKeyGenerator = new SafeKeyGenerator();
    private final File directory;
    private final int maxSize;
    /**
     * Null until the first getCache call; the synchronized opening yields a single instance.
     */
    private DiskLruCache diskLruCache;

    private MessageStore(File directory, int maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    public static DiskCache open(File directory, int maxSize) {
        return new MessageStore(directory, maxSize);
    }

    private synchronized DiskLruCache getCache() throws IOException {
        if (diskLruCache == null) {
            // One value per entry (VALUE_COUNT), which is why getFile reads index 0.
            diskLruCache = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, maxSize);
        }
        return diskLruCache;
    }

    @Override
    public void delete(Key2 key) {
        try {
            getCache().remove(safeKeyGenerator.getSafeKey(key));
        } catch (IOException ignored) {
        }
    }

    @Override
    public File getFile(Key2 key) {
        try {
            DiskLruCache.Value value = getCache().get(safeKeyGenerator.getSafeKey(key));
            return value != null ? value.getFile(0) : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void evict(Key2 key, FileFilter2 filter) {
        File file = getFile(key);
        // A null filter deletes the entry whenever a file exists; otherwise only files the filter
        // accepts are deleted.
        if (file != null && (filter == null || filter.accept(file))) {
            delete(key);
        }
    }
}
