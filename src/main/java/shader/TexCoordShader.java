package shader;

/** A texture blended with u_color by its own alpha: rgb of the texture, tinted, times u_alpha. */
public class TexCoordShader extends BaseShaderProgram {

    public TexCoordShader() {
        super(VERTEX_TEXTURED, "precision mediump float;\n"
                + "varying vec2 v_texCoord;\n"
                + "uniform sampler2D sTexture;\n"
                + "uniform vec4 u_color;\n"
                + "uniform float u_alpha;\n"
                + "void main() {\n"
                + " vec4 t = texture2D(sTexture, v_texCoord);\n"
                + " gl_FragColor = vec4(mix(t.rgb, u_color.rgb * t.a, u_color.a), t.a) * u_alpha;\n"
                + "}");
    }
}
