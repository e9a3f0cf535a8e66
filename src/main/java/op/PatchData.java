package op;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import render.command.DrawCommand;
import render4.Texture;

/**
 * A recorded nine-patch draw: the draw command with the patch's triangles (five floats a vertex:
 * x, y, z, u, v; six vertices a cell), the optional colour texture and whether the colour comes
 * from a tint filter.
 */
public class PatchData extends DrawCommand {

    public Texture colorTexture;
    public boolean useColorFilter;
    public float[] vertices;

    /** A patch of the given number of cells. */
    public static PatchData create(int cells) {
        PatchData data = new PatchData();
        data.vertices = new float[cells * 6 * 5];
        data.vertexData = ByteBuffer.allocateDirect(data.vertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        return data;
    }

    /** Copies the built vertices into the buffer the draw reads. */
    public void upload() {
        FloatBuffer buffer = vertexData;
        buffer.clear();
        buffer.put(vertices);
        buffer.position(0);
    }
}
