/*
 * Deletion event that can carry a list of strings and writes it after the key in its log fragment.
 */
package event;

import java.util.Arrays;
import java.util.List;

public class DeleteEvent extends Event {

    public List<String> cList;

    public DeleteEvent(){
        super("delete");
    }

    public DeleteEvent(List<String> cList){
        super("delete");
        this.cList = cList;
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\"key\":\"");
        sb.append(key);
        sb.append("\"");
        // cList stays null after the no-argument constructor, so only the key is written; a list
        // [a, b] gives "cList":"[a, b]".
        if (cList != null) {
            sb.append(",");
            sb.append("\"cList\":\"");
            sb.append(Arrays.toString(cList.toArray()));
            sb.append("\"");
        }
        return sb.toString();
    }
}
