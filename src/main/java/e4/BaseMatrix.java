package e4;

/**
 * The base transform of the GL window: pixels of the view to GL units. Render nodes divide by
 * its scales to find their own.
 */
public final class BaseMatrix {

    public static final float[] values = new float[16];

    static {
        android.opengl.Matrix.setIdentityM(values, 0);
    }

    private BaseMatrix() {
    }

    /** Sets the base transform for a viewport of the given size (y up, origin at the top left). */
    public static void setViewport(int width, int height) {
        android.opengl.Matrix.setIdentityM(values, 0);
        if (width > 0 && height > 0) {
            android.opengl.Matrix.translateM(values, 0, -1f, 1f, 0f);
            android.opengl.Matrix.scaleM(values, 0, 2f / width, 2f / height, 1f);
        }
    }
}
