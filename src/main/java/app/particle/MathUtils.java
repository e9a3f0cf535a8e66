package app.particle;

import java.util.Random;

/**
 * Random numbers and trigonometry in degrees for the particle emitters.
 */
public final class MathUtils {
    private static final Random random = new Random();

    private MathUtils() {
    }

    /** A random float from 0 (inclusive) to range (exclusive). */
    public static float randomFloat(float range) {
        return random.nextFloat() * range;
    }

    /** The sine of an angle given in degrees. */
    public static float sin(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    /** The cosine of an angle given in degrees. */
    public static float cos(float degrees) {
        return (float) Math.cos(Math.toRadians(degrees));
    }
}
