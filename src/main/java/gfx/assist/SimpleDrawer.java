/*
 * Records a FillOp on the canvas through a pooled Recycler whose owner is the shared NoopOp.
 * Because that handler's prepare and draw have empty bodies, playing the op back issues no draw
 * calls from these classes.
 */
package gfx.assist;

import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;

import op.FillOp;
import app.pool.Recycler;
import render.Transformer;
import render3.CullFaceStep;
import tint.TintSource;
import app.gl.view.DrawNode;

public class SimpleDrawer {
    private static NoopOp noopOp;

    static {
        noopOp = new NoopOp();
    }

    public static void drawFill(GLES20RecordingCanvas canvas, TintSource tintSource) {
        FillOp content = FillOp.create();
        Recycler recycler = Recycler.obtain();
        recycler.content = content;
        recycler.owner = noopOp;
        canvas.addOp(recycler);
    }

    static class NoopOp extends CullFaceStep {
        @Override
        public void prepare(int phase, Transformer data) {
        }

        @Override
        public void draw(int phase, Transformer data, DrawNode displayList) {
        }
    }
}
