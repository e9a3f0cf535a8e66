/*
 * Emoji event whose log fragment always reads key "emoji" with source "secondary_page", so only
 * the source tells it from the long-enter emoji.
 */
package event;

public class SecondaryEmojiEvent extends Event{
    public SecondaryEmojiEvent() {
        super("secondary_emoji");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\"key\":\"");
        sb.append("emoji");
        sb.append("\"");
        sb.append(",");
        sb.append("\"source\":\"");
        sb.append("secondary_page");
        sb.append("\"");
        return sb.toString();
    }
}
