package app.keyboard.fix;

/**
 * Changes keys of a layout to follow what is typed (e.g. the zh_TW key that is space or the
 * first tone mark). applyToneMark decides the change; commitText ends every change.
 */
public abstract class ToneMarkBase {
    /** Looks at the composing state and the text before the cursor and changes the keys. */
    public abstract void applyToneMark();

    /** Called after a key change, with the text just committed or null. */
    public abstract void commitText(String committedText);
}
