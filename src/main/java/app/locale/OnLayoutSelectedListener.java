package app.locale;

/**
 * Told which entry of a layout or language chooser the user picked (its index in the list shown).
 */
public interface OnLayoutSelectedListener {
    void onLayoutSelected(int index);
}
