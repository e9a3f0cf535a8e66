/*
 * Records textured strips that run between two points and later renders them with GLES20.
 * drawBitmap runs at record time. It looks up a strip texture for the paint, then translates and
 * rotates the canvas so the strip follows the segment. It fills a pooled DrawCommand from the
 * resulting canvas matrix and queues it on the canvas with the shared BitmapOp handler.
 * BitmapOp.draw stores the world transform and the opacity factor on the command. BitmapOp.prepare
 * reads both, chooses a shader from the tint and that factor, and issues the indexed draw.
 */
package gfx.assist;

import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.gl.view.DrawNode;
import app.gl3.MatrixHelper;
import app.pool.Recycler;
import app2.PerformanceMonitor;
import c5.GeometryUtils;
import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;
import graphics.ShaderPrograms;
import render.command.DrawCommand;
import render.Transformer;
import render.cache.StripCache;
import render3.ChildDrawStep;
import render4.RenewableTexture;
import render5.Color4;

public class BitmapDraw {

    /**
     * Label passed to PerformanceMonitor for each strip drawn.
     */
    public static String tag = "AssistBitmap";
    /**
     * One handler instance is the owner of every recycler that drawBitmap queues.
     */
    private static BitmapOp bitmapHandler = new BitmapOp();

    public static void drawBitmap(GLES20RecordingCanvas canvas,float sx, float sy, float ex, float ey, Paint paint){


        // The texture depends on the paint, and its getWidth2 value sets the strip's thickness.
        RenewableTexture texture = StripCache.getStrip(paint);

        // The save/restore pair keeps the translate and rotate below from leaking into later
        // operations on this canvas.
        canvas.save();

        float angle = GeometryUtils.angle(sx,sy,ex,ey);
        // The segment length becomes the quad's height in computeDefaultMatrix, so the strip spans
        // exactly from start to end.
        float dis = GeometryUtils.length(sx,sy,ex,ey);
        // After rotating, shifts left by half the texture width so the strip is centered on the
        // segment. Example: (0,0)->(0,100) with width 20 ends at (-10, 0) with dis 100.
        canvas.translate(sx, sy);
        // The quad is laid out along its local y axis, 0..dis, so the rotation is offset by 90
        // degrees from the segment angle.
        canvas.rotate(angle - 90);
        canvas.translate(-texture.getWidth2() / 2, 0);


        DrawCommand command = DrawCommand.create();
        // With a null paint, color and scale keep whatever DrawCommand.create leaves in them.
        if(paint!=null) {
            command.color.setColor(paint.getColor());
            // A scale of 1.0 makes the opacity factor computed in draw equal the node's total
            // opacity.
            command.scale = 1.0f;
        }
        command.texture = texture;
        // Fills the command from the current canvas matrix for the rect (0,0)-(width, dis); a
        // 20-wide texture on a 100-long segment gives a 20 by 100 quad.
        MatrixHelper.computeDefaultMatrix(canvas.getCanvasMatrix().values,canvas.getCanvasMatrix().offset,command,0,0,texture.getWidth2(),dis);
        // The recycler pairs the command with its handler, so the canvas knows which step replays
        // it.
        Recycler recycler = Recycler.obtain();
        recycler.content = command;
        recycler.owner = bitmapHandler;

        canvas.addOp(recycler);
        // Restored only after the matrix has been taken, so the command keeps the rotated
        // transform.
        canvas.restore();

    }

    private static class BitmapOp extends ChildDrawStep{

        @Override
        public void prepare(int phase, Transformer content) {

            // Content must be a DrawCommand; any other Transformer makes this cast throw
            // ClassCastException.
            DrawCommand command = (DrawCommand) content;

            finish(command);

            Color4 color = command.color;

            // rotation is node.totalOpacity × scale from draw(), and a value of 0 draws nothing.
            if(command.rotation!=0.0f) {
                // A tinted color is multiplied by the opacity factor, and the scaled RGBA is
                // uploaded; useAlphaMask picks the mask shader over the plain color-texture
                // shader.
                if (color.hasTint()) {
                    // tinted texture
                    color.applyScale(command.rotation);
                    command.program = command.useAlphaMask? ShaderPrograms.alphaMaskProgram:ShaderPrograms.colorTextureProgram;
                    command.program.draw();
                    command.program.setColorArray(command.color.scaledRgba);
                } else {
                    // An untinted, fully opaque command skips the alpha uniform; any other factor,
                    // for example 0.5, goes through alphaProgram with that alpha.
                    if(command.rotation==1.0f) {
                        // 不透明图片渲染,无叠加效果
                        // use textureProgram
                        command.program = ShaderPrograms.textureProgram;
                        command.program.draw();
                    }else{
                        command.program = ShaderPrograms.alphaProgram;
                        command.program.draw();
                        command.program.setAlpha(command.rotation);
                    }
                }
                applyCullFace(command);
                // Uploads the matrix that draw built as world matrix times base matrix.
                GLES20.glUniformMatrix4fv(command.program.mvpUniform, 1, false, command.transformMatrix, 0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, command.texture.getId());
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, command.mesh.getVertexBufferId());
                GLES20.glEnableVertexAttribArray(command.program.positionAttrib);
                // Positions are three floats per vertex, tightly packed from the start of the
                // vertex buffer.
                GLES20.glVertexAttribPointer(command.program.positionAttrib, 3, GLES20.GL_FLOAT, false, 0, 0);
                // Unbinding is safe here because glVertexAttribPointer has already captured the
                // bound buffer.
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, command.mesh.getNormalBufferId());

                // Texture coordinates, two floats per vertex, are read from the buffer returned by
                // getNormalBufferId.
                GLES20.glVertexAttribPointer(command.program.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glEnableVertexAttribArray(command.program.texCoordAttrib);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, command.mesh.getIndexBufferId());
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, command.mesh.getIndexCount(), GLES20.GL_UNSIGNED_SHORT, 0);
                PerformanceMonitor.countDrawCommand(tag,command.texture.getId(),command.texture.getWidth2(),command.texture.getHeight());
                // Unbinds the buffers and disables both attributes, so the next step starts from a
                // clean GL state.
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
                GLES20.glDisableVertexAttribArray(command.program.positionAttrib);
                GLES20.glDisableVertexAttribArray(command.program.texCoordAttrib);
            }
        }
        @Override
        public void draw(int phase, Transformer content, DrawNode node) {

            DrawCommand command = (DrawCommand) content;
            // The base matrix set at record time is combined with the node's current world matrix
            // on every draw.
            Matrix.multiplyMM(command.transformMatrix,0,node.worldMatrix,0,command.baseMatrix,0);
            // Example: node.totalOpacity 0.5 with scale 1.0 gives 0.5, so prepare uses alphaProgram with
            // alpha 0.5.
            command.rotation = node.totalOpacity * command.scale;
            content.setPhase(phase);
            // The clipping flag follows the node's flipY value.
            command.clipping = node.flipY;
        }
    }



}
