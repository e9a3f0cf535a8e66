package script.command;

/**
 * The synthetic root the theme XML parser puts above the document element, so that the first real
 * node has a parent.
 */
public class ScriptRootNode extends ScriptNode
{
}
