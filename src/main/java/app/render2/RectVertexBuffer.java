/*
 * Keeps a float array of rectangles, each made of two triangles, and copies it into the inherited
 * vertex FloatBuffer when upload is called. setRect writes the six x, y, z vertices of one slot
 * with y negated. Changes reach the buffer only through a later upload.
 */
package app.render2;

import android.graphics.RectF;
import android.util.Log;

public class RectVertexBuffer extends VertexBuffer {

    private float[] vertexData = null;
    private int rectCount;

    public RectVertexBuffer(int maxRectCount) {
        // Each rectangle has 6 vertices, and the base class allocates 3 floats per vertex, which
        // matches the 18 floats per rectangle here.
        super(maxRectCount * 6);
        this.rectCount = maxRectCount;
        vertexData = new float[maxRectCount * 18];
    }

    /**
     * Copies every slot, and slots never set stay at zero. The position is left at the end, and
     * getVertices rewinds it.
     */
    public void upload() {
        vertices.position(0);
        vertices.put(vertexData);
    }

    public void setRect(int index, RectF rectF) {
        // Only the upper bound is checked, so a negative index throws
        // ArrayIndexOutOfBoundsException.
        if (index >= rectCount) {
            Log.e(RectVertexBuffer.class.getSimpleName(), "index out of range  = " + index);
            return;
        }

        // Index 2, for example, starts at float 36.
        int baseAddr = index * 18;

        // 第一个三角形
        vertexData[baseAddr] = rectF.left;
        // The two triangles (left,top),(left,bottom),(right,top) and
        // (right,top),(left,bottom),(right,bottom) together cover the rectangle, with z fixed at
        // 0.
        vertexData[baseAddr + 1] = -rectF.top;
        vertexData[baseAddr + 2] = 0;

        vertexData[baseAddr + 3] = rectF.left;
        vertexData[baseAddr + 4] = -rectF.bottom;
        vertexData[baseAddr + 5] = 0;

        vertexData[baseAddr + 6] = rectF.right;
        vertexData[baseAddr + 7] = -rectF.top;
        vertexData[baseAddr + 8] = 0;

        // 第二个三角形
        vertexData[baseAddr + 9] = rectF.right;
        vertexData[baseAddr + 10] = -rectF.top;
        vertexData[baseAddr + 11] = 0;

        vertexData[baseAddr + 12] = rectF.left;
        vertexData[baseAddr + 13] = -rectF.bottom;
        vertexData[baseAddr + 14] = 0;

        vertexData[baseAddr + 15] = rectF.right;
        vertexData[baseAddr + 16] = -rectF.bottom;
        vertexData[baseAddr + 17] = 0;
    }
}
