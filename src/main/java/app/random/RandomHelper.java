/*
 * Provides float helpers that share one Random and work in hundredths: each scales to an integer
 * range, draws with nextInt, then scales back, so results lie on a 0.01 grid.
 */
package app.random;

import java.util.Random;

public class RandomHelper {

    public static final int[] DEFAULT_VALUES = new int[]{1};

    public static Random random = new Random();

    /**
     * For (1.5, 2.0), range = 200 - 150 = 50, and nextInt gives 0..49, so the result is 1.5..1.99.
     * If a >= b, it returns a.
     */
    public static float randomBetween(float a, float b) {
        float result;
        if(a >= b) {
            result = a;
        } else {
            int range = (int)(b * 100.0F - a * 100.0F);
            result = random.nextInt(range) / 100.0F;
            if(a * b < 0.0F) {
                result += a;
            } else {
                result += a;
            }
        }

        return result;
    }

    /**
     * For 0.25, 25 of the 100 values 0..99 fall below 25, so the result is true 25% of the time.
     */
    public static boolean randomChance(float percent) {
        boolean result;
        result = random.nextInt(100) < (int) (percent * 100.0F);
        return result;
    }

    /**
     * For (10, 0.2), nextInt(40) gives 0..39, so scaleRate is 0.8..1.19 and the result is 8..11.9.
     */
    public static float randomScale(float value, float scaleRange) {
        if (scaleRange != 0.0F) {
            float newScaleRange = scaleRange * 100;
            float randomScaleRate = (float) random.nextInt((int) (2 * newScaleRange));
            float scaleRate = 1.0F + (randomScaleRate / 100) - scaleRange;
            return value * scaleRate;
        }
        return value;
    }

}
