package k2;

/**
 * A clock for effects: the time, in seconds, that touch trails stamp their points with.
 */
public interface TimeSource {
    float now();
}
