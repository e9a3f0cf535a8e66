/*
 * Renders a blend of two textures: the fragment shader mixes the sample from sTexture with the
 * sample from sTexture2 by u_opacity and multiplies the result by u_color, and the uniform
 * locations found after linking are filled in by setOpacity.
 */
package app.shader;

import android.opengl.GLES20;

import shader.BaseShaderProgram;

/** Cross-fades texture unit 0 into unit 1 by an opacity, tinted by u_color. */
public class MixProgram extends BaseShaderProgram {

    private int opacityUniform = -1;
    private int secondSampler = -1;

    public MixProgram() {
        super(VERTEX_TEXTURED, "precision mediump float;\n"
                + "varying vec2 v_texCoord;\n"
                + "uniform sampler2D sTexture;\n"
                + "uniform sampler2D sTexture2;\n"
                + "uniform float u_opacity;\n"
                + "uniform vec4 u_color;\n"
                + "void main() {\n"
                + " gl_FragColor = mix(texture2D(sTexture, v_texCoord), texture2D(sTexture2, v_texCoord), u_opacity) * u_color;\n"
                + "}");
    }

    @Override
    public void onLinked() {
        opacityUniform = getUniformLocation("u_opacity");
        secondSampler = getUniformLocation("sTexture2");
    }

    /**
     * Binds sTexture to unit 0 and sTexture2 to unit 1, then sets the mix: 0 shows unit 0 only, 1
     * shows unit 1 only, and 0.25 gives 75% of the first plus 25% of the second.
     */
    public void setOpacity(float opacity) {
        GLES20.glUniform1i(textureUniform, 0);
        GLES20.glUniform1i(secondSampler, 1);
        GLES20.glUniform1f(opacityUniform, opacity);
    }
}
