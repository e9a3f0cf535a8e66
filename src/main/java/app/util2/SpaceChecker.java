package app.util2;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Checks, before a zip is extracted, that the disk holding it has room for its uncompressed
 * entries. An unreadable zip fails the check.
 */
public class SpaceChecker {
    private final File zip;

    public SpaceChecker(File zip) {
        this.zip = zip;
    }

    public boolean check() {
        long needed = 0;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                long size = entries.nextElement().getSize();
                if (size > 0) {
                    needed += size;
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.closeZipFile(zipFile);
        }
        File dir = zip.getAbsoluteFile().getParentFile();
        return dir == null || FileUtils.getUsableSpace(dir) >= needed;
    }
}
