/*
 * Pooled record of one draw of the GL canvas. create takes a command from the pool and points both
 * its mesh and the inherited transform target at the shared unit plane; the draw step then reads
 * the fields set on it. recycle clears the fields and returns the command to the pool, so a caller
 * must drop its reference after recycling.
 */
package render.command;

import java.nio.FloatBuffer;

import app.gl3.ObjectPool;
import graphics.mesh.MeshBase;
import graphics.mesh.Shapes;
import render.MatrixTransform;
import render4.Texture;
import render5.Color4;
import shader.BaseShaderProgram;

/**
 * One recorded draw of the GL canvas: the program, mesh and textures to draw with, the colour,
 * the matrices, and the flags its draw step reads. Commands are pooled.
 */
public class DrawCommand extends MatrixTransform {

    /**
     * All commands come from and go back to this one static pool; create is how a caller gets one,
     * not the constructor.
     */
    private static final ObjectPool<DrawCommand> pool = new ObjectPool<DrawCommand>() {
        @Override
        public DrawCommand create() {
            return new DrawCommand();
        }
    };

    public BaseShaderProgram program;
    public MeshBase mesh;
    public Texture texture;
    public Texture secondTexture;
    public final Color4 color = new Color4();
    public final float[] modelMatrix = new float[16];
    public final float[] mvpMatrix = new float[16];
    public final float[] texCoordValues = new float[8];
    public FloatBuffer vertexData;
    public int vertexCount;
    public float alpha = 1f;
    public float paintAlpha = 1f;
    public float originX;
    public float originY;
    public float width;
    public float height;
    public float forceClip;
    public float customParam;
    public boolean enabled = true;
    public boolean tinted;
    public boolean colorFiltered;
    public boolean customTexCoords;
    public boolean useAlphaMask;
    public boolean useCustomProgram;
    public boolean clipping;
    private int phase;

    public static DrawCommand create() {
        DrawCommand command = pool.acquire();
        // Every command starts on the unit plane, and the inherited target is aimed at the same
        // mesh, so the matrix transform applies to what is drawn.
        command.mesh = Shapes.unitPlane;
        command.target = command.mesh;
        return command;
    }

    /** Clears the command and gives it back to the pool. */
    public void recycle() {
        program = null;
        mesh = null;
        texture = null;
        secondTexture = null;
        vertexData = null;
        vertexCount = 0;
        color.reset();
        // scale and rotation are inherited from MatrixTransform and go back to their identity
        // values of 1 and 0.
        alpha = paintAlpha = scale = 1f;
        originX = originY = width = height = forceClip = customParam = rotation = 0f;
        enabled = true;
        tinted = colorFiltered = customTexCoords = useAlphaMask = useCustomProgram = clipping = false;
        // The inherited update flags are cleared too, so a reused command carries no pending
        // transform work.
        dirty = needsUpdate = animated = false;
        pool.release(this);
    }

    public int getPhase() {
        return phase;
    }

    @Override
    public void setPhase(int id) {
        phase = id;
    }

    /**
     * Any change to the transform only marks the command dirty; the matrices are recomputed later,
     * by whatever reads that flag.
     */
    @Override
    public void apply() {
        dirty = true;
    }
}
