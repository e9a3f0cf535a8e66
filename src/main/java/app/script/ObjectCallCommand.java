/*
 * OBJECT_CALL (10): host call on a fixed object or one named by a variable.
 */
package app.script;

public class ObjectCallCommand extends ArgsCommand {
    public String functionName;
    public String objectName;
    public String objectVarName;
    public String resultName;

    private ObjectCallCommand() {
        super(10);
    }
}
