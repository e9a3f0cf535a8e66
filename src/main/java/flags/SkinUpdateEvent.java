package flags;

/**
 * Posted on the event bus when the custom-skin resources (backgrounds, buttons, fonts, effects,
 * sounds) were refreshed from the server, so the editor's tabs reload their lists.
 */
public class SkinUpdateEvent {
}
