/*
 * Base class whose constructor records the new instance as the process-wide one and builds the
 * shared WidgetManager, WidgetState and EventForwarder in static fields. The static getters return
 * null until a subclass is constructed and afterwards refer to the latest instance. It also holds
 * frame counters set from outside and a Handler that WidgetManager uses for delayed posts.
 */
package widget;

import android.content.Context;
import android.os.Handler;

import easing.TaskQueue;
import screen.ScreenMetrics;

import javax.microedition.khronos.opengles.GL10;

public abstract class WidgetApp {
    protected final Handler handler;

    private static int frameCount;

    private static long startTime;

    private static long lastFrameTime;

    private static WidgetManager widgetManager;

    private static EventForwarder eventForwarder;

    private static WidgetState provider;

    private static WidgetApp instance;

    private static Context context;

    public WidgetApp(Context context) {
        instance = this;

        // The application context is stored so the static field does not keep the caller's
        // context.
        WidgetApp.context = context.getApplicationContext();

        TaskQueue.setListener(this);
        // The no-argument Handler binds to the constructing thread's Looper, so that thread must
        // have one.
        handler = new Handler();
        ScreenMetrics.init(context);
        widgetManager = new WidgetManager(this);
        provider = new WidgetState();
        eventForwarder = new EventForwarder();
    }

    public static void setFrameCount(int frameCount) {
        WidgetApp.frameCount = frameCount;
    }

    public static void setLastFrameTime(long lastFrameTime) {
        WidgetApp.lastFrameTime = lastFrameTime;
    }

    public static int getFrameCount() {
        return frameCount;
    }

    public static long getLastFrameTime() {
        return lastFrameTime;
    }

    public static long getStartTime() {
        return startTime;
    }

    /**
     * Increments the frame count and stores the wall-clock time in startTime.
     */
    public static void markFrame() {
        frameCount++;
        startTime = System.currentTimeMillis();
    }

    public static boolean isMainThread() {
        // True only when the current thread's id equals the value last passed to setLastFrameTime.
        return Thread.currentThread().getId() == getLastFrameTime();
    }

    public static WidgetManager getWidgetManager() {
        return widgetManager;
    }

    public static EventForwarder getEventForwarder() {
        return eventForwarder;
    }

    public Handler getHandler() {
        return handler;
    }

    public static Context getAppContext() {
        return context;
    }

    public static WidgetProvider getInstance() {
        // Each call invokes createProvider again. Before any instance exists, it returns null.
        return instance != null ? instance.createProvider() : null;
    }

    public abstract void onSurfaceChanged(GL10 gl, int width, int height);

    public abstract void onUpdate();

    public abstract WidgetProvider createProvider();
}
