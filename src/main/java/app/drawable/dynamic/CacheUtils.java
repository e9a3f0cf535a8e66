package app.drawable.dynamic;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Sizing and keys of the decoded-frame cache.
 */
public class CacheUtils {

    /** An eighth of the app's memory class, in bytes. */
    public static int getMemoryCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClassMb = am != null ? am.getMemoryClass() : 16;
        return memoryClassMb * 1024 * 1024 / 8;
    }

    /** Frames are cached by their file path. */
    public static String keyFor(String path) {
        return path;
    }
}
