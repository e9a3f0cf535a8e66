package app.predict;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The sticker prediction folder, kept under a size cap: files are looked up by key, and closing
 * the cache removes the least recently used files until the folder fits the cap again.
 */
public class FileCache {
    private final File dir;
    private final long maxSize;

    public FileCache(File dir, long maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
        dir.mkdirs();
    }

    /** The cached file for key, or null when there is none; a hit counts as a use. */
    public File get(String key) {
        File file = new File(dir, String.valueOf(key.hashCode()));
        if (!file.isFile()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    public void close() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > maxSize; i++) {
            long length = files[i].length();
            if (files[i].delete()) {
                total -= length;
            }
        }
    }
}
