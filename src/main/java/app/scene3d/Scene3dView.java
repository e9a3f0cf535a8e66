/*
 * A root container that tracks where its local origin lands on screen and forwards redraw requests
 * to an Invalidator. Each draw pass calls beforeDraw, which marks the view dirty, so invalidate
 * posts one postInvalidate and then stays quiet until the next draw. updateMatrix recomputes the
 * screen position only when the model-view matrix differs from the copy saved at the last change.
 * hitTest asks children from last to first, so the last-added child, which is drawn last, is
 * checked first.
 */
package app.scene3d;

import android.opengl.Matrix;

import render5.Vector3;
import screen.ScreenMetrics;

import java.util.ArrayList;
import java.util.Arrays;

public class Scene3dView extends ViewContainer {

    public interface Invalidator {
        public void postInvalidate();
    }

    private String name = "GLViewObject3dContainer";

    private float posX = 0f;

    private float posY = 0f;

    /**
     * Starts true so that the first invalidate posts a redraw before any draw has run.
     */
    private boolean dirty = true;

    private float[] localPosition = new float[]{0f, 0f, 0f, 1f};

    private float[] worldPosition = new float[]{0f, 0f, 0f, 1f};

    private Vector3 screenPosition = new Vector3();

    private float[] lastMatrix = new float[16];


    final private Invalidator invalidator;

    /**
     * Reserves capacity for 200 vertices and 200 indices and turns off buffering.
     */
    public Scene3dView(Invalidator _invalidator) {
        super(200, 200);

        invalidator = _invalidator;
        setBuffered(false);
    }

    private void updateScreenPosition(float[] _modelViewMatrix) {
        Matrix.multiplyMV(worldPosition, 0, _modelViewMatrix, 0, localPosition, 0);
        // The perspective divide by w is followed by scaling with the screen centre; for example,
        // a clip x of 0.5 with centerX 540 gives 270, measured from the centre.
        screenPosition.set(worldPosition[0] / worldPosition[3] * ScreenMetrics.centerX,
                worldPosition[1] / worldPosition[3] * ScreenMetrics.centerY, 0f);

    }

    @Override
    public void invalidate() {
        if (dirty) {
            invalidator.postInvalidate();
            dirty = false;
        }
    }

    public void setPosition(float x, float y) {
        if (x != posX || y != posY) {
            posX = x;
            posY = y;
        }
    }


    public Drawable2 hitTest(float x, float y) {
        ArrayList<Drawable2> children = getChildren();
        for (int i = children.size() - 1; i > -1; i--) {
            Drawable2 dw = children.get(i);
            Drawable2 hit = dw.hitTest(x, y, false);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    @Override
    public void beforeDraw() {
        this.dirty = true;
    }

    @Override
    public Vector3 getScreenPosition() {
        return screenPosition;
    }

    @Override
    public void updateMatrix() {
        super.updateMatrix();
        // Compares all 16 entries so that an unchanged matrix skips the multiply.
        if (!Arrays.equals(modelViewMatrix, lastMatrix)) {
            updateScreenPosition(modelViewMatrix);
            System.arraycopy(modelViewMatrix, 0, lastMatrix, 0, 16);
        }
    }
}
