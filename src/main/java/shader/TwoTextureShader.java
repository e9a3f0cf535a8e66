package shader;

import android.opengl.GLES20;

/**
 * A texture whose alpha masks a second, colour texture: sTexture (unit 0) gives the shape and
 * sColor (unit 1) the colours.
 */
public class TwoTextureShader extends BaseShaderProgram {

    private int colorSampler = -1;

    public TwoTextureShader() {
        super(VERTEX_TEXTURED, "precision mediump float;\n"
                + "varying vec2 v_texCoord;\n"
                + "uniform sampler2D sTexture;\n"
                + "uniform sampler2D sColor;\n"
                + "uniform vec4 u_color;\n"
                + "void main() {\n"
                + " gl_FragColor = texture2D(sColor, v_texCoord) * texture2D(sTexture, v_texCoord).a * u_color.a;\n"
                + "}");
    }

    @Override
    public void onLinked() {
        colorSampler = getUniformLocation("sColor");
    }

    /** Points the samplers at units 0 (shape) and 1 (colours). */
    public void applyFill() {
        GLES20.glUniform1i(textureUniform, 0);
        GLES20.glUniform1i(colorSampler, 1);
    }

    public void bindColorSampler() {
        applyFill();
    }
}
