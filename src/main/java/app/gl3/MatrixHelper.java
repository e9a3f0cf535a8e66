package app.gl3;

import android.opengl.GLES20;
import android.opengl.Matrix;

import gl.GLUtils2;
import graphics.mesh.PlaneMesh;
import graphics.mesh.Shapes;
import render.MatrixTransform;
import shader.BaseShaderProgram;

/**
 * Matrix helper methods common to most OpenGL ES components.
 */
public class MatrixHelper {

    /**
     * Copies 16 values of scratch, starting at transformOffset, into the base matrix of the
     * destination transform, then translates that matrix to (left, -top) and scales the plane so
     * that it spans from left to width horizontally and from top to height vertically.
     * The pivot values of the destination are taken from indices transformOffset and
     * transformOffset + 5 of scratch, multiplied by the spanned width and height.
     *
     * @param p               The plane to be drawn
     * @param scratch         Source matrix data
     * @param transformOffset Offset of the source matrix in scratch
     * @param dest            The destination MatrixTransform
     * @param left            Left screen coordinate
     * @param top             Top screen coordinate
     * @param width           Right screen coordinate
     * @param height          Bottom screen coordinate
     */
    public static void computeViewMatrix(
            PlaneMesh p, float[] scratch, int transformOffset, MatrixTransform dest,
            float left, float top, float width, float height) {
        dest.target = p;
        System.arraycopy(scratch, transformOffset, dest.baseMatrix, 0, 16);

        // width and height are right and bottom coordinates, so the span is their difference; e.g.
        // left 10 and width 110 give objectWidth 100.
        float objectWidth = width - left;
        float objectHeight = height - top;
        // Dividing by the plane's own size makes a plane of any size fill the span; a plane 2 wide
        // over a span of 100 gives scalex 50. A plane of zero width gives an infinite or NaN
        // scale.
        float scalex = objectWidth / p.getWidth();
        float scaley = objectHeight / p.getHeight();
        // The y coordinate is negated for the translation.
        Matrix.translateM(dest.baseMatrix, 0, left, -top, 0);
        // Translation comes before scaling, so the offset stays in unscaled units; swapping the
        // two calls would multiply left and top by the scale.
        Matrix.scaleM(dest.baseMatrix, 0, scalex, scaley, 1);

        // Indices 0 and 5 are the x and y diagonal entries of a column-major 4x4 matrix; e.g. 0.5
        // over a span of 100 gives pivotX 50.
        dest.pivotX = scratch[transformOffset] * objectWidth;
        dest.pivotY = scratch[transformOffset + 5] * objectHeight;
    }


    /**
     * Build a matrix that places the unit plane between the given bounds
     *
     * @param matrix target matrix
     * @param left   left position
     * @param top    top position
     * @param right  right position
     * @param bottom bottom position
     */
    public static void buildOrthoMatrix(float[] matrix, float left, float top, float right, float bottom) {
        //build identity matrix, set diagonals to 1.0
        Matrix.setIdentityM(matrix, 0);

        // Same span rule as computeViewMatrix, but the matrix starts from identity instead of a
        // copied base.
        final float xAxis = right - left;
        final float yAxis = bottom - top;

        final float scalex = xAxis / Shapes.unitPlane.getWidth();
        final float scaley = yAxis / Shapes.unitPlane.getHeight();

        // y is negated here just as in computeViewMatrix, so both builders place the plane the
        // same way.
        Matrix.translateM(matrix, 0, left, -top, 0);
        Matrix.scaleM(matrix, 0, scalex, scaley, 1);
    }


    /**
     * Same as {@link #computeViewMatrix}, using the unit plane.
     *
     * @param scratch         scratch
     * @param startLocation   start location
     * @param modelviewMatrix modelviewMatrix
     * @param left            left position
     * @param top             top position
     * @param width           right position
     * @param height          bottom position
     */
    public static void computeDefaultMatrix(
            float[] scratch, int startLocation, MatrixTransform modelviewMatrix,
            float left, float top, float width, float height) {
        // The unit plane makes each scale the span divided by the unit plane's size.
        computeViewMatrix(
                Shapes.unitPlane,
                scratch,
                startLocation,
                modelviewMatrix,
                left,
                top,
                width,
                height);
    }

    /**
     * Multiply by the projection matrix and upload as the mvp uniform
     *
     * @param mvpMatrix matrix
     * @param program   shader program
     */
    public static void uploadMvpMatrix(float[] mvpMatrix, BaseShaderProgram program) {
        // mvpMatrix = projectionMatrix * viewMatrix
        final float[] viewMatrix = mvpMatrix.clone();
        Matrix.multiplyMM(mvpMatrix, 0, GLUtils2.projectionMatrix, 0, viewMatrix, 0);
        // transpose must stay false, because OpenGL ES 2.0 rejects true; the array is already
        // column-major.
        GLES20.glUniformMatrix4fv(program.mvpUniform, 1, false, mvpMatrix, 0);
    }
}
