/*
 * Draws a soft-edged disc. The fragment shader takes r as twice the distance from the quad's
 * centre, so r is 1 at the middle of each side, and scales u_color by 1 - smoothstep(1 - u_edge,
 * 1, r).
 */
package shader;

import android.opengl.GLES20;

/** A filled circle of u_color in the unit quad, its edge smoothed over a width. */
public class CircleShader extends BaseShaderProgram {

    private int edgeUniform = -1;

    public CircleShader() {
        super(VERTEX_TEXTURED, "precision mediump float;\n"
                + "varying vec2 v_texCoord;\n"
                + "uniform vec4 u_color;\n"
                + "uniform float u_edge;\n"
                + "void main() {\n"
                + " float r = length(v_texCoord - vec2(0.5)) * 2.0;\n"
                + " gl_FragColor = u_color * (1.0 - smoothstep(1.0 - u_edge, 1.0, r));\n"
                + "}");
    }

    @Override
    public void onLinked() {
        edgeUniform = getUniformLocation("u_edge");
    }

    public void setEdgeWidth(float width) {
        // With a width of 0.1 the colour is full out to r 0.9, half at 0.95, and gone from r 1.
        GLES20.glUniform1f(edgeUniform, width);
    }
}
