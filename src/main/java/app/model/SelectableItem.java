/*
 * A Skin entry paired with a selected flag and a position, which defaults to 0.
 */
package app.model;

import skin.Skin;

public class SelectableItem {
    public Skin item;
    public boolean selected;
    public int position = 0;
}
