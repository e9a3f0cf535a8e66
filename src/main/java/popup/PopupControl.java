package popup;

/**
 * Minimal show/hide contract, so callers can hold a popup without knowing its concrete class.
 */
public interface PopupControl {
    /**
     * @return Whether the popup is currently shown.
     */
    boolean isShowing();

    /**
     * Shows the popup with the given gravity.
     */
    void show(int gravity);

    /**
     * Dismisses the popup.
     */
    void dismiss();
}
