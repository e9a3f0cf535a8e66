package widget;

import android.content.Context;

import render5.Camera;

import javax.microedition.khronos.opengles.GL10;

/**
 * The widget host of the GL window (app2.GLViewManager), made with it on its render thread: what is
 * posted to the widget manager asks the window for a frame, whose draw runs the queue; the camera
 * the scenes' cameras start from is the window's, set up to its size.
 */
public class GLWidgetApp extends WidgetApp {
    private final Camera camera = new Camera();
    private final Runnable frame;

    /** frame asks the window for a frame; it runs on this thread. */
    public GLWidgetApp(Context context, Runnable frame) {
        super(context);
        this.frame = frame;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        camera.setViewport(width, height);
    }

    /** Asked from any thread (a scene loads on its own), so the frame is asked for on this one. */
    @Override
    public void onUpdate() {
        handler.removeCallbacks(frame);
        handler.post(frame);
    }

    @Override
    public WidgetProvider createProvider() {
        return new WidgetProvider() {
            @Override
            public Camera getCamera() {
                return camera;
            }
        };
    }
}
