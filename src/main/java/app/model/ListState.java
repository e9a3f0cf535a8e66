/*
 * Mutable state for one list: title, visibility, change flag, position and items.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class ListState {
    public String title;
    public boolean visible = true;
    public boolean dirty = false;
    public int count = 0;
    public int index = 0;
    public List<Object> items = new ArrayList<>();
}
