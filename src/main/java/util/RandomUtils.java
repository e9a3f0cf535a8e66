/*
 * Wraps one lazily created, time-seeded Random that every call shares.
 */
package util;

import java.util.Random;

public class RandomUtils {

    private static Random random;

    private static void ensureRandom() {
        if (random == null) random = new Random(System.currentTimeMillis());
    }

    public static int nextPositive() {
        ensureRandom();
        // nextInt gives 0 to MAX_VALUE-1, so the result is 1 to MAX_VALUE.
        return random.nextInt(Integer.MAX_VALUE) + 1;
    }

    public static int nextBounded(int bound) {
        ensureRandom();
        return Math.abs(random.nextInt(bound));
    }

    public static boolean isInPercent(int percent) {
        if (percent <= 0) return false;
        if (percent >= 100) return true;
        // The chance is about percent out of 100: for 25, residues 0 to 249 of the 1000 possible
        // pass.
        return nextPositive() % 1000 < percent * 10;
    }

}
