/*
 * A mutable 2D float pair; copy() and clone() both return a new Vector2 with the same values.
 */
package render5;

public class Vector2 {
    public float x;
    public float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2() {
        this.x = 0.0f;
        this.y = 0.0f;
    }

    public Vector2 copy() {
        return new Vector2(this.x, this.y);
    }

    public void set(float ix, float iy) {
        this.x = ix;
        this.y = iy;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
