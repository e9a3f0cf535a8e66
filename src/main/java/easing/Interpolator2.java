package easing;

// A simple interface for an easing Interpolator2
public interface Interpolator2
{

    /**
     * Returns the eased value for input; it may lie outside 0..1.
     */
    float interpolate(float input);
}
