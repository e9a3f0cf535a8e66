/*
 * EXPR_CALL (3): a host call whose result is stored under its name.
 */
package app.script;

public class ExprCallCommand extends ArgumentSpec {
    public String functionName;
    public String objectName;

    private ExprCallCommand() {
        super(3);
    }
}
