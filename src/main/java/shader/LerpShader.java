/*
 * Draws a per-vertex gradient with its own vertex shader. Positions go through MATRIX_MVP, each
 * vertex's a_color is scaled by u_alpha, and the varying is interpolated across the triangle
 * before it is written unchanged.
 */
package shader;

/** A gradient: the vertex colours a_color, interpolated across the shape and scaled by u_alpha. */
public class LerpShader extends BaseShaderProgram {

    public LerpShader() {
        super("uniform mat4 MATRIX_MVP;\n"
                + "attribute vec4 a_position;\n"
                + "attribute vec4 a_color;\n"
                + "uniform float u_alpha;\n"
                + "varying vec4 v_color;\n"
                + "void main() {\n"
                + " gl_Position = MATRIX_MVP * a_position;\n"
                + " v_color = a_color * u_alpha;\n"
                + "}", "precision mediump float;\n"
                + "varying vec4 v_color;\n"
                + "void main() {\n"
                + " gl_FragColor = v_color;\n"
                + "}");
    }
}
