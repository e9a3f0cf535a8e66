/*
 * Base theme entry: a lookup name plus the numeric group it belongs to.
 */
package app.touch;

public class ThemeItem {

    public String name;
    public int group;
}
