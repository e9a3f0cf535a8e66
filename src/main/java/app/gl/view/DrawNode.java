/*
 * Keeps the per-node transform, clip and drawing state for the GL element tree and turns it into a
 * local matrix plus screen-space clip data. updateMatrix or resetMatrix rebuild localMatrix, clear
 * dirty and store the resulting translation in clipInfo's offset. Bounds.computeBounds then places
 * the node from that offset, its worldMatrix and the parent's clipInfo. reset and copyFrom recycle
 * or clone the state; invalidate only raises the layout and matrix flags.
 */
package app.gl.view;

import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.baidu.facemoji.glframework.viewsystem.view.callbacks.HardwareDrawCallback;

import e4.BaseMatrix;
import e4.MatrixUtils;
import app2.PerformanceMonitor;
import render5.Vector3;

// A node of the element tree. It holds position, orientation, scale and clip
// data and builds its local matrix and clip bounds from them.
public class DrawNode {

    public boolean drawable;

    protected RectF bounds = new RectF();

    public Bounds clipInfo = new Bounds();

    public boolean layoutDirty = true;

    // set when the node is rotated or moved along z
    protected boolean dirty;

    public boolean matrixDirty = true;

    public DrawNode parent;

    /**
     * The size passed to the last updateMatrix or resetMatrix call.
     */
    protected float lastWidth, lastHeight;

    public boolean pendingDraw = false;

    // the transform matrix of this DrawNode
    public float[] worldMatrix = new float[16];

    /**
     * Set by updateMatrix and resetMatrix; nothing in this class clears it.
     */
    public boolean transformed = false;

    /**
     * updateMatrix applies clipMatrix only when this is true and the array is non-null; copyFrom
     * sets it from the source node.
     */
    protected boolean hasClipMatrix = false;

    protected float[] clipMatrix;

    public float totalOpacity = 1;
    protected float opacity = 1;

    protected int blendMode = 0;

    protected boolean clipToOutline = false;

    protected boolean inverted = false;

    protected boolean clipping = false;

    protected float depth = 0;

    protected float rotation = 0;
    protected float translateX = 0;
    protected float translateY = 0;
    protected int backgroundColor = Color.BLACK;
    protected Vector3 origin = new Vector3();
    protected Vector3 rotationAngles = new Vector3();
    protected Vector3 scale = new Vector3(1, 1, 1);

    protected Vector3 pivot = new Vector3();

    protected float[] localMatrix = new float[16];

    /**
     * updateMatrix zeroes both after every rebuild.
     */
    public float scrollX, scrollY;

    protected float alpha = 0;

    DrawNode() {
        clipToOutline = false;
    }

    /**
     * hasClipMatrix, flipY, totalOpacity and the matrices are left as they are; nulling clipMatrix
     * still drops the clip, because updateMatrix checks both.
     */
    public void reset() {
        blendMode = 0;
        depth = 0;
        opacity = 1;
        rotation = 0;
        translateX = 0;
        translateY = 0;
        backgroundColor = Color.BLACK;
        origin.setZero();
        rotationAngles.setZero();
        pivot.setZero();
        scale.set(1, 1, 1);
        bounds.setEmpty();
        layoutDirty = true;
        matrixDirty = true;
        clipMatrix = null;
        alpha = 0;
        clipToOutline = false;
        inverted = false;
        clipping = false;
        scrollX = 0;
        scrollY = 0;
        parent = null;
        drawCallback = null;
    }

    // rebuilds the local matrix from origin, pivot, rotation and scale for the given width and height
    public void updateMatrix(float width, float height) {
        PerformanceMonitor.countSMatrix();
        dirty = false;
        lastWidth = width;
        lastHeight = height;

        // When clipping, the pivot is the transform centre; otherwise it is the middle of the
        // given size. For example, width 200 and height 100 give cX=100, cY=50 and cZ=0.
        float cX = isClipping() ? pivot.x : width / 2;
        float cY = isClipping() ? pivot.y : height / 2;
        float cZ = isClipping() ? pivot.z : 0;
        cZ *= scale.z;
        Matrix.setIdentityM(localMatrix, 0);
        // Origin y is negated because screen y grows downward while GL y grows upward; the pivot y
        // and bounds.top are flipped the same way below.
        MatrixUtils.translate(localMatrix, origin.x, -origin.y, origin.z);
        // Moving to the pivot, rotating and scaling, then moving back makes rotation and scale
        // happen about the pivot instead of the node's corner.
        MatrixUtils.translate(localMatrix, cX, -cY, cZ);
        MatrixUtils.rotate(localMatrix, rotationAngles);
        if (rotationAngles.x != 0 || rotationAngles.y != 0 || rotationAngles.z != 0 || origin.z != 0) {
            dirty = true;
        }
        MatrixUtils.scale(localMatrix, scale.x, scale.y, scale.z);
        // cZ was multiplied by scale.z and this translation comes after the scale, so dividing by
        // scale.z makes the shift exactly -cZ, cancelling the earlier +cZ.
        MatrixUtils.translate(localMatrix, -cX, cY, -cZ / scale.z);

        // Pre-multiplying applies the clip matrix after the node's own transform.
        if (hasClipMatrix && clipMatrix != null)
            Matrix.multiplyMM(localMatrix, 0, clipMatrix, 0, localMatrix, 0);
        // scratchMatrix is static and shared by every node, so updateMatrix must not run on two
        // threads at once.
        Matrix.setIdentityM(scratchMatrix, 0);
        // Places the node at its layout position: with no other transform, bounds left 10 and top
        // 20 give matrix[12]=10 and matrix[13]=-20, which setOffsetFrom turns back into offset
        // (10, 20).
        Matrix.translateM(scratchMatrix, 0, bounds.left, -bounds.top, 0);
        Matrix.multiplyMM(localMatrix, 0, scratchMatrix, 0, localMatrix, 0);
        clipInfo.setOffsetFrom(localMatrix);
        scrollX = scrollY = 0;
        transformed = true;
    }

    private static float[] scratchMatrix = new float[16];

    /**
     * The parent, scroll, dirty flags, worldMatrix, localMatrix, clipInfo, totalOpacity and flipY are
     * not copied.
     */
    public void copyFrom(DrawNode node) {
        // Once allocated, this node's clipMatrix array is reused, so repeated copies do not
        // allocate.
        if (node.clipMatrix != null) {
            if (clipMatrix == null) {
                clipMatrix = new float[16];
            }
            System.arraycopy(node.clipMatrix, 0, clipMatrix, 0, 16);
            hasClipMatrix = true;
        } else {
            hasClipMatrix = false;
        }
        rotation = node.rotation;
        translateX = node.translateX;
        translateY = node.translateY;
        backgroundColor = node.backgroundColor;
        depth = node.depth;
        origin.copyFrom(node.origin);
        rotationAngles.copyFrom(node.rotationAngles);
        scale.copyFrom(node.scale);
        pivot.copyFrom(node.pivot);
        opacity = node.opacity;
        bounds.left = node.bounds.left;
        bounds.top = node.bounds.top;
        bounds.right = node.bounds.right;
        bounds.bottom = node.bounds.bottom;
        blendMode = node.blendMode;
        clipping = node.clipping;
        alpha = node.alpha;
        clipToOutline = node.clipToOutline;
        inverted = node.inverted;
        drawCallback = node.drawCallback;
    }

    protected HardwareDrawCallback drawCallback;

    // uses an identity local matrix for the given width and height
    public void resetMatrix(float width, float height) {
        dirty = false;
        lastWidth = width;
        lastHeight = height;
        Matrix.setIdentityM(localMatrix, 0);
        // An identity matrix gives a zero offset, so computeBounds places the node exactly at the
        // parent's position.
        clipInfo.setOffsetFrom(localMatrix);
        transformed = true;
    }

    public boolean isInvertedOrDirty() {
        return inverted || dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void invalidateLayout() {
        layoutDirty = true;
    }

    public void invalidate() {
        layoutDirty = true;
        matrixDirty = true;
    }

    public boolean isClipping() {
        return clipping;
    }

    public boolean flipY;

    /**
     * Mirroring along y reverses triangle winding, so culling is turned off for flipped nodes to
     * keep their faces from being discarded.
     */
    public void applyCullFace() {
        if (flipY) {
            PerformanceMonitor.countTwoSide();
            GLES20.glDisable(GLES20.GL_CULL_FACE);
        } else {
            GLES20.glEnable(GLES20.GL_CULL_FACE);
        }
    }

    /**
     * Screen-space placement of a node: its offset inside the parent, absolute position, scale
     * relative to BaseMatrix.values and clip rect.
     */
    public static class Bounds {
        // screen y runs opposite to GL y
        public float[] offset = new float[2];
        public float[] position = new float[2];
        public RectF rect = new RectF();
        public float scaleX, scaleY;
        public boolean intersects;

        public void setClipRect(float x1, float y1, float x2, float y2) {
            rect.set(x1, y1, x2, y2);
        }

        /**
         * Recomputes the scale from worldMatrix, then shifts position by the scaled scroll; y is
         * subtracted, following the GL y flip.
         */
        public void applyScrollDelta(float scrollX, float scrollY, DrawNode node) {
            this.scaleX = node.worldMatrix[0] / BaseMatrix.values[0];
            this.scaleY = node.worldMatrix[5] / BaseMatrix.values[5];
            this.position[0] += scaleX * scrollX;
            this.position[1] -= scaleY * scrollY;
        }

        /**
         * RectF.intersect leaves rect unchanged when there is no overlap, and its result is
         * discarded here.
         */
        public void clipTo(RectF bounds) {
            this.rect.intersect(bounds);
        }

        public void computeBounds(DrawNode node, DrawNode parentNode, float w, float h) {
            if (parentNode != null) {
                // maps the node into the parent's clip space and clips it against the parent's rect
                this.scaleX = node.worldMatrix[0] / BaseMatrix.values[0];
                this.scaleY = node.worldMatrix[5] / BaseMatrix.values[5];

                Bounds transformer = parentNode.clipInfo;
                // With parent position (5, 5), parent scale 2 and offset (10, 20), x0=25 and
                // y0=45; a node of scale 1 with w 100 and h 50 gets rect (25, 45, 125, 95) before
                // clipping.
                float x0 = transformer.position[0] + offset[0] * transformer.scaleX;
                float y0 = transformer.position[1] + offset[1] * transformer.scaleY;

                rect.set(x0, y0, x0 + scaleX * w, y0 + scaleY * h);
                position[0] = x0;
                position[1] = y0;
                // With no overlap RectF.intersect returns false and leaves rect as computed, so
                // callers must check intersects rather than the rect.
                intersects = this.rect.intersect(parentNode.clipInfo.rect);
            } else {
                // A root node covers the whole given size and always counts as visible.
                rect.set(0, 0, w, h);
                this.position[0] = 0;
                this.position[1] = 0;
                this.intersects = true;
            }
            PerformanceMonitor.countArea();
        }

        /**
         * Reads the x and y translation from a column-major GL matrix, negating y back into screen
         * direction.
         */
        public void setOffsetFrom(float[] matrix) {
            offset[0] = matrix[12];
            offset[1] = -matrix[13];
        }
    }

}
