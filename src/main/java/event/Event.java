/*
 * Base log item for a keyboard event: a key string plus optional screen position and timestamp.
 * toString renders them as comma-separated quoted JSON fields without surrounding braces.
 */
package event;

import app.sampling.SessionLogHelper;
import input.suggest.LogItem;

public class Event extends LogItem {

    public long time;
    public String key;

    public int positionX, positionY;

    public Event(String key) {
        this.key = key;
    }

    public Event(String key, int x, int y, long time) {
        this.key = key;
        this.positionX = x;
        this.positionY = y;
        this.time = time;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\"key\":\"");
        sb.append(SessionLogHelper.getInstance().escapeQuote(key));
        sb.append("\"");
        // All three must be positive: Event("a",10,20,5) gives
        // "key":"a","x":"10","y":"20","time":"5", while x of 0 leaves only the key.
        if (positionX > 0 && positionY > 0 && time > 0) {
            sb.append(",");
            sb.append("\"x\":\"");
            sb.append(positionX);
            sb.append("\"");
            sb.append(",");
            sb.append("\"y\":\"");
            sb.append(positionY);
            sb.append("\"");
            sb.append(",");
            sb.append("\"time\":\"");
            sb.append(time);
            sb.append("\"");
        }
        return sb.toString();
    }
}
