/*
 * Holds a fixed number of recent touch points, newest at index 0, as x, y, time triples, plus a
 * parallel array of down flags that callers read directly. A down event shifts older points back
 * and adds a point stamped by the TimeSource. A move rewrites the newest point's position, and up
 * or cancel mark the trail inactive, which stops updateTime from refreshing the newest timestamp.
 */
package app.trail;

import k2.TimeSource;

public class TouchTrail {
    private TimeSource clock;

    private int capacity;
    private float[] pointDown;
    private float[] points;
    private boolean active = false;

    private float lastTime = 0;

    public int getCapacity() {
        return capacity;
    }

    public float getLastTime() {
        return lastTime;
    }

    public float[] getPoints() {
        return points;
    }

    public boolean isActive() {
        return active;
    }

    public TouchTrail(int maxContainPoints, TimeSource clock) {
        this.capacity = maxContainPoints;
        this.clock = clock;
        points = new float[maxContainPoints * 3];
        pointDown = new float[maxContainPoints];
        for (int i = 0; i < maxContainPoints; i++) {
            // A time value of -9999 marks an empty slot, and clear resets only this slot.
            points[i * 3 + 2] = -9999f;
        }
        for (int i = 0; i < maxContainPoints; i++) {
            pointDown[i] = 0;
        }
    }

    private void addPoint(float x, float y, boolean down) {
        // The oldest point, at capacity-1, drops off the end. With capacity 3, adding C after B
        // and A gives C, B, A.
        for (int idx = capacity - 1; idx > 0; idx--) {
            points[idx * 3] = points[(idx - 1) * 3];
            points[idx * 3 + 1] = points[(idx - 1) * 3 + 1];
            points[idx * 3 + 2] = points[(idx - 1) * 3 + 2];

            pointDown[idx] = pointDown[idx - 1];
        }
        points[0] = x;
        points[1] = y;
        lastTime = clock.now();
        points[2] = lastTime;

        pointDown[0] = down ? 1.0f : 0f;
        active = true;
    }

    private void updateLastPoint(float x, float y) {
        points[0] = x;
        points[1] = y;
    }

    /**
     * Resets only the time slots. It leaves active, positions and down flags unchanged.
     */
    public void clear() {
        for (int idx = 0; idx < capacity; idx++) {
            points[idx * 3 + 2] = -9999f;
        }
    }

    public float[] getPointDown() {
        return pointDown;
    }

    /**
     * Refreshes only the newest timestamp, and lastTime keeps its value from addPoint.
     */
    public void updateTime() {
        if (active) {
            points[2] = clock.now();
        }
    }

    // touchLevel: 0 down, 2 move, 1 up, 3 cancel
    public void onTouch(float x, float y, int touchLevel, float xOffset, float yOffset, boolean isDown) {
        // Offsets are added before storing, and any other level is ignored.
        if (touchLevel == 0) {
            addPoint(x + xOffset, y + yOffset, isDown);
        } else if (touchLevel == 2) {
            updateLastPoint(x + xOffset, y + yOffset);
        } else if (touchLevel == 1) {
            active = false;
        } else if (touchLevel == 3) {
            active = false;
        }
    }
}
