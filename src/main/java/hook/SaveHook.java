package hook;

/**
 * Test hook on the custom skin editor's save, in the manner of app.debug.MonkeyHooks: the hook
 * itself has an empty body, so calling it has no effect.
 */
public class SaveHook {
    public static void onSave() {

    }
}
