package action;

import android.content.Context;
import android.content.res.Configuration;
import android.view.inputmethod.EditorInfo;

import prefs.UserPreference;

/**
 * Follows the keyboard session for the user's actions: the editor being typed into, whether the
 * input view shows, the selection, and the last action key with the session state and cursor it
 * came with. Switching panels, subtypes or configuration starts a new action (reset). The uid
 * provider gives the user id that requests carry.
 */
public class ActionDispatcher {

    /** Gives the id of this app's user for requests. */
    public interface UidProvider {
        String getUid(Context context);
    }

    /** No action pending. */
    public static final int ACTION_NONE = 0;
    /** The clipboard panel was shown. */
    public static final int ACTION_CLIPBOARD = 1;
    /** A banner over the keyboard was shown. */
    public static final int ACTION_BANNER = 2;

    private static final ActionDispatcher INSTANCE = new ActionDispatcher();

    private final UidProvider uidProvider = new UidProvider() {
        @Override
        public String getUid(Context context) {
            return UserPreference.getOrCreateUserId(context);
        }
    };

    private EditorInfo editorInfo;
    private boolean inputViewShown;
    private boolean windowShown;
    private int action = ACTION_NONE;
    private int actionCode;
    private int actionState;
    private int actionCursor;
    private final int[] selection = new int[6];

    private ActionDispatcher() {
    }

    public static ActionDispatcher getInstance() {
        return INSTANCE;
    }

    public UidProvider getUidProvider() {
        return uidProvider;
    }

    public synchronized void onCreate() {
        editorInfo = null;
        inputViewShown = false;
        windowShown = false;
        reset();
    }

    public synchronized void onInputStarted(EditorInfo info, boolean restarting) {
        editorInfo = info;
    }

    public synchronized void onStartInputView(EditorInfo info, boolean restarting) {
        editorInfo = info;
        inputViewShown = true;
        if (!restarting) {
            reset();
        }
    }

    public synchronized void onRestartInput(boolean restarting) {
        reset();
    }

    public synchronized void onWindowShown() {
        windowShown = true;
    }

    public synchronized void onFinishInputView() {
        inputViewShown = false;
        windowShown = false;
        reset();
    }

    public synchronized void onSubtypeChanged() {
        reset();
    }

    public synchronized void onConfigurationChanged(Configuration newConfig) {
        reset();
    }

    public synchronized void onSelectionChanged(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                                int candidatesStart, int candidatesEnd) {
        selection[0] = oldSelStart;
        selection[1] = oldSelEnd;
        selection[2] = newSelStart;
        selection[3] = newSelEnd;
        selection[4] = candidatesStart;
        selection[5] = candidatesEnd;
    }

    public synchronized void onClipboardShown() {
        action = ACTION_CLIPBOARD;
    }

    /** A banner was shown over the keyboard. */
    public synchronized void dispatch() {
        action = ACTION_BANNER;
    }

    /** An action key with the session state and cursor position it was pressed in. */
    public synchronized void dispatch(int code, int state, int cursor) {
        actionCode = code;
        actionState = state;
        actionCursor = cursor;
    }

    public synchronized void reset() {
        action = ACTION_NONE;
        actionCode = 0;
        actionState = 0;
        actionCursor = 0;
    }
}
