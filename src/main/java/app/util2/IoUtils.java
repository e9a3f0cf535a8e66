package app.util2;

import java.io.Closeable;
import java.util.zip.ZipFile;

/**
 * Closes streams and files, ignoring a null and any error on close.
 */
public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeZipFile(ZipFile zipFile) {
        closeQuietly(zipFile);
    }
}
