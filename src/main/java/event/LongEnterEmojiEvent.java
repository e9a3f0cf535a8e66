/*
 * Emoji event whose log fragment always reads key "emoji" with source "long_enter", whatever its
 * key field or position holds.
 */
package event;

public class LongEnterEmojiEvent extends Event {
    public LongEnterEmojiEvent() {
        super("long_enter_emoji");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\"key\":\"");
        sb.append("emoji");
        sb.append("\"");
        sb.append(",");
        sb.append("\"source\":\"");
        sb.append("long_enter");
        sb.append("\"");
        return sb.toString();
    }
}
