/*
 * Wraps an EglHelper created with major 2 and minor 2 and hands it a renderer whose onDrawFrame
 * drains pendingTasks.
 */
package app.gl2;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer {

    private EglHelper eglHelper;
    private ArrayList<TaskQueue> pendingTasks = new ArrayList<>();

    public GlRenderer() {
        eglHelper = new EglHelper(2, 2);
        eglHelper.setRenderer(new RendererImpl());
    }

    class RendererImpl implements GLSurfaceView.Renderer {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {

        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Queues run in list order and the list is then cleared. onFrameEnd fires only on
            // frames that had queues. The index loop rechecks size, so a queue added during the
            // pass also runs.
            if(!pendingTasks.isEmpty()) {
                for(int i=0; i < pendingTasks.size(); i++) {
                    TaskQueue queue = pendingTasks.get(i);
                    queue.runAll();
                }
                pendingTasks.clear();
                onFrameEnd();
            }
        }
    }


    public void onFrameEnd() {

    }



}
