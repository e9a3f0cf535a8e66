package gl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.ArrayDeque;

import render5.Color4;

/**
 * The shared GL drawing state of the render thread: the camera matrices, the matrix and colour
 * that the drawable being drawn is given, and stacks to save and restore them around children.
 */
public final class GLUtils2 {

    public static final float[] identity = new float[16];
    public static final float[] identityMatrix = new float[16];
    public static final float[] projectionMatrix = new float[16];
    public static final float[] inverseProjectionMatrix = new float[16];
    public static final float[] viewMatrix = new float[16];
    public static final float[] mvpMatrix = new float[16];
    public static final float[] viewProjectionMatrix = new float[16];
    public static final float[] savedViewProjectionMatrix = new float[16];
    public static final float[] inverseViewProjectionMatrix = new float[16];
    /** The transform of the view being drawn, from its render node. */
    public static final float[] baseMatrix = new float[16];
    /** The model matrix applied to the drawable being drawn. */
    public static final float[] currentMatrix = new float[16];
    /** The colour (r, g, b, a in 0..1) the drawable being drawn is tinted with. */
    public static final float[] currentColor = {1f, 1f, 1f, 1f};
    public static float currentAlpha = 1f;

    private static final ArrayDeque<float[]> matrixStack = new ArrayDeque<>();
    private static final ArrayDeque<float[]> stateStack = new ArrayDeque<>();
    private static final ArrayDeque<float[]> mvpStack = new ArrayDeque<>();
    private static final float[] temp = new float[16];

    static {
        Matrix.setIdentityM(identity, 0);
        Matrix.setIdentityM(identityMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(baseMatrix, 0);
        Matrix.setIdentityM(currentMatrix, 0);
    }

    private GLUtils2() {
    }

    public static void pushMatrix() {
        matrixStack.push(currentMatrix.clone());
    }

    public static void popMatrix() {
        float[] m = matrixStack.poll();
        if (m != null) {
            System.arraycopy(m, 0, currentMatrix, 0, 16);
        }
    }

    /** Saves the model-view-projection matrix, for restoreMatrix. */
    public static void saveMatrix() {
        mvpStack.push(mvpMatrix.clone());
    }

    public static void restoreMatrix() {
        float[] m = mvpStack.poll();
        if (m != null) {
            System.arraycopy(m, 0, mvpMatrix, 0, 16);
        }
    }

    /** Saves the current matrix, alpha and colour, for popState. */
    public static void pushState() {
        float[] state = new float[21];
        System.arraycopy(currentMatrix, 0, state, 0, 16);
        state[16] = currentAlpha;
        System.arraycopy(currentColor, 0, state, 17, 4);
        stateStack.push(state);
    }

    public static void popState() {
        float[] state = stateStack.poll();
        if (state != null) {
            System.arraycopy(state, 0, currentMatrix, 0, 16);
            currentAlpha = state[16];
            System.arraycopy(state, 17, currentColor, 0, 4);
        }
    }

    /** Sets the matrix and alpha the next drawable is drawn with. */
    public static void setMatrix(float[] matrix, float alpha) {
        System.arraycopy(matrix, 0, currentMatrix, 0, 16);
        currentAlpha = alpha;
    }

    /** Applies a node's alpha and model matrix on top of the current state. */
    public static void applyState(float alpha, float[] modelMatrix) {
        if (modelMatrix != null) {
            Matrix.multiplyMM(temp, 0, currentMatrix, 0, modelMatrix, 0);
            System.arraycopy(temp, 0, currentMatrix, 0, 16);
        }
        currentAlpha *= alpha;
    }

    /** Applies a drawable's transform and colour on top of the current state. */
    public static void applyState(float[] transform, Color4 color) {
        if (transform != null) {
            Matrix.multiplyMM(temp, 0, currentMatrix, 0, transform, 0);
            System.arraycopy(temp, 0, currentMatrix, 0, 16);
        }
        if (color != null) {
            currentColor[0] = color.red / 255f;
            currentColor[1] = color.green / 255f;
            currentColor[2] = color.blue / 255f;
            currentColor[3] = color.alpha / 255f;
        }
    }

    /** Sets the tint colour from an ARGB colour and an alpha of 0..255. */
    public static void applyColor(int color, float alpha) {
        currentColor[0] = ((color >> 16) & 0xff) / 255f;
        currentColor[1] = ((color >> 8) & 0xff) / 255f;
        currentColor[2] = (color & 0xff) / 255f;
        currentColor[3] = alpha / 255f;
        currentAlpha = currentColor[3];
    }

    public static void translate(float x, float y, float z) {
        Matrix.translateM(currentMatrix, 0, x, y, z);
    }

    public static void setBlendFunc(int src, int dst) {
        GLES20.glBlendFunc(src, dst);
    }

    public static void bindTexture(int textureId) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    }
}
