package session;

import com.baidu.simeji.SimejiIME;

import inputlogic.InputLogic;
import keyboardstate.KeyboardStateProvider;
import settings.InputSettings;
import suggestion.SuggestionLock;

/**
 * The input session of the running IME, as the keyboard view sees it: the input logic over the
 * editor, the holder of the settings it reads, and the lock that actions wait on while
 * suggestions are computed.
 */
public class InputSession {

    /** Reads the settings again and hands out the latest snapshot. */
    public static class SettingsHolder {
        private final SimejiIME ime;
        private final KeyboardStateProvider provider;

        SettingsHolder(SimejiIME ime, KeyboardStateProvider provider) {
            this.ime = ime;
            this.provider = provider;
        }

        public void reload() {
            provider.refreshAttributes(ime);
        }

        public InputSettings getSettings() {
            return provider.getStateSnapshot();
        }
    }

    public final SuggestionLock suggestionLock = new SuggestionLock();
    private final InputLogic inputLogic;
    private final SettingsHolder settingsHolder;

    public InputSession(SimejiIME ime) {
        inputLogic = new InputLogic(ime);
        settingsHolder = ime.controller == null ? null
                : new SettingsHolder(ime, ime.controller.inputStateHolder);
    }

    public InputLogic getInputLogic() {
        return inputLogic;
    }

    public SettingsHolder getSettingsHolder() {
        return settingsHolder;
    }
}
