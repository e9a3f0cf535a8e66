/*
 * Draws a texture partly greyed. The fragment shader takes the texel's luma with the Rec. 601
 * weights, mixes the rgb toward that grey by u_param, keeps the texel's alpha, and multiplies all
 * four channels by u_color.
 */
package shader;

import android.opengl.GLES20;

/** A texture drawn with a custom parameter: its colours desaturated by u_param (0 none, 1 grey). */
public class ExternalTextureShader extends BaseShaderProgram {

    private int paramUniform = -1;

    public ExternalTextureShader() {
        super(VERTEX_TEXTURED, "precision mediump float;\n"
                + "varying vec2 v_texCoord;\n"
                + "uniform sampler2D sTexture;\n"
                + "uniform vec4 u_color;\n"
                + "uniform float u_param;\n"
                + "void main() {\n"
                + " vec4 t = texture2D(sTexture, v_texCoord);\n"
                + " float g = dot(t.rgb, vec3(0.299, 0.587, 0.114));\n"
                + " gl_FragColor = vec4(mix(t.rgb, vec3(g), u_param), t.a) * u_color;\n"
                + "}");
    }

    @Override
    public void onLinked() {
        paramUniform = getUniformLocation("u_param");
    }

    public void setCustomParam(float param) {
        // A param of 0.5 on pure red gives grey 0.299 and rgb (0.65, 0.15, 0.15).
        GLES20.glUniform1f(paramUniform, param);
    }
}
