package env;

/**
 * The GL environment of the render thread: the thread that set it up, which is where textures and
 * shaders may be made.
 */
public final class GLEnvironment {

    private static final GLEnvironment INSTANCE = new GLEnvironment();
    private static volatile Thread glThread;

    private GLEnvironment() {
    }

    public static GLEnvironment get() {
        return INSTANCE;
    }

    /** Marks the calling thread as the render thread. */
    public static void init() {
        glThread = Thread.currentThread();
    }

    /** Sets up the environment on the calling thread when no render thread is known yet. */
    public static void prepare() {
        if (glThread == null) {
            init();
        }
    }

    public static boolean isGLThread() {
        return glThread == Thread.currentThread();
    }
}
