/*
 * Collects per-vertex attributes into parallel buffers: positions always, plus texture
 * coordinates, normals and colors only when their flags are set. Each add call appends to every
 * enabled buffer in one step, so the enabled buffers stay the same length and the returned index
 * addresses the same vertex in each. The int constructor picks plain or Dirty buffer types by its
 * dynamic argument. The buffer constructor adopts the given buffers and derives the flags from
 * them, which copy() relies on.
 */
package render5;

import app.buffer.DirtyVec2Buffer;
import app.buffer.DirtyVec3Buffer;
import app.buffer.DirtyVec4Buffer;
import app.buffer.Vec2Buffer;
import app.buffer.Vec3Buffer;
import app.buffer.Vec4Buffer;

public class MeshBuilder {
    private Vec3Buffer positions;
    private boolean texCoordsEnabled;
    private Vec2Buffer texCoords;
    private boolean normalsEnabled;
    private Vec3Buffer normals;
    private boolean colorsEnabled;
    private Vec4Buffer colors;

    public MeshBuilder(int vertex, boolean tex, boolean normal, boolean color) {
        this(vertex, tex, normal, color, false);
    }

    /**
     * Arguments for disabled attributes are ignored. The index is the size minus one, narrowed to
     * short, so it wraps past 32767: the 32769th vertex gets -32768.
     */
    public short addVertex(float px, float py, float pz, float u, float v, float nx, float ny, float nz, float r, float g, float b, float a) {
        this.positions.add(px, py, pz);
        if (this.texCoordsEnabled) {
            this.texCoords.add(u, v);
        }
        if (this.normalsEnabled) {
            this.normals.add(nx, ny, nz);
        }
        if (this.colorsEnabled) {
            this.colors.add(r, g, b, a);
        }
        return (short) (this.positions.getSize() - 1);
    }

    /**
     * Same as addVertex but takes objects; only the objects for enabled attributes are read, so
     * the others may be null.
     */
    public short addVertexData(Vector3 position, Vector2 texCoord, Vector3 normal, Color4 color) {
        this.positions.add(position);
        if (this.texCoordsEnabled) {
            this.texCoords.add(texCoord);
        }
        if (this.normalsEnabled) {
            this.normals.add(normal);
        }
        if (this.colorsEnabled) {
            this.colors.add(color);
        }
        return (short) (this.positions.getSize() - 1);
    }

    public boolean hasTexCoords() {
        return this.texCoordsEnabled;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public boolean hasColors() {
        return this.colorsEnabled;
    }

    public Vec3Buffer getPositions() {
        return this.positions;
    }

    public Vec2Buffer getTexCoords() {
        return this.texCoords;
    }

    public Vec3Buffer getNormals() {
        return this.normals;
    }

    public Vec4Buffer getColors() {
        return this.colors;
    }

    /**
     * Each buffer is copied through its own copy(). Because the target constructor re-derives the
     * flags, an attribute that was enabled but is still empty comes back disabled.
     */
    public MeshBuilder copy() {
        return new MeshBuilder(this.positions == null ? null : this.positions.copy(), this.texCoords == null ? null : this.texCoords.copy(), this.normals == null ? null : this.normals.copy(), this.colors == null ? null : this.colors.copy());
    }

    public MeshBuilder(Vec3Buffer positions, Vec2Buffer texCoords, Vec3Buffer normals, Vec4Buffer colors) {
        this.positions = positions;
        this.texCoords = texCoords;
        this.normals = normals;
        this.colors = colors;
        this.texCoordsEnabled = texCoords != null && texCoords.getSize() > 0;
        this.normalsEnabled = normals != null && normals.getSize() > 0;
        this.colorsEnabled = colors != null && colors.getSize() > 0;
    }

    public MeshBuilder(int vertexCount, boolean texCoords, boolean normals, boolean colors, boolean dynamic) {
        this.texCoordsEnabled = texCoords;
        this.normalsEnabled = normals;
        this.colorsEnabled = colors;
        // Dynamic builders use the Dirty buffer classes; the returns end the constructor so the
        // plain buffers below are not also allocated.
        if (dynamic) {
            this.positions = new DirtyVec3Buffer(vertexCount);
            if (this.texCoordsEnabled) {
                this.texCoords = new DirtyVec2Buffer(vertexCount);
            }
            if (this.normalsEnabled) {
                this.normals = new DirtyVec3Buffer(vertexCount);
            }
            if (this.colorsEnabled) {
                this.colors = new DirtyVec4Buffer(vertexCount);
                return;
            }
            return;
        }
        this.positions = new Vec3Buffer(vertexCount);
        if (this.texCoordsEnabled) {
            this.texCoords = new Vec2Buffer(vertexCount);
        }
        if (this.normalsEnabled) {
            this.normals = new Vec3Buffer(vertexCount);
        }
        if (this.colorsEnabled) {
            this.colors = new Vec4Buffer(vertexCount);
        }
    }
}
