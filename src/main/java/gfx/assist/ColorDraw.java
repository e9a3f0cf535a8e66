/*
 * Draws solid-color rectangles with GLES20, either immediately or by recording commands on a
 * canvas. drawQuad issues a unit-plane draw at once, using shared static color and matrix scratch
 * buffers. drawRectPaint and fillColor instead fill a pooled DrawCommand with a color,
 * colorProgram and a matrix from the current canvas transform. They then queue it with the shared
 * ColorDrawOp, whose draw defers to CullFaceStep and whose prepare renders only commands flagged
 * dirty.
 */
package gfx.assist;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Shader;
import android.opengl.GLES20;

import app.gl.GlUtil;
import app.gl.view.DrawNode;
import app.gl3.MatrixHelper;
import app.pool.Recycler;
import app2.PerformanceMonitor;
import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;
import graphics.ShaderPrograms;
import graphics.mesh.MeshBase;
import graphics.mesh.Shapes;
import render.command.DrawCommand;
import render.Transformer;
import render3.CullFaceStep;
import render5.Color4;
import shader.BaseShaderProgram;
import ui.tint.TintColorFilter;

public class ColorDraw {

    /**
     * Opaque white as RGBA floats in the 0..1 range.
     */
    public static float[] whiteColor = new float[]{
        1.0f,1.0f,1.0f,1.0f,
    };

    /**
     * Scratch state shared by all drawQuad calls and overwritten on each one.
     */
    private static Color4 colorState = new Color4();
    private static float[] matrixBuffer = new float[16];

    private static ColorDrawOp opHandler = new ColorDrawOp();

    /**
     * Draws immediately rather than recording, so it needs a current GL context on the calling
     * thread.
     */
    public static void drawQuad(int color, float left, float top, float right, float bottom){

        BaseShaderProgram colorProgram = ShaderPrograms.colorProgram;
        MeshBase mesh = Shapes.unitPlane;

        colorProgram.draw();
        // Uploads the mesh before its buffer ids are bound below.
        mesh.upload();
        // Face culling is enabled here and left enabled after the call returns.
        GLES20.glEnable(GLES20.GL_CULL_FACE);

        colorState.setColor(color);
        colorProgram.setColorArray(colorState.rgbaFloats);
        // The ortho matrix is built from the four bounds into the shared buffer, then uploaded as
        // the MVP uniform.
        MatrixHelper.buildOrthoMatrix(matrixBuffer,left,top,right,bottom);
        MatrixHelper.uploadMvpMatrix(matrixBuffer, colorProgram);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.getVertexBufferId());
        GLES20.glEnableVertexAttribArray(colorProgram.positionAttrib);
        GLES20.glVertexAttribPointer(colorProgram.positionAttrib, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.getIndexBufferId());
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.getIndexCount(), GLES20.GL_UNSIGNED_SHORT, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        GLES20.glDisableVertexAttribArray(colorProgram.positionAttrib);

    }

    public static void drawRectPaint(GLES20RecordingCanvas canvas,float sx, float sy, float ex, float ey, Paint paint){
        // A paint with a shader records nothing; the method returns before any command is created.
        if(paint!=null){
            Shader shader = paint.getShader();
            if(shader!=null){
                return;
            }
        }
        DrawCommand command;
        if(paint!=null)
        {
            command = DrawCommand.create();
            int color;
            ColorFilter colorFilter = paint.getColorFilter();
            // With a TintColorFilter, RGB comes from the filter and alpha from the paint: paint
            // 0x80FFFFFF with tint 0xFF00FF00 gives 0x8000FF00.
            if(colorFilter!=null && (colorFilter instanceof TintColorFilter) ){
                color = ((TintColorFilter)colorFilter).getColor();
                color = Color.argb(Color.alpha(paint.getColor()),
                    Color.red(color),Color.green(color),Color.blue(color));
                command.color.setColor(color);
            }else{
                command.color.setColor(paint.getColor());
            }

        } else{
            // With a null paint, the color stays at the default that DrawCommand.create leaves.
            command = DrawCommand.create();
        }
        command.program = ShaderPrograms.colorProgram;
        // The rect (sx,sy)-(ex,ey) is mapped through the current canvas matrix into the command.
        MatrixHelper.computeDefaultMatrix(canvas.getCanvasMatrix().values,canvas.getCanvasMatrix().offset,command,sx,sy,ex,ey);
        Recycler recycler = Recycler.obtain();
        recycler.content = command;
        recycler.owner = opHandler;
        canvas.addOp(recycler);
    }


    public static void fillColor(GLES20RecordingCanvas canvas,int color){
        DrawCommand command = DrawCommand.create();
        command.program = ShaderPrograms.colorProgram;
        command.color.setColor(color);
        // Covers the whole canvas, 0,0 to width and height, under the current canvas matrix.
        MatrixHelper.computeDefaultMatrix(canvas.getCanvasMatrix().values,canvas.getCanvasMatrix().offset,command,0,0,canvas.getWidth(),canvas.getHeight());
        Recycler recycler = Recycler.obtain();
        recycler.content = command;
        recycler.owner = opHandler;
        canvas.addOp(recycler);
    }

    public static class ColorDrawOp extends CullFaceStep {


        @Override
        public void prepare(int phase, Transformer content) {
            DrawCommand command = (DrawCommand) content;
            // Only dirty commands are drawn; beginPass and endPass bracket the GL work for each
            // one.
            if(command.dirty){

                beginPass(command);
                finish(command);

                // Any GL error left by earlier steps is caught here, before this step adds its own
                // calls.
                GlUtil.assertNoGlError("AssistColorShape");
                command.program.draw();
                // The color is scaled by the command's opacity factor before the scaled RGBA is
                // uploaded.
                command.color.applyScale(command.rotation);
                applyCullFace(command);
                command.program.setColorArray(command.color.scaledRgba);
                GLES20.glUniformMatrix4fv(command.program.mvpUniform, 1, false, command.transformMatrix, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, command.mesh.getVertexBufferId());
                GLES20.glEnableVertexAttribArray(command.program.positionAttrib);

                GLES20.glVertexAttribPointer(command.program.positionAttrib, 3, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, command.mesh.getIndexBufferId());
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, command.mesh.getIndexCount(), GLES20.GL_UNSIGNED_SHORT, 0);
                PerformanceMonitor.countEvent("AssistColorShape");
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
                // Disables the position attribute so later steps start without it enabled.
                GLES20.glDisableVertexAttribArray(command.program.positionAttrib);

                endPass(command);
            }

        }

        @Override
        public void draw(int phase, Transformer content, DrawNode node) {
            // Adds no behavior; the per-node work is whatever CullFaceStep.draw does.
            super.draw(phase, content, node);
        }

    }
}
