/*
 * Keeps a look-at camera that scripts can move, made of eye, target and up vectors, and folds its
 * view into the model matrices handed to GLUtils2. Scripts read and write coordinates through
 * call, either in pixels or in dp converted by ScreenUnits, and each setter marks the camera
 * dirty. updateMatrices, run from GameEngine.refreshScale, rebuilds the view and view-projection
 * matrices when the camera is dirty and differs from the WidgetApp renderer camera. applyMatrix
 * and applyMatrixWithAlpha put the view-projection in front of a draw's matrix while the view is
 * valid, and pass the matrix through unchanged otherwise.
 */
package app.scene;

import android.opengl.Matrix;

import app.script.ScriptValue;
import app.script3.ScreenUnits;
import app.validation.FunctionCall;
import gl.GLUtils2;
import render5.Vector3;
import widget.WidgetApp;

public class Camera implements FunctionCall {

    private Vector3 eye;
    private Vector3 target;
    private Vector3 up;
    /**
     * Set by every coordinate setter, even when the value does not change, and cleared only by
     * updateMatrices. It starts false, so no matrix is built until a script moves the camera.
     */
    private boolean dirty;
    private float[] viewMatrix;
    private float[] tempMatrix;
    private float[] viewProjection;
    private int frameIndex;
    /**
     * True only after updateMatrices has built this camera's own view-projection. While false,
     * draws use the renderer's matrices untouched.
     */
    private boolean viewValid = false;

    public Camera() {
        // The default eye sits 2000 units along +z, looking at the origin with +y up. Nothing here
        // changes up.
        eye = new Vector3(0, 0, 2000);
        target = new Vector3(0, 0, 0);
        up = new Vector3(0, 1, 0);
        dirty = false;
        viewMatrix = new float[16];
        tempMatrix = new float[16];
        viewProjection = new float[16];
        frameIndex = 0;
    }

    @Override
    public ScriptValue call(String method, ScriptValue... arg) {
        if ("setCameraX".equals(method)) {
            setCameraX(arg[0].floatValue);
        } else if ("setCameraY".equals(method)) {
            setCameraY(arg[0].floatValue);
        } else if ("setCameraZ".equals(method)) {
            setCameraZ(arg[0].floatValue);
        } else if ("setRotationCameraX".equals(method)) {
            setCameraX(arg[0].floatValue);
        } else if ("setRotationCameraY".equals(method)) {
            setCameraY(arg[0].floatValue);
        } else if ("setRotationCameraZ".equals(method)) {
            setCameraZ(arg[0].floatValue);
        } else if ("setCameraTargetX".equals(method)) {
            setCameraTargetX(arg[0].floatValue);
        } else if ("setCameraTargetY".equals(method)) {
            setCameraTargetY(arg[0].floatValue);
        } else if ("setCameraTargetZ".equals(method)) {
            setCameraTargetZ(arg[0].floatValue);
        } else if ("getCameraX".equals(method)) {
            return new ScriptValue(getCameraX());
        } else if ("getCameraY".equals(method)) {
            return new ScriptValue(getCameraY());
        } else if ("getCameraZ".equals(method)) {
            return new ScriptValue(getCameraZ());
        } else if ("getCameraTargetX".equals(method)) {
            return new ScriptValue(getCameraTargetX());
        } else if ("getCameraTargetY".equals(method)) {
            return new ScriptValue(getCameraTargetY());
        } else if ("getCameraTargetZ".equals(method)) {
            return new ScriptValue(getCameraTargetZ());
        } else if ("setCameraDpX".equals(method)) {
            setCameraX(ScreenUnits.toPixels(arg[0].floatValue));
        } else if ("setCameraDpY".equals(method)) {
            setCameraY(ScreenUnits.toPixels(arg[0].floatValue));
        } else if ("setCameraDpZ".equals(method)) {
            setCameraZ(ScreenUnits.toPixels(arg[0].floatValue));
        } else if ("setCameraTargetDpX".equals(method)) {
            setCameraTargetX(ScreenUnits.toPixels(arg[0].floatValue));
        } else if ("setCameraTargetDpY".equals(method)) {
            setCameraTargetY(ScreenUnits.toPixels(arg[0].floatValue));
        } else if ("setCameraTargetDpZ".equals(method)) {
            setCameraTargetZ(ScreenUnits.toPixels(arg[0].floatValue));
        } else if ("getCameraDpX".equals(method)) {
            return new ScriptValue(ScreenUnits.toDp(getCameraX()));
        } else if ("getCameraDpY".equals(method)) {
            return new ScriptValue(ScreenUnits.toDp(getCameraY()));
        } else if ("getCameraDpZ".equals(method)) {
            return new ScriptValue(ScreenUnits.toDp(getCameraZ()));
        } else if ("getCameraTargetDpX".equals(method)) {
            return new ScriptValue(ScreenUnits.toDp(getCameraTargetX()));
        } else if ("getCameraTargetDpY".equals(method)) {
            return new ScriptValue(ScreenUnits.toDp(getCameraTargetY()));
        } else if ("getCameraTargetDpZ".equals(method)) {
            return new ScriptValue(ScreenUnits.toDp(getCameraTargetZ()));
        }
        return null;
    }

    public float getCameraX() {
        return eye.x;
    }

    public void setCameraX(float v) {
        eye.x = v;
        dirty = true;
    }

    public float getCameraY() {
        return eye.y;
    }

    public void setCameraY(float v) {
        eye.y = v;
        dirty = true;
    }

    public float getCameraZ() {
        return eye.z;
    }

    public void setCameraZ(float v) {
        eye.z = v;
        dirty = true;
    }

    public float getCameraTargetX() {
        return target.x;
    }

    public void setCameraTargetX(float v) {
        target.x = v;
        dirty = true;
    }

    public float getCameraTargetY() {
        return target.y;
    }

    public void setCameraTargetY(float v) {
        target.y = v;
        dirty = true;
    }

    public float getCameraTargetZ() {
        return target.z;
    }

    public void setCameraTargetZ(float v) {
        target.z = v;
        dirty = true;
    }

    public boolean isViewValid() {
        return viewValid;
    }

    public void updateMatrices() {
        // dirty is cleared before the comparison, so a camera that matches the renderer's is not
        // compared again on later frames until a setter runs.
        if (dirty) {
            dirty = false;
            Vector3 orient = WidgetApp.getInstance().getCamera().getEye();
            Vector3 tgt = WidgetApp.getInstance().getCamera().getTarget();
            // A camera matching the renderer's default needs no own view matrix.
            if (orient.isEqualTo(eye) && tgt.isEqualTo(target)) {
                viewValid = false;
                return;
            }
            // The result is viewProjection = projectionMatrix × lookAt. Matrix.multiplyMM takes
            // the left operand first.
            Matrix.setLookAtM(viewMatrix, 0, eye.x, eye.y, eye.z, target.x, target.y, target.z, up.x, up.y, up.z);
            Matrix.multiplyMM(viewProjection, 0, GLUtils2.projectionMatrix, 0, viewMatrix, 0);
            viewValid = true;
        }
    }

    public void applyMatrix(float[] matrix) {
        applyMatrixWithAlpha(matrix, 255f);
    }

    /**
     * For a non-null matrix while the view is valid, GLUtils2 receives viewProjection × baseMatrix
     * × matrix together with alpha; otherwise it receives matrix as is. A null matrix stands for
     * GLUtils2.currentMatrix: while the view is valid it is overwritten in place with the same
     * product, and otherwise it is left alone and nothing is sent.
     */
    public void applyMatrixWithAlpha(float[] matrix, float alpha) {
        if (matrix != null) {
            if (isViewValid()) {
                Matrix.multiplyMM(viewMatrix, 0, GLUtils2.baseMatrix, 0, matrix, 0);
                Matrix.multiplyMM(tempMatrix, 0, getViewProjection(), 0, viewMatrix, 0);
                GLUtils2.setMatrix(tempMatrix, alpha);
            } else {
                GLUtils2.setMatrix(matrix, alpha);
            }
        } else {
            if (isViewValid()) {
                Matrix.multiplyMM(viewMatrix, 0, GLUtils2.baseMatrix, 0, GLUtils2.currentMatrix, 0);
                Matrix.multiplyMM(tempMatrix, 0, getViewProjection(), 0, viewMatrix, 0);
                System.arraycopy(tempMatrix, 0, GLUtils2.currentMatrix, 0, 16);
            }
        }
    }

    public float[] getViewProjection() {
        return viewProjection;
    }
}
