/*
 * Contract for mapping one float value to another float, one call per value.
 */
package app.anim;

public interface FloatEase {
	public float ease(float value);
}
