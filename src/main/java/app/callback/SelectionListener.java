package app.callback;

/**
 * Callback for notifying the host when an item has been selected,
 * deselected or removed.
 */

public interface SelectionListener {

    /**
     * Marks an item as selected or deselected.
     *
     * @param position the current position selected or deselected
     * @param checked  true if the item was selected, false if deselected
     */
    public void setItemChecked(int position, boolean checked);

    /**
     * Removes the item at the given position.
     *
     * @param position the current position to discard
     */
    public void removeItem(int position);
}
