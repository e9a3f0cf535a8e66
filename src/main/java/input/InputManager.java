package input;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.CustomSkinEffectHelper;
import com.baidu.simeji.inputview.InputLayout;
import com.baidu.simeji.inputview.InputView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardContainer;
import com.baidu.simeji.inputview.KeyboardGLShell;
import com.baidu.simeji.inputview.KeyboardRegion;
import com.baidu.simeji.inputview.Marker;
import com.baidu.simeji.inputview.candidate.CandidateContainer;
import com.baidu.simeji.inputview.suggestions.MainSuggestionScrollView;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ime.ImeHelper;
import app.keyboard.action.KeyboardLayoutSet;
import app.keyboard.action.KeyboardState;
import app.keyboard.action.KeyboardSwitcher;
import app.keyboard.settings.KeyboardSettings;
import session.InputSession;

/**
 * Where the keyboard's parts find each other: the views of the current input view (bound by
 * InputViewManager when the IME builds it), the IME helper, the shown keyboard, and the skin
 * effect helper. reset() drops the view references when the input view is thrown away.
 */
public class InputManager {
    private static final InputManager INSTANCE = new InputManager();
    /** Where the GIF search was last opened from (1: the suggestion strip's GIF button). */
    private static int entryType;

    /** Told when the keyboard is shown or hidden. */
    public interface KeyboardEventListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    /** The keyboard settings that want to hear of setting changes. */
    public static class SettingsDispatcher {
        public final Listeners<KeyboardSettings> listeners = new Listeners<>();
    }

    public static class Listeners<T> {
        private final List<T> items = new CopyOnWriteArrayList<>();

        public void register(T item) {
            if (item != null && !items.contains(item)) {
                items.add(item);
            }
        }
    }

    private final SettingsDispatcher settingsDispatcher = new SettingsDispatcher();

    private ImeHelper imeHelper;
    private CandidateContainer candidateContainer;
    private InputView inputView;
    private KeyboardRegion keyboardRegion;
    private KeyboardGLShell surfaceView;
    private KeyboardContainer keyboardContainer;
    private MainKeyboardView keyboardView;
    private MainSuggestionScrollView suggestionScrollView;
    private MainSuggestionView suggestionView;
    private KeyboardState keyboardState;
    private CustomSkinEffectHelper effectHelper;
    private KeyboardEventListener keyboardEventListener;
    private InputSession session;
    private SimejiIME sessionIme;
    private final SessionState sessionState = new SessionState();

    /** What the candidate strip shows of the session: its scroller brings a candidate into view. */
    public static class SessionState {
        public final Scroller scroller = new Scroller();
    }

    /** Scrolls the suggestion strip of the current input view. */
    public static class Scroller {
        /** Brings the candidate at index into view, offset pixels from the strip's start. */
        public void scrollTo(int index, int offset, boolean smooth) {
            final MainSuggestionScrollView strip = INSTANCE.suggestionScrollView;
            final GLView list = strip == null ? null : strip.findViewById(com.baidu.facemoji.keyboard.R.id.candidate_recycler_view);
            if (!(list instanceof com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView) || index < 0) {
                return;
            }
            final com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView recycler =
                    (com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView) list;
            if (smooth) {
                recycler.smoothScrollToPosition(index);
            } else if (recycler.getLayoutManager() instanceof com.baidu.facemoji.glframework.viewsystem.v7.widget.GLLinearLayoutManager) {
                ((com.baidu.facemoji.glframework.viewsystem.v7.widget.GLLinearLayoutManager) recycler.getLayoutManager())
                        .scrollToPositionWithOffset(index, offset);
            } else {
                recycler.scrollToPosition(index);
            }
        }
    }

    public static InputManager getInstance() {
        return INSTANCE;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    /** A strip click drops the candidate selection: the strip goes back to its first candidate. */
    public void resetSelection() {
        sessionState.scroller.scrollTo(0, 0, false);
    }

    public void setImeHelper(ImeHelper helper) {
        imeHelper = helper;
    }

    public ImeHelper getImeHelper() {
        return imeHelper;
    }

    public void setCandidateContainer(CandidateContainer container) {
        candidateContainer = container;
    }

    public CandidateContainer getCandidateContainer() {
        return candidateContainer;
    }

    public void setKeyboardViews(InputView inputView, KeyboardRegion keyboardRegion, KeyboardGLShell surfaceView,
                                 KeyboardContainer keyboardContainer, MainKeyboardView keyboardView) {
        this.inputView = inputView;
        this.keyboardRegion = keyboardRegion;
        this.surfaceView = surfaceView;
        this.keyboardContainer = keyboardContainer;
        this.keyboardView = keyboardView;
    }

    public InputView getInputView() {
        return inputView;
    }

    public KeyboardContainer getKeyboardContainer() {
        return keyboardContainer;
    }

    public MainKeyboardView getMainKeyboardView() {
        return keyboardView;
    }

    public MainKeyboardView getKeyboardView() {
        return keyboardView;
    }

    public void setSuggestionScrollView(MainSuggestionScrollView view) {
        suggestionScrollView = view;
    }

    public MainSuggestionScrollView getSuggestionScrollView() {
        return suggestionScrollView;
    }

    public void setSuggestionView(MainSuggestionView view) {
        suggestionView = view;
    }

    public MainSuggestionView getMainSuggestionView() {
        return suggestionView;
    }

    public static void setEntryType(int type) {
        entryType = type;
    }

    /** Opens the GIF search panel searching for the text (the panel's own text when empty). */
    public void showSybeZa(String text) {
        final com.baidu.simeji.inputview.CandidateViewManager candidates = InputViewSwitcher.getInstance().getCandidateController();
        if (candidates != null) {
            candidates.switchToView(3, false);
            candidates.openSybeZaWithText(text);
        }
    }

    public void setKeyboardState(KeyboardState state) {
        keyboardState = state;
    }

    public KeyboardState getKeyboardState() {
        return keyboardState;
    }

    public KeyboardSwitcher getKeyboardSwitcher() {
        return InputViewSwitcher.getInstance().getInputLogic();
    }

    public CustomSkinEffectHelper createSkinEffectHelper(Marker marker) {
        effectHelper = new CustomSkinEffectHelper(marker);
        return effectHelper;
    }

    public CustomSkinEffectHelper getEffectHelper() {
        return effectHelper;
    }

    public KeyboardEventListener getKeyboardEventListener() {
        return keyboardEventListener;
    }

    public SettingsDispatcher getSettingsDispatcher() {
        return settingsDispatcher;
    }

    /** After a theme switch: the keys are built again, with the new skin's backgrounds and sounds. */
    public void refreshInputView() {
        KeyboardLayoutSet.clearCache();
        InputViewSwitcher.getInstance().refreshKeyboardLayout();
    }

    /** The running input-method service. */
    /** The session of the running IME, or null while none runs. */
    public InputSession getCurrentSession() {
        final SimejiIME ime = getImeService();
        if (ime == null) {
            return null;
        }
        if (session == null || sessionIme != ime) {
            session = new InputSession(ime);
            sessionIme = ime;
        }
        return session;
    }

    /** The GL container over the keyboard, where panels such as the emoji menu are added. */
    public GLViewGroup getContainer() {
        return surfaceView;
    }

    /**
     * Adds the view to the container on the given layer (InputLayout.LAYER_TOP: above every
     * child), index places from that layer's start.
     */
    public void addView(GLView view, GLViewGroup container, int index, int layer) {
        if (view == null || container == null) {
            return;
        }
        final int count = container.getChildCount();
        final int position = layer == InputLayout.LAYER_TOP ? count : Math.min(count, Math.max(0, layer + index));
        container.addView(view, position);
    }

    /**
     * Shows a panel over the keyboard: added on top of the container (the GL container when null),
     * moved right by xOffset and down to yOffset in the input view (the GL container lies over the
     * keys' frame). The panel closes by removing itself.
     */
    public void showPopupView(GLView view, GLViewGroup container, int xOffset, int yOffset) {
        final GLViewGroup target = container != null ? container : getContainer();
        if (view == null || target == null || view.getParent() != null) {
            return;
        }
        final android.view.View frame = InputViewSwitcher.getInstance().getKeyboardFrame();
        view.setTranslationX(xOffset);
        view.setTranslationY(yOffset - (frame != null ? frame.getTop() : 0));
        addView(view, target, 0, InputLayout.LAYER_TOP);
    }

    /** A suggestion strip was clicked: the candidate menu collapses (or is reset when collapsed). */
    public void notifyCandidateClick() {
        final com.baidu.simeji.inputview.CandidateViewManager candidates = InputViewSwitcher.getInstance().getCandidateController();
        if (candidates != null) {
            candidates.closeMenu();
        }
    }

    public SimejiIME getImeService() {
        return InputViewSwitcher.getInstance().getIme();
    }

    /** Drops the text being composed. */
    public void clear() {
        InputViewSwitcher.getInstance().clearComposing();
    }

    public void commitText(String text) {
        InputViewSwitcher.getInstance().commitText(text);
    }

    /** The input view is gone: its views, the shown keyboard and the effect helper are dropped. */
    public void reset() {
        inputView = null;
        keyboardRegion = null;
        surfaceView = null;
        keyboardContainer = null;
        keyboardView = null;
        suggestionScrollView = null;
        suggestionView = null;
        candidateContainer = null;
        keyboardState = null;
        effectHelper = null;
    }
}
