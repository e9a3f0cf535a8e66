/*
 * Gathers the handles an input method service needs into one object. The constructor creates and
 * owns an InputEngine buffer, an SdkBridge and a Dispatcher. The current InputController, input
 * connection, editor info and active state are fetched from the AppComponent singleton on every
 * call rather than stored. Key events sent through Dispatcher go to the key event handler held by
 * the SubRegistry singleton.
 */
package app.ime;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.bridge.SdkBridge;
import component.AppComponent;
import app.engine.InputEngine;
import app.input2.InputController;
import app.subs.SubRegistry;

import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.EditorState;

public class ImeHelper {

    public static boolean enabled = true;

    public InputMethodService service;

    public InputEngine buffer;

    public SdkBridge history;
    public Dispatcher dispatcher;

    /**
     * The buffer gets a fresh KeyboardSettings before anything can use it; keyboardService may be
     * null, and isInputViewShown then returns false.
     */
    public ImeHelper(InputMethodService keyboardService) {
        dispatcher = new Dispatcher();
        service = keyboardService;
        buffer = new InputEngine();
        buffer.setSession(new app.keyboard.settings.KeyboardSettings());
        history = new SdkBridge();
    }

    public InputController getSession() {
        return AppComponent.getInstance().getInputController();
    }

    /**
     * Returns null when AppComponent has no InputController, and getKeyboard follows the same
     * rule, so callers must check both results.
     */
    public EditorState getSettings() {
        InputController session = getSession();
        return session != null ? session.getSettings() : null;
    }

    public RichInputConnection getKeyboard() {
        InputController session = getSession();
        if (session != null) {
            return session.getWordComposer();
        }
        return null;
    }

    public InputConnection getInputConnection() {
        return AppComponent.getInstance().inputHost.getInputConnection();
    }

    public EditorInfo getEditorInfo() {
        return AppComponent.getInstance().inputHost.getEditorInfo();
    }

    public boolean isInputViewShown() {
        return service != null && service.isInputViewShown();
    }

    public boolean isInputActive() {
        return AppComponent.getInstance().inputHost.isInputActive();
    }

    public InputEngine getBuffer() {
        return buffer;
    }

    public SdkBridge getHistory() {
        return history;
    }

    public static class Dispatcher {
        /**
         * Forwards code, meta and the system flag unchanged, looking the handler up again on each
         * call.
         */
        public void sendEvent(int code, int meta, boolean system) {
            SubRegistry.getInstance().getKeyEventHandler().handleKeyEvent(code, meta, system);
        }
    }
}
