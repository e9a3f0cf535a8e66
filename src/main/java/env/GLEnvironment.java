package env;

import render4.RenewableTexture;
import render4.TextureCache;
import widget.WidgetApp;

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

    /**
     * Marks the calling thread as the render thread, for the effects too (their emitters take
     * touches on it); the first set-up also makes the registry of renewable textures, which every
     * texture joins when it is made, and the cache of the bitmaps' textures.
     */
    public static void init() {
        if (glThread == null) {
            RenewableTexture.initialize();
            TextureCache.init();
        }
        glThread = Thread.currentThread();
        WidgetApp.setLastFrameTime(glThread.getId());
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
