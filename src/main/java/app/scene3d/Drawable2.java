package app.scene3d;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.buffer.IndexBuffer;
import app.buffer.Vec3Buffer;
import render5.Color4;
import render5.MeshBuilder;
import render5.Texture;
import app.render.AbstractDrawer;
import gl.GLUtils2;
import render4.RenewableTexture;
import render4.TextureCache;
import render5.DrawMode;
import shader.BaseShaderProgram;
import render5.Vector3;

import java.nio.FloatBuffer;

/**
 * One drawable of a 3D scene: its mesh (vertices with optional texture coordinates, normals and
 * colours, and triangle indices), its transform (position, rotation in degrees, scale), colour and
 * alpha, render flags, and its parent container. The matrices are worked out here; issuing the GL
 * draw is the renderer's part and only happens once a GL buffer exists.
 */
public class Drawable2 {
    private MeshBuilder mesh;
    private IndexBuffer indices;
    private String name;
    private Drawable2 parent;

    private Vector3 position = new Vector3(0, 0, 0);
    private Vector3 rotation = new Vector3(0, 0, 0);
    private Vector3 scale = new Vector3(1, 1, 1);
    private Color4 color;
    private float alpha = 1f;
    private boolean visible = true;

    private boolean buffered = true;
    private boolean bufferDirty = true;
    // GL buffer names of positions, texture coordinates, normals and colours; 0 until created.
    private int[] bufferIds = new int[4];
    // Draw order among the layers of a scene, and whether the children draw as one group.
    private int layer;
    private boolean groupFlag;
    private boolean depthTest = true;
    private boolean cullFace;
    private int faceType;
    private float[] lightPos = new float[3];
    private Texture texture;
    // A managed texture (bitmap or callback backed) that the texture loader readies before drawing.
    private render4.Texture sourceTexture;
    private BaseShaderProgram shader;
    // The layer drawing: extra textures, how the mesh is drawn, the blend factors, the frame's
    // drawer, and an offset the layer is moved by.
    private RenewableTexture maskTexture;
    private RenewableTexture secondaryTexture;
    private RenewableTexture tertiaryTexture;
    private DrawMode drawMode = DrawMode.TRIANGLES;
    private int blendSrc = GLES20.GL_SRC_ALPHA;
    private int blendDst = GLES20.GL_ONE_MINUS_SRC_ALPHA;
    private AbstractDrawer drawer;
    private Vector3 offset = new Vector3();
    private TextureLoader textureLoader;

    private float[] modelMatrix = new float[16];
    protected float[] modelViewMatrix = new float[16];
    private boolean matrixReady;
    private Vector3 screenPosition = new Vector3();
    private float minX, minY, minZ, maxX, maxY, maxZ;

    public Drawable2(int maxVertices, int maxFaces, boolean useTexCoords, boolean useNormals,
                     boolean useColors) {
        this(maxVertices, maxFaces, useTexCoords, useNormals, useColors, false);
    }

    /**
     * dynamic keeps the mesh in buffers that track changes, so only changed attributes are
     * uploaded again.
     */
    public Drawable2(int maxVertices, int maxFaces, boolean useTexCoords, boolean useNormals,
                     boolean useColors, boolean dynamic) {
        this.mesh = new MeshBuilder(maxVertices, useTexCoords, useNormals, useColors, dynamic);
        this.indices = new IndexBuffer(maxFaces);
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(modelViewMatrix, 0);
    }

    public MeshBuilder getMesh() {
        return mesh;
    }

    /** The vertex positions of the mesh. */
    public Vec3Buffer getVertices() {
        return mesh.getPositions();
    }

    public Vec3Buffer getPositionBuffer() {
        return mesh.getPositions();
    }

    public Vec3Buffer getNormalBuffer() {
        return mesh.getNormals();
    }

    /** True once the GL buffers of the mesh exist, so attributes can be uploaded into them. */
    public boolean isMeshReady() {
        return bufferIds[0] != 0;
    }

    public void uploadPositions() {
        upload(0, mesh.getPositions().getBuffer(), mesh.getPositions().getSize() * 3);
    }

    public void uploadTexCoords() {
        upload(1, mesh.getTexCoords().getBuffer(), mesh.getTexCoords().getSize() * 2);
    }

    public void uploadNormals() {
        upload(2, mesh.getNormals().getBuffer(), mesh.getNormals().getSize() * 3);
    }

    public void uploadColors() {
        upload(3, mesh.getColors().getBuffer(), mesh.getColors().getSize() * 4);
    }

    private void upload(int slot, FloatBuffer data, int floats) {
        data.position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[slot]);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, floats * 4, data);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public IndexBuffer getIndexBuffer() {
        return indices;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable2 getParent() {
        return parent;
    }

    public void setParent(Drawable2 parent) {
        this.parent = parent;
    }

    /** Asks for a redraw; it goes up to the container that hosts the scene. */
    public void invalidate() {
        if (parent != null) {
            parent.invalidate();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
        invalidate();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public Color4 getColor() {
        return color;
    }

    public void setColor(Color4 color) {
        this.color = color;
    }

    public Vector3 getPosition() {
        return position;
    }

    public Vector3 getRotation() {
        return rotation;
    }

    public Vector3 getScale() {
        return scale;
    }

    public void setUniformScale(float s) {
        scale.set(s, s, s);
    }

    public void moveBy(float x, float y, float z) {
        position.set(position.x + x, position.y + y, position.z + z);
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setGroupFlag(boolean groupFlag) {
        this.groupFlag = groupFlag;
    }

    public void setCullFace(boolean cullFace) {
        this.cullFace = cullFace;
    }

    public void setDepthTest(boolean depthTest) {
        this.depthTest = depthTest;
    }

    public void setFaceType(int faceType) {
        this.faceType = faceType;
    }

    public void setLightPos(float x, float y, float z) {
        lightPos[0] = x;
        lightPos[1] = y;
        lightPos[2] = z;
    }

    /** The program this drawable is drawn with, when it has its own. */
    public void setShader(BaseShaderProgram shader) {
        this.shader = shader;
    }

    public BaseShaderProgram getShader() {
        return shader;
    }

    /** True when the program's own uniforms are set through onApplyUniforms before each draw. */
    public boolean usesCustomUniforms() {
        return false;
    }

    /** Sets the program's own uniforms; called while the program is in use. */
    public void onApplyUniforms() {
    }

    public void setMaskTexture(RenewableTexture texture) {
        this.maskTexture = texture;
    }

    public void setSecondaryTexture(RenewableTexture texture) {
        this.secondaryTexture = texture;
    }

    public void setTertiaryTexture(RenewableTexture texture) {
        this.tertiaryTexture = texture;
    }

    public void setDrawMode(DrawMode drawMode) {
        this.drawMode = drawMode;
    }

    /** The drawer of the frame being drawn; textures are readied through it. */
    public void setDrawer(AbstractDrawer drawer) {
        this.drawer = drawer;
    }

    public int getBlendSrc() {
        return blendSrc;
    }

    public int getBlendDst() {
        return blendDst;
    }

    public Vector3 getOffset() {
        return offset;
    }

    /** Makes the bitmap this drawable's texture. */
    public void setBitmap(Bitmap bitmap) {
        setTexture(TextureCache.get(bitmap));
    }

    /** Turns the current GL matrix by this drawable's rotation, x then y then z. */
    public void applyRotation() {
        float[] matrix = GLUtils2.currentMatrix;
        Matrix.rotateM(matrix, 0, rotation.x, 1, 0, 0);
        Matrix.rotateM(matrix, 0, rotation.y, 0, 1, 0);
        Matrix.rotateM(matrix, 0, rotation.z, 0, 0, 1);
    }

    /**
     * Draws this drawable as a layer of the current frame: its own animation advances a frame, its
     * textures are readied through the frame's drawer, the mesh's GL buffers made at the first draw
     * (and filled again after updateBuffers), then, with a program in place, the program is used,
     * its own uniforms set and the mesh drawn from those buffers in the draw mode.
     */
    public void render() {
        if (!isVisible()) {
            return;
        }
        tick();
        prepare(drawer);
        if (drawer != null) {
            if (maskTexture != null) drawer.prepareTexture(maskTexture);
            if (secondaryTexture != null) drawer.prepareTexture(secondaryTexture);
            if (tertiaryTexture != null) drawer.prepareTexture(tertiaryTexture);
        }
        updateTransform();
        if (buffered && bufferDirty) {
            // Made here, on the render thread, at the first draw, and filled again after updateBuffers.
            if (!isMeshReady()) {
                GLES20.glGenBuffers(4, bufferIds, 0);
            }
            fill(0, mesh.getPositions().getBuffer());
            if (mesh.getTexCoords() != null) fill(1, mesh.getTexCoords().getBuffer());
            if (mesh.getNormals() != null) fill(2, mesh.getNormals().getBuffer());
            if (mesh.getColors() != null) fill(3, mesh.getColors().getBuffer());
            bufferDirty = false;
        }
        if (shader == null || !isMeshReady() || !shader.draw()) {
            return;
        }
        if (usesCustomUniforms()) {
            onApplyUniforms();
        }
        GLES20.glUniformMatrix4fv(shader.mvpUniform, 1, false, modelViewMatrix, 0);
        bind(shader.positionAttrib, 0, 3);
        if (mesh.getTexCoords() != null) bind(shader.texCoordAttrib, 1, 2);
        if (mesh.getColors() != null) bind(shader.colorAttrib, 3, 4);
        indices.getBuffer().position(0);
        GLES20.glDrawElements(drawMode == DrawMode.POINTS ? GLES20.GL_POINTS : GLES20.GL_TRIANGLES,
                indices.getSize() * 3, GLES20.GL_UNSIGNED_SHORT, indices.getBuffer());
        if (shader.positionAttrib >= 0) GLES20.glDisableVertexAttribArray(shader.positionAttrib);
        if (shader.texCoordAttrib >= 0) GLES20.glDisableVertexAttribArray(shader.texCoordAttrib);
        if (shader.colorAttrib >= 0) GLES20.glDisableVertexAttribArray(shader.colorAttrib);
    }

    /** Gives the slot's GL buffer room for the whole attribute store and fills it. */
    private void fill(int slot, FloatBuffer data) {
        data.position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[slot]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.capacity() * 4, data, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /** Points the program's attribute, where it has one, at the slot's GL buffer. */
    private void bind(int attrib, int slot, int size) {
        if (attrib < 0) {
            return;
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[slot]);
        GLES20.glEnableVertexAttribArray(attrib);
        GLES20.glVertexAttribPointer(attrib, size, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public Texture getTexture() {
        return texture;
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public void setTexture(render4.Texture texture) {
        this.sourceTexture = texture;
    }

    public void setTexture(TextureLoader loader) {
        this.textureLoader = loader;
    }

    public boolean isBuffered() {
        return buffered;
    }

    public void setBuffered(boolean buffered) {
        this.buffered = buffered;
    }

    /** Marks the mesh data for upload again on the next draw. */
    public void updateBuffers() {
        bufferDirty = true;
    }

    /** Called first thing in every prepare, before the texture is readied. */
    public void onPrepare() {
    }

    /** Readies this drawable's texture through the loader before it is drawn. */
    public void prepare(TextureLoader loader) {
        onPrepare();
        if (loader != null && sourceTexture != null) {
            loader.prepareTexture(sourceTexture);
        }
    }

    /** Prepares again with the loader last given by setTexture. */
    public void load() {
        prepare(textureLoader);
    }

    public void destroy() {
        texture = null;
        sourceTexture = null;
        parent = null;
    }

    public void release() {
        destroy();
    }

    /** Advances this drawable's own animation by one frame; a plain mesh has none. */
    public void tick() {
    }

    /** Draws this frame of a drawable that is driven directly rather than by its container. */
    public void update() {
        draw();
    }

    public void beforeDraw() {
    }

    public void afterDraw() {
    }

    public void draw() {
        if (isVisible()) {
            beforeDraw();
            updateTransform();
            afterDraw();
        }
    }

    /** Recomputes the model matrix from position, rotation (degrees) and scale. */
    public void updateTransform() {
        updateMatrix();
    }

    public void updateMatrix() {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, position.x, position.y, position.z);
        Matrix.rotateM(modelMatrix, 0, rotation.x, 1, 0, 0);
        Matrix.rotateM(modelMatrix, 0, rotation.y, 0, 1, 0);
        Matrix.rotateM(modelMatrix, 0, rotation.z, 0, 0, 1);
        Matrix.scaleM(modelMatrix, 0, scale.x, scale.y, scale.z);
        if (parent != null) {
            Matrix.multiplyMM(modelViewMatrix, 0, parent.modelViewMatrix, 0, modelMatrix, 0);
        } else {
            System.arraycopy(modelMatrix, 0, modelViewMatrix, 0, 16);
        }
        matrixReady = true;
    }

    public boolean isMatrixReady() {
        return matrixReady;
    }

    public float[] getModelMatrix() {
        return modelMatrix;
    }

    public float[] getTransform() {
        return modelViewMatrix;
    }

    public Vector3 getScreenPosition() {
        return screenPosition;
    }

    /** Sets the model box: left, bottom, near, right, top, far. */
    public void setBounds(float l, float b, float n, float r, float t, float f) {
        minX = l;
        minY = b;
        minZ = n;
        maxX = r;
        maxY = t;
        maxZ = f;
    }

    public float getMinX() { return minX; }

    public float getMinY() { return minY; }

    public float getMinZ() { return minZ; }

    public float getMaxX() { return maxX; }

    public float getMaxY() { return maxY; }

    public float getMaxZ() { return maxZ; }

    /**
     * Returns this drawable when the point, relative to its position, falls inside its model box
     * (the z extent only counts with checkDepth), else null. Hidden drawables are never hit.
     */
    public Drawable2 hitTest(float x, float y, boolean checkDepth) {
        if (!isVisible()) {
            return null;
        }
        float lx = x - position.x;
        float ly = y - position.y;
        boolean inside = lx >= minX && lx <= maxX && ly >= minY && ly <= maxY;
        if (inside && checkDepth) {
            inside = -position.z >= minZ && -position.z <= maxZ;
        }
        return inside ? this : null;
    }
}
