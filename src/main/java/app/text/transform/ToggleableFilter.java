/*
 * Text filter whose upper-casing can be switched on or off.
 */
package app.text.transform;

public interface ToggleableFilter extends TextFilter {

	void setUpperCase(boolean value);

}
