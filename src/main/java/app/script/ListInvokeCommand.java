/*
 * LIST_INVOKE (5): typed-argument host call, result saved under resultName.
 */
package app.script;

public class ListInvokeCommand extends ArgumentSpec {
    public String functionName;
    public String objectName;
    public String resultName;

    private ListInvokeCommand() {
        super(5);
    }
}
