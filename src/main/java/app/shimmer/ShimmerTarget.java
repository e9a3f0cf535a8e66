/*
 * Lets callers observe a shimmer's start, read whether it is running and switch it on or off.
 */
package app.shimmer;

public interface ShimmerTarget {
    void setStartListener(ShimmerHelper.OnStartListener listener);

    boolean isRunning();

    void setShimmerEnabled(boolean enabled);
}
