/*
 * Records filled and stroked circle draws on a GLES20RecordingCanvas and draws them later with
 * circle shaders. drawCircle widens the bounds for strokes and builds a DrawCommand from the
 * canvas matrix. It stores an anti-alias term and, for strokes, outer and inner radii in
 * texCoordValues, each divided by the absolute originX. The command is then queued with
 * StrokeCircleHandler or FillCircleHandler as owner. Both handlers upload the paint-derived colour
 * and those terms as uniforms over the command's mesh, with no texture bound, and draw only when
 * the command is enabled.
 */
package gfx.assist;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.opengl.GLES20;

import app.pool.Recycler;
import shader.CircleShader;
import shader.RingShader;
import app.gl3.MatrixHelper;
import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;
import graphics.ShaderPrograms;
import app2.PerformanceMonitor;
import render.Transformer;
import render.command.DrawCommand;
import render3.CullFaceStep;
import ui.tint.TintColorFilter;

public class AssistCircle {
    public static String tag = "AssistCircle";
    private static StrokeCircleHandler strokeHandler = new StrokeCircleHandler();
    private static FillCircleHandler fillHandler = new FillCircleHandler();

    /**
     * The last bound is passed to computeDefaultMatrix as the bottom edge. A null paint records
     * nothing. For a stroke, each edge moves outward by half the stroke width (width 4 moves each
     * by 2), so the ring is centred on the given bounds.
     */
    public static void drawCircle(GLES20RecordingCanvas canvas, float left, float top, float right, float height, Paint paint) {
        if (paint != null) {
            if (paint.getStyle() != null && paint.getStyle() == Paint.Style.STROKE) {
                float halfStroke = paint.getStrokeWidth() / 2.0f;
                height += halfStroke;
                right += halfStroke;
                top -= halfStroke;
                left -= halfStroke;
            }

            DrawCommand command = DrawCommand.create();
            MatrixHelper.computeDefaultMatrix(canvas.getCanvasMatrix().values, canvas.getCanvasMatrix().offset, command, left, top, right, height);
            // abs is the absolute originX left by computeDefaultMatrix, and the radius is half of
            // it. texCoordValues[0] = 2/abs (0.02 for abs 100) becomes the anti-alias or edge
            // width uniform.
            float abs = Math.abs(command.originX);
            float radius = abs / 2.0f;
            command.texCoordValues[0] = 2.0f / abs;
            ColorFilter colorFilter = paint.getColorFilter();
            // With a TintColorFilter, the tint's RGB is combined with the paint's own alpha. For
            // example, paint 0x80FFFFFF with tint 0xFF00FF00 gives 0x8000FF00. Otherwise the paint
            // colour is used as is.
            if (colorFilter == null || !(colorFilter instanceof TintColorFilter)) {
                command.color.setColor(paint.getColor());
            } else {
                int tintColor = ((TintColorFilter) colorFilter).getColor();
                int argb = Color.argb(Color.alpha(paint.getColor()),
                        Color.red(tintColor), Color.green(tintColor), Color.blue(tintColor));
                command.color.setColor(argb);
            }

            Recycler recycler;
            CullFaceStep owner;
            // Only STROKE gets the ring handler. FILL and FILL_AND_STROKE use the fill handler,
            // and FILL_AND_STROKE gets no bound expansion.
            if (paint.getStyle() == Paint.Style.STROKE) {
                float strokeHalf = paint.getStrokeWidth() / 2.0f;
                float innerRadius = radius - strokeHalf;
                float[] uv = command.texCoordValues;
                // The outer term simplifies to (radius - 2)/abs and the inner one to (radius -
                // stroke - 2)/abs. With abs 104, radius 52 and stroke 4, they give 50/104 ≈ 0.481
                // and 46/104 ≈ 0.442.
                uv[1] = (innerRadius + strokeHalf - 2.0f) / abs;
                uv[2] = (innerRadius - strokeHalf - 2.0f) / abs;
                recycler = Recycler.obtain();
                recycler.content = command;
                owner = strokeHandler;
            } else {
                recycler = Recycler.obtain();
                recycler.content = command;
                owner = fillHandler;
            }
            recycler.owner = owner;
            canvas.addOp(recycler);
        }
    }

    /**
     * Draws a ring from the three terms stored by drawCircle. Unlike the bitmap handler, it calls
     * beginPass and endPass only when the command is enabled.
     */
    static class StrokeCircleHandler extends CullFaceStep {
        @Override
        public void prepare(int phase, Transformer transformer) {
            DrawCommand command = (DrawCommand) transformer;

            if (command.enabled) {
                beginPass(command);
                finish(command);
                RingShader ring = ShaderPrograms.pixelProgram;
                ring.draw();
                // The uniform receives scaledRgba, which applyScale fills from the stored colour
                // and command.alpha.
                command.color.applyScale(command.alpha);
                GLES20.glUniform4fv(ring.colorUniform, 1, command.color.scaledRgba, 0);
                ring.setAntiAlias(command.texCoordValues[0]);
                ring.setRadiusOutside(command.texCoordValues[1]);
                ring.setRadiusInside(command.texCoordValues[2]);
                applyCullFace(command);
                // The texture coordinates from the mesh's "normal" buffer are what the ring shader
                // measures the radii against. Only the attribute pointer is set here, so unbinding
                // afterwards keeps it.
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, command.mesh.getNormalBufferId());
                GLES20.glVertexAttribPointer(ring.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glEnableVertexAttribArray(ring.texCoordAttrib);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                GLES20.glUniformMatrix4fv(ring.mvpUniform, 1, false, command.mvpMatrix, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, command.mesh.getVertexBufferId());
                GLES20.glEnableVertexAttribArray(ring.positionAttrib);
                GLES20.glVertexAttribPointer(ring.positionAttrib, 3, GLES20.GL_FLOAT,
                        false, 0, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, command.mesh.getIndexBufferId());
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, command.mesh.getIndexCount(),
                        GLES20.GL_UNSIGNED_SHORT, 0);
                PerformanceMonitor.countEvent(tag);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
                GLES20.glDisableVertexAttribArray(ring.positionAttrib);
                GLES20.glDisableVertexAttribArray(ring.texCoordAttrib);
                endPass(command);
            }
        }
    }

    /**
     * Same sequence as the stroke handler, but with lineProgram and a single edge-width term
     * instead of the two radii.
     */
    static class FillCircleHandler extends CullFaceStep {
        @Override
        public void prepare(int phase, Transformer transformer) {
            DrawCommand command = (DrawCommand) transformer;

            if (command.enabled) {
                beginPass(command);
                finish(command);
                CircleShader circle = ShaderPrograms.lineProgram;
                circle.draw();
                command.color.applyScale(command.alpha);
                GLES20.glUniform4fv(circle.colorUniform, 1, command.color.scaledRgba, 0);
                circle.setEdgeWidth(command.texCoordValues[0]);
                applyCullFace(command);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, command.mesh.getNormalBufferId());
                GLES20.glVertexAttribPointer(circle.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glEnableVertexAttribArray(circle.texCoordAttrib);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                GLES20.glUniformMatrix4fv(circle.mvpUniform, 1, false, command.mvpMatrix, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, command.mesh.getVertexBufferId());
                GLES20.glEnableVertexAttribArray(circle.positionAttrib);
                GLES20.glVertexAttribPointer(circle.positionAttrib, 3, GLES20.GL_FLOAT,
                        false, 0, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, command.mesh.getIndexBufferId());
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, command.mesh.getIndexCount(),
                        GLES20.GL_UNSIGNED_SHORT, 0);
                PerformanceMonitor.countEvent(tag);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
                GLES20.glDisableVertexAttribArray(circle.positionAttrib);
                GLES20.glDisableVertexAttribArray(circle.texCoordAttrib);
                endPass(command);
            }
        }
    }
}
