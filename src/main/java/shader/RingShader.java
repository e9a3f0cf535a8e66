/*
 * Draws an antialiased ring. r is twice the distance from the quad's centre, and the alpha is a
 * fade-in ending at u_inside times a fade-out ending at u_outside, each u_antiAlias wide, applied
 * to u_color.
 */
package shader;

import android.opengl.GLES20;

/** A ring of u_color: the band between an inner and an outer radius (of the unit quad), antialiased. */
public class RingShader extends BaseShaderProgram {

    /**
     * These uniform locations stay -1 until onLinked looks them up, and GL ignores a glUniform
     * call at location -1.
     */
    private int antiAliasUniform = -1;
    private int outsideUniform = -1;
    private int insideUniform = -1;

    public RingShader() {
        super(VERTEX_TEXTURED, "precision mediump float;\n"
                + "varying vec2 v_texCoord;\n"
                + "uniform vec4 u_color;\n"
                + "uniform float u_antiAlias;\n"
                + "uniform float u_outside;\n"
                + "uniform float u_inside;\n"
                + "void main() {\n"
                + " float r = length(v_texCoord - vec2(0.5)) * 2.0;\n"
                + " float a = smoothstep(u_inside - u_antiAlias, u_inside, r)\n"
                + "     * (1.0 - smoothstep(u_outside - u_antiAlias, u_outside, r));\n"
                + " gl_FragColor = u_color * a;\n"
                + "}");
    }

    @Override
    public void onLinked() {
        antiAliasUniform = getUniformLocation("u_antiAlias");
        outsideUniform = getUniformLocation("u_outside");
        insideUniform = getUniformLocation("u_inside");
    }

    public void setAntiAlias(float width) {
        GLES20.glUniform1f(antiAliasUniform, width);
    }

    public void setRadiusOutside(float radius) {
        GLES20.glUniform1f(outsideUniform, radius);
    }

    /**
     * With inside 0.6, outside 1.0 and anti-alias 0.05, the ring is clear below r 0.55, full from
     * 0.6 to 0.95, and clear from r 1.
     */
    public void setRadiusInside(float radius) {
        GLES20.glUniform1f(insideUniform, radius);
    }
}
