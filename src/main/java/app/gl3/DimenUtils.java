package app.gl3;

import android.content.Context;

public class DimenUtils {
    /**
     * Get a dimension of the system resources in pixels.
     * Value will be 0 when it cannot be read.
     */
    public static int getDimenPixelSize(Context context) {
        // Any failure reading the resource is logged and turned into 0 rather than thrown.
        try {
            return context.getResources().getDimensionPixelSize(17104912);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
