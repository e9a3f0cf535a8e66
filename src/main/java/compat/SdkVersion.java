package compat;

import android.os.Build;

/**
 * The SDK level of the running device.
 */
public final class SdkVersion {
    /**
     * Read once when the class initializes.
     */
    public static final int SDK_INT = Build.VERSION.SDK_INT;
}
