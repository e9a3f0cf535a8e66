package component;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.SuggestedWords;
import com.baidu.simeji.SimejiIME;

import app.input2.InputController;
import callback.ImeListener;
import dictionary.SuggestionController;
import fuzzy.FuzzyManager;
import input.SettingsProvider;
import settings.InputSettings;
import com.android.inputmethod.latin.InputLogic;
import imeapi.InputStateListener;
import imeapi.ImeCallback;
import imeapi.ImeStateSource;

/**
 * App-wide access to the running input method: the service and its callback (registered when the
 * service is made), the IME state source (given at start), the clipboard suggestion shown on the
 * candidate bar, and whether the keyboard is set up on the device.
 */
public class AppComponent {
    private static final AppComponent INSTANCE = new AppComponent();

    /** The editor the keyboard types into, through the registered IME callback. */
    public final InputHost inputHost = new InputHost();
    public final Services services = new Services();

    private final ClipStore clipStore = new ClipStore();
    private final Toggle settings = new Toggle() {
        @Override
        public boolean isEnabled() {
            return stateSource != null && stateSource.isDynamicMode();
        }
    };
    private final Toggle featureConfig = new Toggle() {
        @Override
        public boolean isEnabled() {
            return stateSource != null && stateSource.isInputAvailable();
        }
    };
    private final Keyboard keyboard = new Keyboard();
    private final SettingsProvider settingsProvider = new SettingsProvider();
    private SuggestionController suggestionController;

    private Context context;
    private volatile ImeStateSource stateSource;
    private volatile SimejiIME ime;
    private volatile ImeCallback callback;
    private boolean freshInstall;

    public static AppComponent getInstance() {
        return INSTANCE;
    }

    public static AppComponent getComponent() {
        return INSTANCE;
    }

    public void init(Context context, ImeStateSource stateSource) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.stateSource = stateSource;
    }

    public void setFreshInstall(boolean freshInstall) {
        this.freshInstall = freshInstall;
    }

    public void registerCallback(SimejiIME ime, ImeCallback callback) {
        this.ime = ime;
        this.callback = callback;
    }

    /** The running service's input controller, or null while no service runs. */
    public InputController getInputController() {
        SimejiIME service = ime;
        return service == null ? null : service.getKeyboardState();
    }

    /** A new input logic for the running service, typing into its editor (see InputLogic). */
    public InputController createInputController(ImeListener listener, InputStateListener stateListener) {
        InputController controller = new InputLogic(ime, listener, stateListener);
        FuzzyManager.getInstance().core.inputController = controller;
        return controller;
    }

    /** The app's one suggestion pipeline, made on first use; it reads the current settings snapshot. */
    public synchronized SuggestionController getSuggestionController() {
        if (suggestionController == null) {
            suggestionController = new SuggestionController(FuzzyManager.getInstance(), settingsProvider);
            FuzzyManager.getInstance().core.suggestionController = suggestionController;
        }
        return suggestionController;
    }

    public SettingsProvider getSettingsProvider() {
        return settingsProvider;
    }

    /** The keyboard state's settings snapshot changed: the suggestion pipeline reads the new one. */
    public void onStateSnapshotChanged(InputSettings snapshot) {
        settingsProvider.setCurrent(snapshot);
    }

    public ClipStore getClipStore() {
        return clipStore;
    }

    /** On in the keyboard's dynamic (mixed-input) mode. */
    public Toggle getSettings() {
        return settings;
    }

    /** On while there is an editor to type into. */
    public Toggle getFeatureConfig() {
        return featureConfig;
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    public interface Toggle {
        boolean isEnabled();
    }

    public class InputHost {
        public InputConnection getInputConnection() {
            ImeCallback cb = callback;
            return cb == null ? null : cb.getInputConnection();
        }

        public EditorInfo getEditorInfo() {
            ImeCallback cb = callback;
            return cb == null ? null : cb.getEditorInfo();
        }

        public boolean isInputActive() {
            ImeCallback cb = callback;
            return cb != null && cb.isInputViewShown();
        }
    }

    /** The keys of the current layout, as the IME state source builds them. */
    public class Keyboard {
        public Key[] getKeys() {
            ImeStateSource source = stateSource;
            return source == null ? new Key[0] : source.createKeys();
        }
    }

    public class Services {
        public final SettingsSupplier settings = new SettingsSupplier();
    }

    public class SettingsSupplier {
        private final SetupState state = new SetupState();

        public SetupState get() {
            return state;
        }
    }

    /** The keyboard counts as configured when it is enabled and chosen as the current input method. */
    public class SetupState {
        public boolean isConfigured() {
            Context ctx = context;
            if (ctx == null) {
                return false;
            }
            String packageName = ctx.getPackageName();
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean enabled = false;
            if (imm != null) {
                for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
                    if (packageName.equals(info.getPackageName())) {
                        enabled = true;
                        break;
                    }
                }
            }
            String current = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            return enabled && !TextUtils.isEmpty(current) && current.startsWith(packageName + "/");
        }
    }

    /** The clipboard text offered as a suggestion, until it is used or replaced. */
    public static class ClipStore {
        private SuggestedWords clipSuggestion;

        public synchronized SuggestedWords getClipSuggestion() {
            return clipSuggestion;
        }

        public synchronized void setClipSuggestion(SuggestedWords words) {
            clipSuggestion = words;
        }

        public synchronized boolean hasClipSuggestion() {
            return clipSuggestion != null;
        }
    }
}
