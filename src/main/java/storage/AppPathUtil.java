package storage;

import android.os.Environment;

/**
 * Paths on shared storage that the app scans.
 */
public class AppPathUtil {

    /** The shared pictures folder, ending with "/". */
    public static String getRootPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/";
    }
}
