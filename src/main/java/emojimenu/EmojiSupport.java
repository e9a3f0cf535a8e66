package emojimenu;

/**
 * The emoji support a keyboard view offers to the emoji menu; a view without emoji support
 * returns null.
 */
public interface EmojiSupport {
}
