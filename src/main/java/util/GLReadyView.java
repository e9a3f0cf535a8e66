/*
 * GLSurfaceView that sets up GLHelper as soon as a GL interface is created and then reports the GL
 * version and renderer to a registered listener.
 */
package util;

import android.content.Context;
import android.opengl.GLSurfaceView;

import gpu.GLHelper;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class GLReadyView extends GLSurfaceView {
    private GLReadyListener glReadyListener;

    public GLReadyView(Context context) {
        super(context);
        setupGLWrapper();
    }

    private void setupGLWrapper() {
        setGLWrapper(new GLSurfaceView.GLWrapper() {
            @Override
            public GL wrap(GL gl) {
                // GLSurfaceView calls the wrapper on its GL thread each time it creates a GL
                // interface. The listener therefore runs on that thread, possibly more than once,
                // and a listener set after that point misses the report.
                GL10 gl10 = (GL10) gl;
                GLHelper.initGlContext(gl10);
                if (glReadyListener != null) {
                    glReadyListener.onGLReady(gl10, GLHelper.getGLVersion(), GLHelper.getGLRenderer());
                }
                return gl;
            }
        });
    }

    public void setGLReadyLister(GLReadyListener listener) {
        this.glReadyListener = listener;
    }

    public interface GLReadyListener {
        void onGLReady(GL10 gl10, int version, String renderInfo);
    }
}
