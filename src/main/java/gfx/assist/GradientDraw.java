/*
 * Renders gradient strips from interleaved client-side vertex arrays with GLES20.
 * GradientOp.prepare handles dirty GradientCommands. It chooses colorFadeProgram or maskProgram
 * from forceClip and binds the texture when one is present. It then points each attribute the
 * program has into vertexData and draws plain triangles. Its cleanup disables the same attributes
 * it enabled.
 */
package gfx.assist;

import android.opengl.GLES20;

import app.gl.view.RenderNode;
import app2.PerformanceMonitor;
import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;
import graphics.ShaderPrograms;
import k4.GradientCommand;
import render.Transformer;
import render.cache.StripShape;
import render3.ChildDrawStep;
import render5.Color4;

public class GradientDraw {

    private static GradientOp gradientHandler = new GradientOp();
    private static GradientState stateB = new GradientState();
    private static GradientState stateC = new GradientState();
    private static GradientState stateD = new GradientState();
    private static GradientState stateE = new GradientState();

    public static void drawGradientShape(GLES20RecordingCanvas canvas, StripShape strip, float sx, float sy, float ex, float ey){
        throw null;
    }

    static class GradientOp extends ChildDrawStep{

        @Override
        public void prepare(int phase, Transformer content) {

            // Content must be a GradientCommand, or this cast throws ClassCastException.
            GradientCommand command = (GradientCommand) content;
            // Skipped when not dirty, or when RenderNode.hasFlag(phase) is true for this phase.
            if(command.dirty && !RenderNode.hasFlag(phase)){

                beginPass(command);
                finish(command);


                // A forceClip of exactly 0 selects colorFadeProgram; any other value selects
                // maskProgram, which also receives the command's size and forceClip as its fade.
                if(command.forceClip == 0.0f ){
                    command.program = ShaderPrograms.colorFadeProgram;
                    command.program.draw();
                }else{
                    command.program = ShaderPrograms.maskProgram;
                    command.program.draw();
                    ShaderPrograms.maskProgram.setSize(command.width,command.height);
                    ShaderPrograms.maskProgram.setFade(command.forceClip);
                }

                // Both programs take the command's rotation value as their alpha uniform.
                command.program.setAlpha(command.rotation);
                applyCullFace(command);
                GLES20.glUniformMatrix4fv(command.program.mvpUniform, 1, false, command.transformMatrix, 0 );
                // The texture is optional; when it is null, nothing is bound and no draw command
                // is counted.
                if(command.texture!=null){
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, command.texture.getId());
                }

                // An attribute location of -1 marks one the program lacks, so it is neither
                // pointed nor enabled.
                if(command.program.positionAttrib != -1) {
                    command.vertexData.position(0);
                    // The 36-byte stride is nine 4-byte floats per vertex: position at element 0,
                    // texcoord at 3 and color at 5, so vertex 1 starts at element 9.
                    GLES20.glVertexAttribPointer(command.program.positionAttrib,3,GLES20.GL_FLOAT,false,36,command.vertexData);
                    GLES20.glEnableVertexAttribArray(command.program.positionAttrib);
                }
                if(command.program.texCoordAttrib != -1) {
                    command.vertexData.position(3);
                    GLES20.glVertexAttribPointer(command.program.texCoordAttrib,2,GLES20.GL_FLOAT,false,36,command.vertexData);
                    GLES20.glEnableVertexAttribArray(command.program.texCoordAttrib);
                }
                if(command.program.colorAttrib != -1) {
                    command.vertexData.position(5);
                    GLES20.glVertexAttribPointer(command.program.colorAttrib,4,GLES20.GL_FLOAT,false,36,command.vertexData);
                    GLES20.glEnableVertexAttribArray(command.program.colorAttrib);
                }
                // Non-indexed draw: every three consecutive vertices in vertexData form one
                // triangle.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES,0,command.vertexCount);
                if(command.texture!=null) {
                    PerformanceMonitor.countDrawCommand("AssistGradient",command.texture.getId(),command.texture.getWidth2(),command.texture.getHeight());
                }
                PerformanceMonitor.countEvent("AssistGradient");
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
                // Each disable repeats the check used when enabling, so only attributes that were
                // enabled are disabled.
                if(command.program.positionAttrib != -1) {
                    GLES20.glDisableVertexAttribArray(command.program.positionAttrib);
                }
                if(command.program.texCoordAttrib != -1) {
                    GLES20.glDisableVertexAttribArray(command.program.texCoordAttrib);
                }
                if(command.program.colorAttrib != -1) {
                    GLES20.glDisableVertexAttribArray(command.program.colorAttrib);
                }
                endPass(command);
            }

        }

    }

    static class GradientState{

        public Color4 colorState = new Color4();
    }
}
