/*
 * Maps an animation fraction to an output by linear interpolation between table entries, with
 * entry i placed at input i/(n-1).
 */
package app.animation;

import android.view.animation.Interpolator;

/**
 * Provides the foundation for linear interpolation based on
 * values defined within a lookup table.
 */
abstract class LookupInterpolator implements Interpolator {

    private final float[] values;
    private final float step;

    protected LookupInterpolator(float[] values) {
        this.values = values;
        this.step = 1f / (values.length - 1);
    }

    @Override
    public float getInterpolation(float input) {

        if (input >= 1)
            return 1;

        if (input <= 0)
            return 0;

        // Capping at length-2 keeps position+1 in range; e.g. with 5 values and input 0.6, step is
        // 0.25, position is 2 and d is (0.6-0.5)/0.25 = 0.4.
        int position = Math.min((int) (input * (values.length - 1)), values.length - 2);

        float s = step;
        float d = (input - (position * s)) / s;

        float x1 = values[position];
        float x2 = values[position + 1];

        return x1 + d * (x2 - x1);
    }
}
