package app.rowkeys;

import androidx.annotation.XmlRes;

/**
 * A row change keyed by a name. On execute, Add passes the XML resource to addRows and Del removes
 * the row by its name. ActionDispatcher.registerNamed sets the listener.
 */
public class NamedRowAction implements Action {
    private String name;
    @XmlRes
    private int xmlRes;
    private ActionDispatcher.ActionType type;

    private RowChangeListener listener;

    public NamedRowAction(String name, @XmlRes int xmlRes, ActionDispatcher.ActionType type) {
        this.name = name;
        this.xmlRes = xmlRes;
        this.type = type;
    }

    @Override
    public boolean execute() {
        // The return values match IdRowAction: false for Add and true for Del or any other type,
        // even when no listener is set.
        switch (type) {
            case Add:
                if (listener != null) this.listener.addRows(xmlRes);
                return false;
            case Del:
            default:
                if (listener != null) this.listener.removeByName(name);
                return true;
        }
    }

    public String getName() {
        return name;
    }

    public void setListener(RowChangeListener listener) {
        this.listener = listener;
    }
}
