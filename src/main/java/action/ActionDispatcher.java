package action;

import android.content.Context;
import android.content.res.Configuration;
import android.view.inputmethod.EditorInfo;

import prefs.UserPreference;

/**
 * Follows the input method's session for the keyboard's key actions: which editor is being typed
 * into, whether the window shows, the selection, and the key action waiting to be handled (for
 * example the hide-keyboard key, -22). reset() drops the waiting action; dispatch() hands it on.
 */
public class ActionDispatcher {
    private static final ActionDispatcher INSTANCE = new ActionDispatcher();

    /** Gives the id that identifies this install to the app's servers. */
    public interface UidProvider {
        String getUid(Context context);
    }

    private final UidProvider uidProvider = new UidProvider() {
        @Override
        public String getUid(Context context) {
            return UserPreference.getOrCreateUserId(context);
        }
    };

    private EditorInfo editorInfo;
    private boolean inputViewShown;
    private boolean windowShown;
    private boolean clipboardShown;
    private int selectionStart = -1;
    private int selectionEnd = -1;
    private int pendingCode;
    private int pendingSessionState;
    private int pendingCursor;
    private int orientation;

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
        if (!restarting) {
            reset();
        }
    }

    public synchronized void onRestartInput(boolean restarting) {
        if (restarting) {
            reset();
        }
    }

    public synchronized void onStartInputView(EditorInfo info, boolean restarting) {
        editorInfo = info;
        inputViewShown = true;
    }

    public synchronized void onFinishInputView() {
        inputViewShown = false;
        clipboardShown = false;
        reset();
    }

    public synchronized void onWindowShown() {
        windowShown = true;
    }

    public synchronized void onSelectionChanged(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                                int candidatesStart, int candidatesEnd) {
        selectionStart = newSelStart;
        selectionEnd = newSelEnd;
    }

    public synchronized void onSubtypeChanged() {
        reset();
    }

    public synchronized void onConfigurationChanged(Configuration newConfig) {
        if (newConfig != null && newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            reset();
        }
    }

    public synchronized void onClipboardShown() {
        clipboardShown = true;
    }

    /** Records a key action with the session state and cursor it happened at. */
    public synchronized void dispatch(int code, int sessionState, int cursor) {
        pendingCode = code;
        pendingSessionState = sessionState;
        pendingCursor = cursor;
    }

    /** The waiting action has been handed on; nothing waits any more. */
    public synchronized void dispatch() {
        reset();
    }

    public synchronized void reset() {
        pendingCode = 0;
        pendingSessionState = 0;
        pendingCursor = 0;
    }
}
