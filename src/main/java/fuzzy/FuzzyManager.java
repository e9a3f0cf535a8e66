package fuzzy;

import com.baidu.simeji.dictionary.engine.FuzzyKey;

import app.AppContext;
import app.emoji.filter.EmojiScene;
import app.input2.InputController;
import app.keyboard.action.FuzzyKeySettings;
import component.AppComponent;
import dictionary.SuggestionController;
import emoji.EmojiConvenient;
import settings.InputSettings;

/**
 * The app's fuzzy-typing side of the suggestion pipeline (one for the app): the fuzzy keys the
 * engine reports for the keyboard layout it was given, passed on to the keyboard.
 */
public class FuzzyManager {
    private static final FuzzyManager INSTANCE = new FuzzyManager();

    private final State state = new State();
    /** The pipeline's parts, set by AppComponent as it makes them. */
    public final Core core = new Core();

    public static FuzzyManager getInstance() {
        return INSTANCE;
    }

    public State getState() {
        return state;
    }

    /** The keyboard's emoji scene: which emoji the current app can't show. */
    public EmojiScene getMatcher() {
        return EmojiConvenient.getInstance().getProviderOrLoad(AppContext.getContext());
    }

    public static class Core {
        public volatile InputController inputController;
        public volatile SuggestionController suggestionController;

        /** The current editor's settings snapshot. */
        public InputSettings getSession() {
            return AppComponent.getInstance().getSettingsProvider().getCurrent();
        }
    }

    /** The fuzzy keys of the current layout (none when the engine has no fuzzy layout for it). */
    public static class State {
        public void update(boolean hasFuzzyLayout, FuzzyKey[] fuzzyLayout) {
            FuzzyKeySettings.setKeys(hasFuzzyLayout ? fuzzyLayout : null);
        }
    }
}
