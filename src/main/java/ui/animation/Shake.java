/*
 * Jiggles the target's position with random per-frame steps, tracking the summed offset on each
 * axis.
 */
package ui.animation;

import app.random.RandomHelper;

public class Shake extends MoveTween {

    private float amplitudeX;
    private float amplitudeY;
    private float amplitudeZ;
    private float velocityX;
    private float velocityY;
    private float velocityZ;

    // Random step that heads back towards the start once the offset is positive.
    private static float computeDamping(float velocity, float amplitude) {
        // With amplitude 4, a positive offset draws from -4 to -2 and a zero or negative one from
        // 2 to 4, so the position swings around its start.
        float low = velocity > 0 ? -amplitude : amplitude / 2f;
        float high = velocity > 0 ? -amplitude / 2f : amplitude;
        return RandomHelper.randomBetween(low, high);
    }

    public Shake(float fx, float y, float z, int duration, int cycle, boolean reverse) {
        super(fx, y, z, duration, cycle, reverse);
        amplitudeX = fx;
        amplitudeY = y;
        amplitudeZ = z;
        velocityX = 0;
        velocityY = 0;
        velocityZ = 0;
    }

    @Override
    public void step() {
        deltaX = computeDamping(velocityX, amplitudeX);
        deltaY = computeDamping(velocityY, amplitudeY);
        deltaZ = computeDamping(velocityZ, amplitudeZ);

        super.step();

        // The velocity fields hold the displacement summed since the last reset, which
        // computeDamping reads to pick the next direction.
        velocityX += deltaX;
        velocityY += deltaY;
        velocityZ += deltaZ;
    }

    @Override
    public void reset() {
        super.reset();
        deltaX -= velocityX;
        deltaY -= velocityY;
        deltaZ -= velocityZ;
        velocityX = 0;
        velocityY = 0;
        velocityZ = 0;
    }
}
