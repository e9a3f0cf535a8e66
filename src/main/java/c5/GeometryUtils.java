package c5;

/** Plane geometry of segments. */
public final class GeometryUtils {

    private GeometryUtils() {
    }

    /** The direction from (sx, sy) to (ex, ey), in degrees (0 along +x, 90 along +y). */
    public static float angle(float sx, float sy, float ex, float ey) {
        return (float) Math.toDegrees(Math.atan2(ey - sy, ex - sx));
    }

    public static float length(float sx, float sy, float ex, float ey) {
        return (float) Math.hypot(ex - sx, ey - sy);
    }
}
