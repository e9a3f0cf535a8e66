/*
 * Runs a two-pass blur between two framebuffer elements, drawing fadePlane stretched to width by
 * height. Pass one renders the source texture into scratchTarget's texture, attached to
 * blurTarget's framebuffer. Pass two renders that texture into blurTarget's texture, attached to
 * scratchTarget's framebuffer, so the result ends in blurTarget's texture. The default framebuffer
 * is bound again at the end. The viewport and matrix arrays are static scratch shared by all
 * calls.
 */
package gfx.blur;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.shader.BlurProgram;
import app.gl.GlUtil;
import shader.BaseShaderProgram;
import framebuffer.FrameBufferElement;
import gl.GLUtils2;
import graphics.mesh.PlaneMesh;
import graphics.mesh.Shapes;
import screen.ScreenMetrics;

public class BlurRenderer {
    private static int[] savedViewport = new int[4];
    private static float[] blurMatrix = new float[16];

    /**
     * Assumes the program is already active. It sets the MVP, binds the texture at unit 0, draws
     * the mesh with positions from its vertex buffer and UVs from its "normal" buffer, then
     * disables both attributes.
     */
    private static void drawMesh(BaseShaderProgram program, float[] matrix, int textureId, PlaneMesh mesh) {
        GLES20.glUniformMatrix4fv(program.mvpUniform, 1, false, matrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.getVertexBufferId());
        GLES20.glEnableVertexAttribArray(program.positionAttrib);
        GLES20.glVertexAttribPointer(program.positionAttrib, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.getNormalBufferId());
        GLES20.glVertexAttribPointer(program.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(program.texCoordAttrib);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.getIndexBufferId());
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.getIndexCount(), GLES20.GL_UNSIGNED_SHORT, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glDisableVertexAttribArray(program.positionAttrib);
        GLES20.glDisableVertexAttribArray(program.texCoordAttrib);
    }

    public static void blur(BlurProgram firstPass, BlurProgram secondPass, int sourceTexture, FrameBufferElement blurTarget, FrameBufferElement scratchTarget, int width, int height) {
        // Both elements are created before their framebuffer and texture ids are read below.
        blurTarget.create();
        scratchTarget.create();
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);

        Matrix.setIdentityM(blurMatrix, 0);
        // Identity times GLUtils2.baseMatrix leaves blurMatrix as a copy of the base matrix.
        Matrix.multiplyMM(blurMatrix, 0, GLUtils2.baseMatrix, 0, blurMatrix, 0);

        GLES20.glEnable(GLES20.GL_CULL_FACE);
        float scaleX = (float) width / Shapes.unitPlane.getWidth();
        float scaleY = (float) height / Shapes.unitPlane.getHeight();
        PlaneMesh fadePlane = Shapes.fadePlane;
        fadePlane.upload();
        int screenHeight = ScreenMetrics.screenHeight;
        // Moves the plane by the screen height minus the blur height along Y. For example, a 1920
        // screen and a 600 blur give a translation of -1320 before the scale.
        Matrix.translateM(blurMatrix, 0, 0.0f, -(float) (screenHeight - height), 0.0f);
        Matrix.scaleM(blurMatrix, 0, scaleX, scaleY, 1.0f);
        GlUtil.assertNoGlError("TAG_BLUR");
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, blurTarget.getFramebufferId());
        // Each pass writes into the other element's texture. Here blurTarget's framebuffer is
        // given scratchTarget's texture, so the first pass's output is read by the second pass.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, scratchTarget.getTextureId(), 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GlUtil.checkGlErrorWithIntParams("TAG_BLUR", scratchTarget.getTextureId(), blurTarget.getFramebufferId());
        firstPass.draw();
        // The first argument is the pass index: 0 here and 1 for the second pass, both with the
        // same size.
        firstPass.setParams(0, width, height);
        drawMesh(firstPass, blurMatrix, sourceTexture, fadePlane);
        GlUtil.assertNoGlError("TAG_BLUR");

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, scratchTarget.getFramebufferId());
        // The attachments are swapped so the second pass reads scratch's texture and writes
        // blurTarget's texture, leaving the result where BlurPass.getTextureId looks.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, blurTarget.getTextureId(), 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        secondPass.draw();
        secondPass.setParams(1, width, height);
        drawMesh(secondPass, blurMatrix, scratchTarget.getTextureId(), fadePlane);
        GlUtil.checkGlErrorWithIntParams("TAG_BLUR", scratchTarget.getFramebufferId(), blurTarget.getTextureId());

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

}
