/*
 * Abstract base of all script commands. type holds one of the constants below, name lets other
 * commands reference this one, and index is its list position, filled by
 * CommandUtils.resolveIndexes.
 */
package app.script;

public abstract class Command {
    public static final int ASSIGN_VAR = 1;
    public static final int ASSIGN = 2;
    public static final int EXPR_CALL = 3;
    public static final int INVOKE = 4;
    public static final int LIST_INVOKE = 5;
    public static final int IF = 6;
    public static final int ELSE_IF = 7;
    public static final int ELSE = 8;
    public static final int END_IF = 9;
    public static final int OBJECT_CALL = 10;
    public static final int CLONE = 11;
    public static final int BLOCK = 12;

    public String name;
    public int index;
    public int type;
    protected Command(int type) {
        this.type = type;
    }
}
