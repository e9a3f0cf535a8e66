package app.rowkeys;

import androidx.annotation.XmlRes;

import com.baidu.facemoji.keyboard.R;

/**
 * A row change keyed by an integer id and an XML layout resource. execute calls insertRow for Add
 * and removeById for Del, using whatever listener ActionDispatcher.registerById set. The static
 * factories build Add actions for the different number-row layouts.
 */
public class IdRowAction implements Action {
    private int id;
    @XmlRes
    private int xmlRes;
    private ActionDispatcher.ActionType type;
    private RowChangeListener listener;

    public IdRowAction(int id, @XmlRes int xmlRes, ActionDispatcher.ActionType type) {
        this.id = id;
        this.xmlRes = xmlRes;
        this.type = type;
    }

    /**
     * Every factory uses id 0, so registering two of them by id leaves only the last one in the
     * dispatcher's SparseArray.
     */
    public static IdRowAction createNumRowNew() {
        return new IdRowAction(0, R.xml.rowkeys_num_row_new, ActionDispatcher.ActionType.Add);
    }

    public static IdRowAction createNumRowWithoutEmojiNew() {
        return new IdRowAction(0, R.xml.rowkeys_num_row_without_emoji_new, ActionDispatcher.ActionType.Add);
    }

    public static IdRowAction createNumRow() {
        return new IdRowAction(0, R.xml.rowkeys_num_row, ActionDispatcher.ActionType.Add);
    }

    public static IdRowAction createNumRowSamsung() {
        return new IdRowAction(0, R.xml.rowkeys_num_row_samsung, ActionDispatcher.ActionType.Add);
    }

    public static IdRowAction createNumRowWithoutEmoji() {
        return new IdRowAction(0, R.xml.rowkeys_num_row_without_emoji, ActionDispatcher.ActionType.Add);
    }

    public static IdRowAction createNumRowWithoutEmojiSamsung() {
        return new IdRowAction(0, R.xml.rowkeys_num_row_without_emoji_samsung, ActionDispatcher.ActionType.Add);
    }

    @Override
    public boolean execute() {
        // Add returns false and Del or any other type returns true; ActionDispatcher.runOnce
        // passes this value on. With no listener set nothing is called, but the same value is
        // returned.
        switch (type) {
            case Add:
                if (listener != null) this.listener.insertRow(id, xmlRes);
                return false;
            case Del:
            default:
                if (listener != null) this.listener.removeById(id);
                return true;
        }
    }

    public int getId() {
        return id;
    }

    public void setListener(RowChangeListener listener) {
        this.listener = listener;
    }
}
