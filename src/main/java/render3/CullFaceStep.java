/*
 * Per-node draw step over a MatrixTransform. draw stores ViewportClipper's result in dirty,
 * rebuilds the transform matrix when needed and copies the node's drawable flag into animated.
 * applyCullFace then turns GL face culling off for animated transforms and on otherwise. beginPass
 * and endPass push and pop a RenderNode only while needsUpdate is set, so both must see the same
 * value.
 */
package render3;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.bounds.ViewportClipper;
import app2.PerformanceMonitor;
import render.MatrixTransform;
import render.Transformer;
import render.clip.RenderNode;
import app.gl.view.DrawNode;

public class CullFaceStep implements DrawStep {

    @Override
    public void prepare(int phase, Transformer t) {

    }

    @Override
    public void draw(int phase, Transformer t, DrawNode node) {
        MatrixTransform mt = (MatrixTransform) t;
        mt.dirty = ViewportClipper.applyClip(mt, node);
        if (mt.dirty) {
            // clipped stays true after a call where applyClip returned false, which forces a
            // rebuild on the next passing call even if the node's world matrix is unchanged.
            if (node.matrixDirty || mt.clipped) {
                // Writes worldMatrix times baseMatrix into transformMatrix.
                Matrix.multiplyMM(mt.transformMatrix, 0, node.worldMatrix,
                        0, mt.baseMatrix, 0);
                mt.clipped = false;
                PerformanceMonitor.countVMatrix();
            }
            mt.setPhase(phase);
            if (node.drawable) {
                mt.animated = true;
            } else {
                mt.animated = false;
            }
        } else {
            // Marks the transform so the next call that passes the clip recomputes its matrix.
            mt.clipped = true;
        }
    }

    public void finish(MatrixTransform t) {
        t.target.reset();
        t.target.submit(t);
    }

    public void applyCullFace(MatrixTransform t) {
        // animated transforms are drawn two-sided, with culling disabled; all others cull faces.
        if (t.animated) {
            PerformanceMonitor.countTwoSide();
            GLES20.glDisable(GLES20.GL_CULL_FACE);
        } else {
            GLES20.glEnable(GLES20.GL_CULL_FACE);
        }
    }

    public void beginPass(MatrixTransform t) {
        if (t.needsUpdate) {
            RenderNode.push(t);
        }
    }

    public void endPass(MatrixTransform t) {
        if (t.needsUpdate) {
            RenderNode.pop();
        }
    }
}
