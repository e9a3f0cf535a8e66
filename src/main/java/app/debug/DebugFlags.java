package app.debug;

/**
 * Whether debug behaviour is on (debug screens, server switch, monkey hooks). The app turns it
 * off at start in release runs.
 */
public class DebugFlags {
    public static boolean enabled = false;
}
