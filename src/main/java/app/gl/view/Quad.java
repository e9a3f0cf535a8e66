/*
 * Draws one textured rectangle with OpenGL ES 2.0, showing either a single texture or a blend of
 * two textures. The constructor fills direct buffers with six vertices (two triangles) and their
 * texture coordinates. resize rewrites only the positions, so the rectangle starts at the origin
 * and runs right by width and down by height. draw chooses the path from alpha, and callers set
 * textureId, textureIdAlt, alpha and shade before each draw.
 */
package app.gl.view;

import android.opengl.GLES20;

import app.gl.GlUtil;
import app2.PerformanceMonitor;
import gfx.assist.AssistBitmap;
import graphics.GraphicsRegistry;
import graphics.ShaderPrograms;
import shader.BaseShaderProgram;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Quad
{
    /**
     * A value of -1 means no texture is set; the blending path in draw returns without drawing if
     * either id is still -1.
     */
    public int textureId = -1;
    public int textureIdAlt = -1;
    /**
     * At exactly 0 only textureId is drawn, at exactly 1 only textureIdAlt is drawn, and any value
     * in between blends the two.
     */
    public float alpha = 0;
    /**
     * Subtracted from 255 in each RGB channel of the tint, so 0 leaves the texture unchanged and
     * 120 gives a tint of 135.
     */
    public int shade = 0;
    protected int vertexCount = 6;
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texCoordBuffer;
    private float width;
    private float height;

    public Quad()
    {
        // 6 vertices × 3 floats × 4 bytes = 72 bytes; native byte order is needed because GL reads
        // this memory directly.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertexCount * 3 * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        ((Buffer) vertexBuffer).position(0);


        // 6 vertices × 2 floats × 4 bytes = 48 bytes.
        ByteBuffer texCoordBytes = ByteBuffer.allocateDirect(vertexCount * 8);
        texCoordBytes.order(ByteOrder.nativeOrder());
        texCoordBuffer = texCoordBytes.asFloatBuffer();
        ((Buffer) texCoordBuffer).position(0);

        // These pair with the vertex order in resize: the top edge (y = 0) samples v = 1 and the
        // bottom edge samples v = 0, so texture rows are read bottom-up.
        float texture[] = {
                0, 1,
                0, 0,
                1, 1,

                1, 1,
                0, 0,
                1, 0
        };

        texCoordBuffer.put(texture);
        ((Buffer) texCoordBuffer).position(0);

        // The fields start at 0, so this first call always differs and writes the position buffer.
        resize(1, 1);

    }

    public void resize(float width, float height)
    {
        // Float equality check; an unchanged size skips rewriting the buffer.
        if (this.width != width || this.height != height)
        {
            this.width = width;
            this.height = height;

            float vertices[];
            vertices = new float[]
                    {
                            0, 0, 0,
                            0, -height, 0,
                            width, 0, 0,

                            width, 0, 0,
                            0, -height, 0,
                            width, -height, 0
                    };

            // put advances the position, so resetting it to 0 lets GL read from the start and lets
            // the next resize overwrite from the start instead of overflowing.
            vertexBuffer.put(vertices);
            ((Buffer) vertexBuffer).position(0);
        }
    }

    public void draw(DrawNode node)
    {
        BaseShaderProgram shader;
        // Both end values draw one texture with the plain colour-texture program and skip the
        // second texture unit.
        if (alpha == 1 || alpha == 0)
        {
            shader = ShaderPrograms.colorTextureProgram;
            shader.draw();

            GLES20.glUniformMatrix4fv(shader.mvpUniform, 1, false, node.worldMatrix, 0);

            shader.setPositionPointer(3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            shader.setTexCoordPointer(2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

            shader.setColor(0xFF, 0xFF - shade, 0xFF - shade, 0xFF - shade);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // For example, alpha 1 binds textureIdAlt and alpha 0 binds textureId.
            int textureId = alpha == 1 ? textureIdAlt : this.textureId;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            PerformanceMonitor.countDrawCommand(AssistBitmap.tag, textureId, 0, 0);
        }
        else
        {
            // Cross-fade between both textures
            if (textureId == -1 || textureIdAlt == -1) return;

            shader = GraphicsRegistry.bufferPool;
            shader.draw();

            // The fractional alpha is passed as the blend factor between the texture on unit 0 and
            // the one on unit 1.
            GraphicsRegistry.bufferPool.setOpacity(alpha);

            GLES20.glUniformMatrix4fv(shader.mvpUniform, 1, false, node.worldMatrix, 0);

            shader.setPositionPointer(3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            shader.setTexCoordPointer(2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
            GlUtil.assertNoGlError("");
            shader.setColor(0xFF, 0xFF - shade, 0xFF - shade, 0xFF - shade);
            GlUtil.assertNoGlError("");
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

            // The second texture goes on unit 1, where the blending program can sample it
            // alongside unit 0.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIdAlt);
        }

        // Draws the six vertices as two triangles, using whichever shader the branch above
        // selected.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
        shader.disablePosition();
        shader.disableTexCoord();

        // Leaves unit 0 active with no texture bound, so later draws start from a known state.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
