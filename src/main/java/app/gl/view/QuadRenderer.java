/*
 * Builds a two-triangle quad in direct float buffers and renders textures on it with a given
 * shader program. setSize rewrites only the corner positions, so the texture coordinates set in
 * the constructor stay fixed. drawWithShader binds the buffers, the node's background colour and
 * one texture, draws six vertices and unbinds the texture.
 */
package app.gl.view;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app2.PerformanceMonitor;
import gfx.assist.AssistBitmap;
import graphics.ShaderPrograms;
import shader.BaseShaderProgram;
import render5.Color4;

// Draws a textured quad twice: the secondary texture with the node's translation, then the primary texture.
public class QuadRenderer {

    public int primaryTexture = -1;
    public int secondaryTexture = -1;

    public int flags = 0;

    protected FloatBuffer positionBuffer;

    protected FloatBuffer texCoordBuffer;

    protected int vertexCount = 6;
    private float[] modelMatrix = new float[16];
    private float[] tempMatrix = new float[16];
    private Color4 quadColor = new Color4();

    public QuadRenderer() {
        // 6 vertices times 3 floats times 4 bytes; GL vertex pointers read direct buffers in
        // native byte order.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertexCount * 12);

        bb.order(ByteOrder.nativeOrder());

        positionBuffer = bb.asFloatBuffer();
        positionBuffer.position(0);

        // 6 vertices times 2 floats times 4 bytes.
        bb = ByteBuffer.allocateDirect(vertexCount * 8);

        bb.order(ByteOrder.nativeOrder());

        texCoordBuffer = bb.asFloatBuffer();
        texCoordBuffer.position(0);

        // V runs opposite to the positions: the quad's top edge samples V=1 and its bottom edge
        // V=0, so the texture is flipped vertically.
        float[] va = new float[]{
                // U, V
                0, 1,
                0, 0,
                1, 1,
                1, 1,
                0, 0,
                1, 0,
        };
        texCoordBuffer.put(va);

        texCoordBuffer.position(0);
        // lastWidth and lastHeight start at 0, so this call always writes the positions.
        setSize(1, 1);
    }

    private float lastWidth;

    private float lastHeight;

    public void setSize(float width, float height) {
        if (lastWidth != width || lastHeight != height) {
            lastWidth = width;
            lastHeight = height;
            // Two triangles from (0, 0) to (width, -height), with y going negative because GL y
            // points up; setSize(100, 50) gives corners (0, 0), (100, 0), (0, -50) and (100, -50).
            float[] vertices = new float[]{
                    0f, 0f, 0f,
                    0f, -height, 0f,
                    width, 0f, 0f,

                    width, 0f, 0f,
                    0f, -height, 0f,
                    width, -height, 0f
            };
            positionBuffer.put(vertices);
            positionBuffer.position(0);
        }
    }

    public void draw(DrawNode dt) {
        Matrix.setIdentityM(tempMatrix, 0);
        Matrix.translateM(tempMatrix, 0, dt.translateX, dt.translateY, 0);
        // Multiplying the translation on the right moves the secondary quad in the node's local
        // space, before the world matrix applies.
        Matrix.multiplyMM(modelMatrix, 0, dt.worldMatrix, 0, tempMatrix, 0);
        drawWithShader(dt, secondaryTexture, ShaderPrograms.alphaMaskProgram, modelMatrix);
        drawWithShader(dt, primaryTexture, ShaderPrograms.textureProgram, dt.worldMatrix);
    }

    public void drawWithShader(DrawNode dt, int texture, BaseShaderProgram program, float[] matrix) {
        program.use();

        GLES20.glUniformMatrix4fv(program.mvpUniform, 1, false, matrix, 0);

        // Pass in the position and texture coordinate information
        int size = 3;
        program.setPositionPointer(size, GLES20.GL_FLOAT, false, 0, positionBuffer);

        size = 2;
        program.setTexCoordPointer(size, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

        // Skipped for programs whose colorUniform is -1; the colour is reconverted only when the
        // node's background colour differs from the cached one.
        if (program.colorUniform != -1) {
            if (quadColor.argb != dt.backgroundColor)
                quadColor.setColor(dt.backgroundColor);
            GLES20.glUniform4fv(program.colorUniform, 1, quadColor.rgbaFloats, 0);
        }

        // Bind the texture to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        PerformanceMonitor.recordTexture(AssistBitmap.DEFAULT, texture, 0, 0);

        // Draw the triangle facets
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
        program.disablePosition();
        program.disableTexCoord();

        // Unbind the texture from texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
