package shader;

import android.opengl.GLES20;

import app.scene3d.Drawable2;
import gl.GLUtils2;

/**
 * A shader program of the 3D scenes: the shared program base, plus handing the program the view of
 * the drawable it draws.
 */
public class ShaderProgram extends BaseShaderProgram {
    public ShaderProgram() {
        super();
    }

    public ShaderProgram(String vertexSource, String fragmentSource) {
        super(vertexSource, fragmentSource);
    }

    /**
     * Sets MATRIX_MV to the drawable's model-view matrix and MATRIX_P to the current projection,
     * for programs that declare them.
     */
    public void setCamera(Drawable2 parent) {
        int modelView = getUniformLocation("MATRIX_MV");
        if (modelView != -1) {
            GLES20.glUniformMatrix4fv(modelView, 1, false, parent.getTransform(), 0);
        }
        int projection = getUniformLocation("MATRIX_P");
        if (projection != -1) {
            GLES20.glUniformMatrix4fv(projection, 1, false, GLUtils2.projectionMatrix, 0);
        }
    }
}
