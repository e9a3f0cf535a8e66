/*
 * Builds a perspective projection and a fixed look-at view into GLUtils2's shared static matrices,
 * so every reader of those arrays sees the latest setupCamera result. setViewport derives an eye
 * distance from the smaller screen side and delegates to setupCamera. The eye, target and up
 * vectors are returned by reference, but the view matrix is rebuilt only on the next setup.
 */
package render5;

import android.opengl.Matrix;
import gl.GLUtils2;

public class Camera {
    private float farPlane;
    private float nearPlane;
    private float viewHeight;
    private float aspectRatio;
    private Vector3 eye = new Vector3(0.0f, 0.0f, 0.0f);
    private Vector3 target = new Vector3(0.0f, 0.0f, 0.0f);
    private Vector3 up = new Vector3(0.0f, 1.0f, 0.0f);

    public Vector3 getEye() {
        return this.eye;
    }

    public void setupCamera(float zFar, float zNear, float fov, int width, int height) {
        this.farPlane = zFar;
        this.nearPlane = zNear;
        this.eye.z = fov;
        // The eye sits at z=fov looking at the origin, so with near plane 1 the z=0 plane spans
        // exactly width by height units. Example: setViewport(1080,1920) gives fov 2000,
        // viewHeight 0.96 and halfHeight 0.48, and 0.48*2000 = 960, which is half the screen
        // height.
        float viewHeight = height / fov;
        this.viewHeight = viewHeight;
        float aspect = width / (float) height;
        this.aspectRatio = aspect;
        float halfHeight = viewHeight / 2.0f;
        float halfWidth = aspect * halfHeight;
        Matrix.frustumM(GLUtils2.projectionMatrix, 0, -halfWidth, halfWidth, -halfHeight, halfHeight, zNear, zFar);
        Matrix.invertM(GLUtils2.inverseProjectionMatrix, 0, GLUtils2.projectionMatrix, 0);
        Matrix.setLookAtM(GLUtils2.viewMatrix, 0, this.eye.x, this.eye.y, this.eye.z, this.target.x, this.target.y, this.target.z, this.up.x, this.up.y, this.up.z);
        Matrix.multiplyMM(GLUtils2.mvpMatrix, 0, GLUtils2.projectionMatrix, 0, GLUtils2.viewMatrix, 0);
        System.arraycopy(GLUtils2.mvpMatrix, 0, GLUtils2.viewProjectionMatrix, 0, 16);
        System.arraycopy(GLUtils2.mvpMatrix, 0, GLUtils2.savedViewProjectionMatrix, 0, 16);
        Matrix.invertM(GLUtils2.inverseViewProjectionMatrix, 0, GLUtils2.mvpMatrix, 0);
        // This runs after both saved copies, so only mvpMatrix moves model origin (0,0) to the
        // top-left corner of that plane.
        Matrix.translateM(GLUtils2.mvpMatrix, 0, -(width / 2.0f), height / 2.0f, 0.0f);
    }

    public void setViewport(int width, int height) {
        float baseDim = width < height ? width : height;
        float fov = (baseDim * 2000.0f) / 1080.0f;
        setupCamera(14000.0f, 1.0f, fov, width, height);
    }

    public Vector3 getEyePosition() {
        return this.eye;
    }

    public Vector3 getTarget() {
        return this.target;
    }
}
