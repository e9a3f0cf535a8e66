package app.shader;

import android.opengl.GLES20;

import shader.BaseShaderProgram;

/**
 * One pass of a separable blur: samples along a direction (pass 0 horizontal, pass 1 vertical)
 * with texel steps of the target size.
 */
public class BlurProgram extends BaseShaderProgram {

    /** A 9-tap blur along u_step with the given weights (centre first). */
    protected static String fragment(float w0, float w1, float w2, float w3, float w4) {
        return "precision mediump float;\n"
                + "varying vec2 v_texCoord;\n"
                + "uniform sampler2D sTexture;\n"
                + "uniform vec2 u_step;\n"
                + "void main() {\n"
                + " vec4 c = texture2D(sTexture, v_texCoord) * " + w0 + ";\n"
                + " c += (texture2D(sTexture, v_texCoord + u_step) + texture2D(sTexture, v_texCoord - u_step)) * " + w1 + ";\n"
                + " c += (texture2D(sTexture, v_texCoord + 2.0 * u_step) + texture2D(sTexture, v_texCoord - 2.0 * u_step)) * " + w2 + ";\n"
                + " c += (texture2D(sTexture, v_texCoord + 3.0 * u_step) + texture2D(sTexture, v_texCoord - 3.0 * u_step)) * " + w3 + ";\n"
                + " c += (texture2D(sTexture, v_texCoord + 4.0 * u_step) + texture2D(sTexture, v_texCoord - 4.0 * u_step)) * " + w4 + ";\n"
                + " gl_FragColor = c;\n"
                + "}";
    }

    private int stepUniform = -1;

    public BlurProgram(String fragmentSource) {
        super(VERTEX_TEXTURED, fragmentSource);
    }

    @Override
    public void onLinked() {
        stepUniform = getUniformLocation("u_step");
    }

    /** Sets the direction of this pass (0 horizontal, 1 vertical) for a target of the given size. */
    public void setParams(int pass, int width, int height) {
        float dx = pass == 0 && width > 0 ? 1f / width : 0f;
        float dy = pass != 0 && height > 0 ? 1f / height : 0f;
        GLES20.glUniform2f(stepUniform, dx, dy);
    }
}
