package input.suggest;

/**
 * One entry of a typing session log. toString renders its JSON fields without the braces.
 */
public abstract class LogItem {
    @Override
    public abstract String toString();
}
