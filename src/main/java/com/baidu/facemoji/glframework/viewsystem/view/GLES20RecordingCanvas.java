package com.baidu.facemoji.glframework.viewsystem.view;

import android.graphics.Rect;

import java.util.ArrayList;

import app.gl.view.RenderNode;
import app.gl.view.RenderNode2;
import app.pool.Recycler;

/**
 * The canvas GL render nodes record their draws into: the GL draw helpers add ops under the
 * current canvas matrix (a stack of 4x4 GL matrices kept beside the android Canvas state), and
 * finishRecording hands the ops over as the node's display list (a RenderNode). Where no GL
 * renderer runs, what is drawn
 * with the android Canvas methods lands on the plain Canvas this extends.
 */
public class GLES20RecordingCanvas extends HardwareCanvas {

    /** The current canvas matrix: the 16 floats from offset in values. */
    public static final class CanvasMatrix {
        public float[] values = new float[16 * 8];
        public int offset;

        void reset() {
            offset = 0;
            android.opengl.Matrix.setIdentityM(values, 0);
        }

        void push() {
            if (offset + 32 > values.length) {
                float[] grown = new float[values.length * 2];
                System.arraycopy(values, 0, grown, 0, values.length);
                values = grown;
            }
            System.arraycopy(values, offset, values, offset + 16, 16);
            offset += 16;
        }

        void pop() {
            if (offset >= 16) {
                offset -= 16;
            }
        }
    }

    private static final ArrayList<GLES20RecordingCanvas> pool = new ArrayList<>();

    private final CanvasMatrix canvasMatrix = new CanvasMatrix();
    private final ArrayList<Integer> saveDepths = new ArrayList<>();
    private RenderNode displayList;
    private Object node;
    private int mWidth;
    private int mHeight;

    public GLES20RecordingCanvas() {
        super();
        canvasMatrix.reset();
    }

    /** A canvas from the pool, to record the given render node. */
    public static GLES20RecordingCanvas obtain(Object node) {
        GLES20RecordingCanvas canvas;
        synchronized (pool) {
            canvas = pool.isEmpty() ? new GLES20RecordingCanvas() : pool.remove(pool.size() - 1);
        }
        canvas.node = node;
        return canvas;
    }

    /** Gives the canvas back to the pool; its ops must have been taken by finishRecording. */
    public void recycle() {
        node = null;
        displayList = null;
        synchronized (pool) {
            pool.add(this);
        }
    }

    public Object getRenderNode() {
        return node;
    }

    public void setViewport(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    public CanvasMatrix getCanvasMatrix() {
        return canvasMatrix;
    }

    /** A display list for the recorded node, sized to the viewport. */
    private RenderNode newList() {
        RenderNode list = RenderNode.obtain(node instanceof RenderNode2 ? (RenderNode2) node : null);
        list.setSize(mWidth, mHeight);
        return list;
    }

    /** Adds a recorded op to the list being recorded. */
    public void addOp(Recycler op) {
        if (displayList == null) {
            displayList = newList();
        }
        displayList.add(op);
    }

    @Override
    public void onPreDraw(Rect dirty) {
        canvasMatrix.reset();
        saveDepths.clear();
        displayList = newList();
    }

    @Override
    public void onPostDraw() {
    }

    /** The ops recorded since onPreDraw. */
    public RenderNode finishRecording() {
        RenderNode list = displayList != null ? displayList : newList();
        displayList = null;
        return list;
    }

    // The canvas matrix follows the transforms of the android Canvas; GL y runs upwards.

    @Override
    public int save() {
        canvasMatrix.push();
        saveDepths.add(canvasMatrix.offset);
        return super.save();
    }

    @Override
    public void restore() {
        if (!saveDepths.isEmpty()) {
            saveDepths.remove(saveDepths.size() - 1);
            canvasMatrix.pop();
        }
        super.restore();
    }

    @Override
    public void restoreToCount(int saveCount) {
        while (getSaveCount() > saveCount && getSaveCount() > 1) {
            restore();
        }
    }

    @Override
    public void translate(float dx, float dy) {
        android.opengl.Matrix.translateM(canvasMatrix.values, canvasMatrix.offset, dx, -dy, 0f);
        super.translate(dx, dy);
    }

    @Override
    public void scale(float sx, float sy) {
        android.opengl.Matrix.scaleM(canvasMatrix.values, canvasMatrix.offset, sx, sy, 1f);
        super.scale(sx, sy);
    }

    @Override
    public void rotate(float degrees) {
        android.opengl.Matrix.rotateM(canvasMatrix.values, canvasMatrix.offset, -degrees, 0f, 0f, 1f);
        super.rotate(degrees);
    }
}
