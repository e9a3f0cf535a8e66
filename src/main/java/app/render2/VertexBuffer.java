/*
 * Allocates direct native-order float buffers for vertex positions at three floats each and, if
 * asked, texture coordinates at two floats each.
 */
package app.render2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexBuffer {
    protected FloatBuffer vertices;
    protected FloatBuffer texCoords;

    /**
     * Rewinds to zero before returning, so readers start at the first vertex.
     */
    public FloatBuffer getVertices() {
        vertices.position(0);
        return vertices;
    }


    public VertexBuffer(int numOfVertex) {
        this(numOfVertex, false);
    }

    public VertexBuffer(int numOfVertex, boolean includeTexCoords) {
        // Uses 3 floats of 4 bytes each per vertex, so 6 vertices take 72 bytes.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(numOfVertex * 3 * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        vertices = byteBuf.asFloatBuffer();
        vertices.position(0);
        // texCoords stays null unless it was requested.
        if(includeTexCoords) {
            byteBuf = ByteBuffer.allocateDirect(numOfVertex * 2 * 4);
            byteBuf.order(ByteOrder.nativeOrder());
            texCoords = byteBuf.asFloatBuffer();
            texCoords.position(0);
        }
    }
}
