/*
 * A mutable 3D float vector with in-place add, scale, copy and axis rotations, plus a static
 * subtract that allocates a new result. Each rotation first copies the current value into one
 * static scratch vector and reads from it, because the second formula needs a coordinate that the
 * first assignment overwrites.
 */
package render5;

public class Vector3 {
    /**
     * All rotations on all instances share this vector, so rotations running on different threads
     * must not overlap.
     */
    private static Vector3 tempVector = new Vector3();
    /**
     * Public static instances that any caller can read or overwrite.
     */
    public static Vector3 constantA = new Vector3();
    public static Vector3 constantB = new Vector3();
    public static Vector3 constantC = new Vector3();
    public static Vector3 constantD = new Vector3();
    public float x;
    public float y;
    public float z;

    public Vector3(float ax, float ay, float az) {
        this.x = ax;
        this.y = ay;
        this.z = az;
    }

    public Vector3() {
        this.x = 0.0f;
        this.y = 0.0f;
        this.z = 0.0f;
    }

    public static Vector3 subtract(Vector3 a, Vector3 b) {
        return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    public Vector3 copy() {
        return new Vector3(this.x, this.y, this.z);
    }

    public void set(float ix, float iy, float iz) {
        this.x = ix;
        this.y = iy;
        this.z = iz;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public void scale(Float s) {
        this.x *= s.floatValue();
        this.y *= s.floatValue();
        this.z *= s.floatValue();
    }

    public void copyFrom(Vector3 o) {
        this.x = o.x;
        this.y = o.y;
        this.z = o.z;
    }

    public void setZero() {
        this.x = 0.0f;
        this.z = 0.0f;
        this.y = 0.0f;
    }

    /**
     * The angle is in radians, as Math.cos expects; x is left unchanged.
     */
    public void rotateX(float angle) {
        double a = angle;
        float cosA = (float) Math.cos(a);
        float sinA = (float) Math.sin(a);
        tempVector.set(this.x, this.y, this.z);
        Vector3 vector = tempVector;
        this.y = (vector.y * cosA) - (vector.z * sinA);
        this.z = (vector.y * sinA) + (vector.z * cosA);
    }

    public void add(Vector3 o) {
        this.x += o.x;
        this.y += o.y;
        this.z += o.z;
    }

    public void rotateY(float angle) {
        double a = angle;
        float cosA = (float) Math.cos(a);
        float sinA = (float) Math.sin(a);
        tempVector.set(this.x, this.y, this.z);
        Vector3 vector = tempVector;
        this.x = (vector.x * cosA) + (vector.z * sinA);
        this.z = ((-vector.x) * sinA) + (vector.z * cosA);
    }

    /**
     * Example: (1,0,0) rotated by π/2 becomes about (0,1,0), since x = 1·cos − 0 and y = 1·sin +
     * 0.
     */
    public void rotateZ(float angle) {
        double a = angle;
        float cosA = (float) Math.cos(a);
        float sinA = (float) Math.sin(a);
        tempVector.set(this.x, this.y, this.z);
        Vector3 vector = tempVector;
        this.x = (vector.x * cosA) - (vector.y * sinA);
        this.y = (vector.x * sinA) + (vector.y * cosA);
    }

    /**
     * Exact float comparison: 0.0 equals -0.0, while any NaN component makes the result false.
     */
    public boolean isEqualTo(Vector3 o) {
        return o.x == this.x && o.y == this.y && o.z == this.z;
    }

    @Override
    public String toString() {
        return "" + this.x + "," + this.y + "," + this.z;
    }
}
