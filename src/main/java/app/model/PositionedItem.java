/*
 * A Skin entry with a selection flag and a position, which defaults to 0.
 */
package app.model;

import skin.Skin;

public class PositionedItem {
    public Skin item;
    public boolean selected;
    public int position = 0;
}
