package e4;

import android.graphics.Matrix;

import render5.Vector3;

/**
 * Operations on 4x4 column-major GL matrices, and conversions from and to android.graphics.Matrix.
 */
public final class MatrixUtils {

    private static final float[] temp = new float[32];
    private static final float[] values = new float[9];

    private MatrixUtils() {
    }

    public static void translate(float[] m, float x, float y, float z) {
        android.opengl.Matrix.translateM(m, 0, x, y, z);
    }

    public static void scale(float[] m, float x, float y, float z) {
        android.opengl.Matrix.scaleM(m, 0, x, y, z);
    }

    /** Rotates by the angles (degrees) of a vector: about x, then y, then z. */
    public static void rotate(float[] m, Vector3 angles) {
        rotate(m, temp, angles);
    }

    /** As rotate(m, angles), with scratch room of at least 32 floats. */
    public static void rotate(float[] m, float[] scratch, Vector3 angles) {
        if (angles.x != 0) {
            android.opengl.Matrix.setRotateM(scratch, 0, angles.x, 1, 0, 0);
            multiply(m, scratch);
        }
        if (angles.y != 0) {
            android.opengl.Matrix.setRotateM(scratch, 0, angles.y, 0, 1, 0);
            multiply(m, scratch);
        }
        if (angles.z != 0) {
            android.opengl.Matrix.setRotateM(scratch, 0, angles.z, 0, 0, 1);
            multiply(m, scratch);
        }
    }

    private static void multiply(float[] m, float[] scratch) {
        android.opengl.Matrix.multiplyMM(scratch, 16, m, 0, scratch, 0);
        System.arraycopy(scratch, 16, m, 0, 16);
    }

    /** The 4x4 GL form of a 2D android matrix, into out (returned). */
    public static float[] toArray(Matrix matrix, float[] out) {
        matrix.getValues(values);
        android.opengl.Matrix.setIdentityM(out, 0);
        out[0] = values[Matrix.MSCALE_X];
        out[1] = values[Matrix.MSKEW_Y];
        out[3] = values[Matrix.MPERSP_0];
        out[4] = values[Matrix.MSKEW_X];
        out[5] = values[Matrix.MSCALE_Y];
        out[7] = values[Matrix.MPERSP_1];
        out[12] = values[Matrix.MTRANS_X];
        out[13] = values[Matrix.MTRANS_Y];
        out[15] = values[Matrix.MPERSP_2];
        return out;
    }

    public static void copyToFloats(Matrix matrix, float[] out) {
        toArray(matrix, out);
    }

    /** The 2D part of a 4x4 GL matrix, into an android matrix. */
    public static void copyToMatrix(float[] m, Matrix out) {
        values[Matrix.MSCALE_X] = m[0];
        values[Matrix.MSKEW_Y] = m[1];
        values[Matrix.MPERSP_0] = m[3];
        values[Matrix.MSKEW_X] = m[4];
        values[Matrix.MSCALE_Y] = m[5];
        values[Matrix.MPERSP_1] = m[7];
        values[Matrix.MTRANS_X] = m[12];
        values[Matrix.MTRANS_Y] = m[13];
        values[Matrix.MPERSP_2] = m[15];
        out.setValues(values);
    }
}
