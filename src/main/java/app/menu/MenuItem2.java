package app.menu;

/**
 * An entry of the settings menu list; MenuItemImpl is the clickable kind with icon and title.
 */
public interface MenuItem2 {
}
