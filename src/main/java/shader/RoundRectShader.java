/*
 * Fills a rectangle whose alpha rises with distance from the nearest edge. The fragment shader
 * scales the texture coordinate by u_size, takes the smaller distance to any side, and divides it
 * by u_fade, clamped to 0..1.
 */
package shader;

import android.opengl.GLES20;

/** Fills a rectangle of a size with u_color, its edges faded over a width in pixels. */
public class RoundRectShader extends BaseShaderProgram {

    private int sizeUniform = -1;
    private int fadeUniform = -1;

    public RoundRectShader() {
        super(VERTEX_TEXTURED, "precision mediump float;\n"
                + "varying vec2 v_texCoord;\n"
                + "uniform vec4 u_color;\n"
                + "uniform vec2 u_size;\n"
                + "uniform float u_fade;\n"
                + "void main() {\n"
                + " vec2 p = v_texCoord * u_size;\n"
                + " vec2 d = min(p, u_size - p);\n"
                + " float a = clamp(min(d.x, d.y) / max(u_fade, 0.0001), 0.0, 1.0);\n"
                + " gl_FragColor = u_color * a;\n"
                + "}");
    }

    @Override
    public void onLinked() {
        sizeUniform = getUniformLocation("u_size");
        fadeUniform = getUniformLocation("u_fade");
    }

    public void setSize(float width, float height) {
        GLES20.glUniform2f(sizeUniform, width, height);
    }

    /**
     * With size 100 by 40 and fade 4, point (50, 2) gets alpha 0.5. A fade of 0 is raised to
     * 0.0001, so nearly every pixel is full.
     */
    public void setFade(float fade) {
        GLES20.glUniform1f(fadeUniform, fade);
    }
}
