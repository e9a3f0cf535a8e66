/*
 * Holds a position and the original emoji text as a view tag; the skin long-click handler reads
 * them back.
 */
package app.emojipanel;

public class EmojiTag {
    public int position;
    public String emoji;

    public EmojiTag(int position, String emoji) {
        this.position = position;
        this.emoji = emoji;
    }
}
