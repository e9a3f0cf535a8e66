package callback;

/**
 * The input method's side of the composer: told when the keyboard must be loaded again, with an
 * empty suggestion strip (after a layout or editor change).
 */
public interface ImeListener {
    void onKeyboardReload();

    /** Text (an emoji from the panel) was committed outside the composer. */
    void onTextCommitted();
}
