package gpu;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

/**
 * What the GL context of the device offers, read once it exists: its version, renderer and
 * extensions, whether fragment shaders have high precision, and the GPU power level the app
 * derives from them.
 */
public final class GLHelper {

    /** How capable the GPU is; the level is stored in preferences as its value. */
    public enum GpuPowerLevel {
        GPU_POWER_UNKNOWN(-1), GPU_POWER_WORSE(0), GPU_POWER_NORMAL(1), GPU_POWER_GOOD(2);

        private final int value;

        GpuPowerLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static volatile String renderer = "";
    private static volatile String version = "";
    private static volatile String extensions = "";
    private static volatile boolean highp;
    private static volatile GpuPowerLevel powerLevel = GpuPowerLevel.GPU_POWER_UNKNOWN;

    private GLHelper() {
    }

    /** Reads the facts of the current GL context; call on the GL thread. */
    public static void init(GL10 gl) {
        renderer = nonNull(gl.glGetString(GL10.GL_RENDERER));
        version = nonNull(gl.glGetString(GL10.GL_VERSION));
        extensions = nonNull(gl.glGetString(GL10.GL_EXTENSIONS));
        int[] range = new int[2];
        int[] precision = new int[1];
        GLES20.glGetShaderPrecisionFormat(GLES20.GL_FRAGMENT_SHADER, GLES20.GL_HIGH_FLOAT, range, 0, precision, 0);
        highp = precision[0] > 0;
        powerLevel = levelOf(version, highp);
    }

    public static void initGlContext(GL10 gl) {
        init(gl);
    }

    /** GLES 3 with high precision is good, GLES 2 with it normal, anything without it worse. */
    static GpuPowerLevel levelOf(String glVersion, boolean supportsHighp) {
        if (glVersion == null || glVersion.isEmpty()) {
            return GpuPowerLevel.GPU_POWER_UNKNOWN;
        }
        if (!supportsHighp) {
            return GpuPowerLevel.GPU_POWER_WORSE;
        }
        int major = 2;
        String prefix = "OpenGL ES ";
        int at = glVersion.indexOf(prefix);
        if (at >= 0 && glVersion.length() > at + prefix.length()) {
            char c = glVersion.charAt(at + prefix.length());
            if (Character.isDigit(c)) {
                major = c - '0';
            }
        }
        return major >= 3 ? GpuPowerLevel.GPU_POWER_GOOD : GpuPowerLevel.GPU_POWER_NORMAL;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** The GPU power level value, as the GL-ready listeners store it. */
    public static int getSupportHighp() {
        return powerLevel.getValue();
    }

    public static int getGLVersion() {
        return powerLevel.getValue();
    }

    /** The GPU power level handed to shaders. */
    public static int getTextureUnit() {
        return powerLevel.getValue();
    }

    /** The GPU model, as the GL-ready listeners store it. */
    public static String getExtensions() {
        return renderer;
    }

    public static String getGLRenderer() {
        return renderer;
    }

    public static boolean hasExtension(String name) {
        return extensions.contains(name);
    }

    /** The precision line every shader source starts with. */
    public static String getShaderHeader() {
        return highp ? "precision highp float;\n" : "precision mediump float;\n";
    }
}
