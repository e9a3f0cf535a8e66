/*
 * Builds, on first request, one shared shader for drawing particle sprites and returns that same
 * instance afterwards. The vertex shader transforms a_normal by the model-view matrix and adds
 * a_position afterwards, so the corner offset in a_position applies in view space before
 * projection. Vertex colour is multiplied by u_alpha, and the fragment shader multiplies the
 * sampled u_mainTex texel by that colour.
 */
package app.scene3;

import shader.ShaderProgram;

public class SpriteShaders extends ShaderProgram {

    private static ShaderProgram defaultShader;

    public static ShaderProgram getDefaultShader()
    {
        // Lazy creation has no synchronization, so the first call should come from the thread that
        // owns the GL context.
        if(defaultShader == null)
        {
            defaultShader = new ShaderProgram(
                    "precision mediump float;\n" +
                    "attribute vec4 a_position;\n" +
                    "attribute vec4 a_color;\n" +
                    "attribute vec2 a_texCoord;\n" +
                    "attribute vec4 a_normal;\n" +
                    "uniform float u_alpha;      \n" +
                    "uniform mat4 MATRIX_P;\n" +
                    "uniform mat4 MATRIX_MV;\n\n" +

                    "varying vec2 v_texCoord;\n" +
                    "varying vec4 v_color;\n\n" +

                    "void main()\n" +
                    "{\n\n" +

                    "    v_texCoord = a_texCoord;\n\n" +

                    "    v_color = a_color*u_alpha;\n\n" +

                    "    gl_Position = MATRIX_P * (MATRIX_MV * vec4(a_normal.x, a_normal.y, a_normal.z, 1.0) + vec4(a_position.x, a_position.y, a_position.z, 0.0));\n\n" +

                    "}\n",

                    "precision mediump float;\n" +
                    "uniform sampler2D u_mainTex;\n" +
                    "varying vec2 v_texCoord;\n" +
                    "varying vec4 v_color;\n\n" +

                    "void main()\n" +
                    "{\n" +
                    "\tvec4 col = texture2D(u_mainTex, v_texCoord)*v_color;\n" +
                    "\tgl_FragColor = col;\n" +
                    "}\n\n");
        }
        return defaultShader;
    }

}
