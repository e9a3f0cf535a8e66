/*
 * Trims a GIF folder by deleting its entries one by one, in listFiles order, after the base
 * class's empty-directory pass.
 */
package gif;

import java.io.File;

import app.cache2.CleanTask;
import app.util2.FileUtils;

public class GifFileCache extends CleanTask {
    public GifFileCache(String dir) {
        // 30 * 1024 * 1024 is 31,457,280 bytes.
        super(dir, 30 * 1024 * 1024);
    }

    @Override
    protected void deleteFile(File file) {
    }

    private boolean shouldKeep(String name) {
        return false;
    }

    @Override
    protected void deleteEmptyDir(File root) {
        super.deleteEmptyDir(root);
        File[] files = root.listFiles();
        if (null == files) {
            return;
        }
        long size = FileUtils.getPathSize(root.getAbsolutePath());
        // remove files while the folder is still over the limit
        for (int i = 0; i < files.length && size > minAgeMillis; i++) {
            File file = files[i];
            if (!shouldKeep(file.getName())) {
                // The entry's size is measured before deletion so it can be subtracted from the
                // running total, which is not measured again.
                long gz = FileUtils.getPathSize(file.getAbsolutePath());
                FileUtils.deleteFile(file);
                size -= gz;
            }
        }
    }
}
