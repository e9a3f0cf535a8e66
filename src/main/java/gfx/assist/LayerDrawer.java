/*
 * Records two kinds of deferred layer operations on a GLES20RecordingCanvas: a snapshot of the
 * canvas matrix's translation and scale, and a reference to a child render node to be drawn later.
 * Each recorder takes a pooled LayerOp, wraps it in a pooled Recycler whose owner is a shared
 * handler, and appends it to the canvas op list. At playback the handler receives the LayerOp back
 * as the Transformer data, along with the target DrawNode. The translate handler updates the
 * node's world matrix and scroll state, while the view handler prepares the child's display list
 * against its parent and then draws the child.
 */
package gfx.assist;

import android.graphics.Rect;

import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;

import e4.MatrixUtils;
import op.LayerOp;
import app.pool.Recycler;
import render.Transformer;
import render3.DrawStep;
import app.gl.view.DrawNode;
import app.gl.view.RenderNode2;

public class LayerDrawer {
    /**
     * Handlers are shared by every recorded op; they hold no fields, so one instance of each is
     * enough.
     */
    private static ViewOpHandler viewOpHandler;
    private static TranslateHandler translateHandler;

    static {
        viewOpHandler = new ViewOpHandler();
        translateHandler = new TranslateHandler();
    }

    public static void addTranslation(GLES20RecordingCanvas canvas) {
        LayerOp op = LayerOp.create();
        // Reads the column-major 4x4 canvas matrix starting at offset: indices 12 and 13 hold the
        // x and y translation, and indices 0 and 5 hold the x and y scale.
        op.translateX = canvas.getCanvasMatrix().values[canvas.getCanvasMatrix().offset + 12];
        op.translateY = canvas.getCanvasMatrix().values[canvas.getCanvasMatrix().offset + 13];
        op.scaleX = canvas.getCanvasMatrix().values[canvas.getCanvasMatrix().offset];
        op.scaleY = canvas.getCanvasMatrix().values[canvas.getCanvasMatrix().offset + 5];
        Recycler recycler = Recycler.obtain();
        recycler.content = op;
        recycler.owner = translateHandler;
        canvas.addOp(recycler);
    }

    public static void addViewOp(GLES20RecordingCanvas canvas, RenderNode2 viewNode, Rect dirty, int flags) {
        LayerOp op = LayerOp.create();
        op.renderNode = viewNode;
        Recycler recycler = Recycler.obtain();
        recycler.content = op;
        recycler.owner = viewOpHandler;
        canvas.addOp(recycler);
    }

    static class TranslateHandler implements DrawStep {
        TranslateHandler() {
        }

        @Override
        public void prepare(int phase, Transformer data) {
        }

        @Override
        public void draw(int phase, Transformer data, DrawNode displayList) {
            LayerOp op = (LayerOp) data;
            // The matrix is left alone only when the node is still untransformed and already sits
            // at this translation. Otherwise, the first call undoes the node's stored scroll, and
            // later calls apply a non-unit scale before translating. Example: an untransformed
            // node at scroll 0,0 with an op at 10,20 is translated by 10,20 and then stores 10,20
            // as its scroll.
            if (displayList.transformed || !(displayList.scrollX == op.translateX && displayList.scrollY == op.translateY)) {
                if (!displayList.transformed) {
                    MatrixUtils.translate(displayList.worldMatrix, -displayList.scrollX, -displayList.scrollY, 0.0f);
                } else if (!(op.scaleX == 1.0f && op.scaleY == 1.0f)) {
                    MatrixUtils.scale(displayList.worldMatrix, op.scaleX, op.scaleY, 1.0f);
                }
                MatrixUtils.translate(displayList.worldMatrix, op.translateX, op.translateY, 0.0f);
                displayList.scrollX = op.translateX;
                displayList.scrollY = op.translateY;
                displayList.transformed = true;
            }
            // Runs even when the matrix was not touched, so the clip info always receives the
            // current translation.
            displayList.clipInfo.applyScrollDelta(op.translateX, op.translateY, displayList);
        }
    }

    static class ViewOpHandler implements DrawStep {
        ViewOpHandler() {
        }

        @Override
        public void prepare(int phase, Transformer data) {
            LayerOp op = (LayerOp) data;
            // A node without a display list is not prepared, but draw is still called on it.
            if (op.renderNode.getDisplayList() != null) {
                op.renderNode.getDisplayList().prepare(op.renderNode.getStagingProperties().parent);
            }
        }

        @Override
        public void draw(int phase, Transformer data, DrawNode displayList) {
            ((LayerOp) data).renderNode.draw(displayList);
        }
    }
}
