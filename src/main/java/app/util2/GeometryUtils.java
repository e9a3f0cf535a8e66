/*
 * Computes the angle in degrees (from -180 to 180) of the line from one point to another, and the
 * straight-line distance between two PointFs.
 */
package app.util2;

import android.graphics.PointF;

public class GeometryUtils {
    public static double angleBetweenDoubles(double fromX, double fromY, double toX, double toY) {
        // Coordinates are truncated to int first, so (0,0) to (0.9,5) gives 90 rather than about
        // 79.8.
        return calcAngle((int) fromX, (int) fromY, (int) toX, (int) toY);
    }

    public static double calcAngle(int x1, int y1, int x2, int y2) {
        int deltaY = y2 - y1;
        int deltaX = x2 - x1;

        return Math.atan2(deltaY, deltaX) * (180 / Math.PI);
    }

    public static float distance(PointF p1, PointF p2) {
        float deltaX = p2.x - p1.x;
        float deltaY = p2.y - p1.y;
        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }
}
