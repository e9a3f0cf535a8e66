package com.baidu.simeji.inputview;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.android.inputmethod.keyboard.internal.GLDrawingPreviewPlacerView;
import com.android.inputmethod.latin.SuggestedWords;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.theme.gleffect.view.GLBackgroundView;
import com.baidu.facemoji.glframework.theme.gleffect.view.GLEffectView;
import com.baidu.facemoji.glframework.theme.gleffect.view.GLGlideView;
import com.baidu.facemoji.glframework.theme.gleffect.view.GLSuggestionView;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.candidate.CandidateMenuNewView;
import com.baidu.simeji.inputview.candidate.CandidatePageContainer;
import com.baidu.simeji.inputview.convenient.ConvenientDataSource;
import com.baidu.simeji.inputview.convenient.GLConvenientLayout;
import com.baidu.simeji.inputview.convenient.gif.GifViewProvider;
import com.facebook.drawee.view.SimpleDraweeView;
import com.baidu.simeji.theme.GLThemeManager;
import com.facemoji.lite.indian.R;

import java.util.ArrayList;
import java.util.List;

import com.android.inputmethod.latin.utils.InputTypeUtils;

import app.emoji.cloud.EmojiCloudTranslator;
import app.egg.EggPopupView;
import com.baidu.simeji.egg.EggsDataManager;
import app.ime.prompt.KeyboardHeightAdjuster;
import com.baidu.simeji.voice.VoiceManager;
import app.ime.prompt.UpdateDialogHelper;
import app.keyboard.action.KeyboardState;
import app.keyboard.action.KeyboardSwitcher;
import app.keyboard.fix.ToneMarkEngine;
import app.locale.Subtype;
import app.locale.SubtypeManager;
import app.predict.PredictCallback;
import app.subs.KeyboardSwitcherSub;
import settings.InputSettings;
import app.predict.StickerPredictor;
import app.translate.TranslateManager;
import app.translate.TranslatePopup;
import app.ui.color.SybeZaPopup;
import app2.GLViewManager;
import app3.InputViewManager;
import britenix.BritenixPanel;
import emoji.EmojiConvenient;
import app.editor.InputAttributes;
import util.ToastUtils;

/**
 * Holds the parts of the input view (the root frame, the GL keyboard region with its shell,
 * container and main keyboard view, the candidate bar, the convenient panel, popups and the mask)
 * and switches the area above the keys between the keyboard and the panels. View types: 0 the
 * keyboard, 1 emoji, 5 the mushroom (tools) list, 6 voice, 7 emoticons, 8 GIF, 16 clipboard, 19
 * search. The toolbar key codes reach {@link #onCodeTyped(int)} and open these types.
 */
public class InputViewSwitcher implements Marker, KeyboardSwitcherSub {

    public static final int VIEW_KEYBOARD = 0;
    public static final int VIEW_EMOJI = 1;
    public static final int VIEW_MUSHROOM = 5;
    public static final int VIEW_VOICE = 6;
    public static final int VIEW_EMOTICON = 7;
    public static final int VIEW_GIF = 8;
    public static final int VIEW_CLIPBOARD = 16;
    public static final int VIEW_SEARCH = 19;

    /** Toolbar key codes. */
    public static final int CODE_EMOJI = -33;
    public static final int CODE_EMOTICON = -21;
    public static final int CODE_GIF = -24;
    public static final int CODE_CLIPBOARD = -34;
    public static final int CODE_SEARCH = -45;
    public static final int CODE_BACK = -16;
    public static final int CODE_CLOSE = -22;

    private static final InputViewSwitcher INSTANCE = new InputViewSwitcher();

    private SimejiIME ime;
    private final KeyboardSwitcher inputLogic = new KeyboardSwitcher();
    private InputView inputView;
    private FrameLayout keyboardFrame;
    private KeyboardRegion keyboardRegion;
    private KeyboardGLShell keyboardGLShell;
    private KeyboardContainer keyboardContainer;
    private MainKeyboardView mainKeyboardView;
    private CandidateViewManager candidateController;
    private GLConvenientLayout convenientLayout;
    /** The toolbar's sub-panel over the keys (showSubPanel). */
    private GLView subPanel;
    private GLDrawingPreviewPlacerView glPreviewPlacer;
    private GLImageView popupCompatView;
    private GLView maskView;
    private CustomSkinEffectHelper eventHandler;
    private PredictCallback panelController;
    private EmojiCloudTranslator predictionController;
    private TranslatePopup emojiPopup;
    private SybeZaPopup candidateInfo;
    private SimpleDraweeView animationView;
    private ToneMarkEngine keyEventListener;
    private final List<View> guideViews = new ArrayList<>();
    private android.app.Dialog updateDialog;
    private KeyboardHeightAdjuster sizeAdjuster;

    /** The type shown above the keys, 0 for the keyboard itself. */
    private int currentViewType = VIEW_KEYBOARD;
    private int lastPanelType = VIEW_EMOJI;
    private boolean emojiSearchActive;
    private boolean portrait = true;
    private boolean inputViewShown;
    private String cachedSubtypeLabel;
    private int cursorX;
    private int cursorY;
    private int inputMode;
    private int sessionFlags;

    /** Hides the key-press animation view; removed again when a restart clears it. */
    public final Runnable fadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            hideAnimation();
        }
    };

    private InputViewSwitcher() {
    }

    public static InputViewSwitcher getInstance() {
        return INSTANCE;
    }

    // ---- service and input logic ------------------------------------------------------------

    /**
     * Binds the service; the keyboard logic takes its settings from the ImeHelper that
     * InputViewManager built for this service (the service binds it in onCreate).
     */
    public void initInputLogic(SimejiIME ime) {
        this.ime = ime;
        if (InputViewManager.getInstance().getImeHelper() == null) {
            InputViewManager.getInstance().bindService(ime);
        }
        inputLogic.setSettings(InputViewManager.getInstance().getImeHelper());
        predictionController = new EmojiCloudTranslator(ime);
    }

    public SimejiIME getIme() {
        return ime;
    }

    public KeyboardSwitcher getInputLogic() {
        return inputLogic;
    }

    public KeyboardState getCurrentKeyboard() {
        return inputLogic.getCurrentKeyboard();
    }

    public KeyboardState getKeyboardState() {
        return inputLogic.getCurrentKeyboard();
    }

    public void resetInputLogic() {
        inputLogic.resetKeyboardView();
    }

    /**
     * Builds the key layout for the editor with the service's keyboard settings.
     */
    public void loadKeyboard(EditorInfo info, InputAttributes attrs, int mode, int state) {
        if (ime == null || info == null) {
            return;
        }
        this.inputMode = mode;
        this.sessionFlags = state;
        inputLogic.startKeyboard(info, InputViewManager.getInstance().getImeHelper().getBuffer().getSession(),
                mode, state, ime, false);
        cachedSubtypeLabel = SubtypeManager.getCurrentSubtypeName();
    }

    public void setKeyEventListener(ToneMarkEngine listener) {
        this.keyEventListener = listener;
    }

    // ---- the keyboard's state for the app's other parts (SubRegistry) ------------------------

    @Override
    public void onPointerDown(int pointerId, int code) {
        inputLogic.onPointerDown(pointerId, code);
    }

    @Override
    public boolean isShifted() {
        KeyboardState keyboard = getCurrentKeyboard();
        return keyboard != null && keyboard.viewState.isShifted();
    }

    @Override
    public boolean isSymbolMode() {
        KeyboardState keyboard = getCurrentKeyboard();
        return keyboard != null && keyboard.viewState.isSymbolView();
    }

    @Override
    public boolean isEmojiMode() {
        return currentViewType == VIEW_EMOJI;
    }

    @Override
    public boolean isOpen() {
        return inputViewShown;
    }

    /** The current keyboard has a key for the code. */
    @Override
    public boolean isKeyEnabled(int code) {
        KeyboardState keyboard = getCurrentKeyboard();
        return keyboard != null && keyboard.getKey(code) != null;
    }

    @Override
    public int getCurrentMode() {
        return inputLogic.getKeyboardState();
    }

    public String getCachedSubtypeLabel() {
        if (cachedSubtypeLabel == null) {
            cachedSubtypeLabel = SubtypeManager.getCurrentSubtypeName();
        }
        return cachedSubtypeLabel;
    }

    public int getInputMode() {
        return inputMode;
    }

    public String getCurrentPackageName() {
        EditorInfo info = ime != null ? ime.getCurrentInputEditorInfo() : null;
        return info != null && info.packageName != null ? info.packageName : "";
    }

    // ---- the view tree ----------------------------------------------------------------------

    /**
     * Builds the input view: a root frame holding the keyboard frame, in which the GL root layout
     * shows the keyboard region (shell, container, main keyboard view and candidate bar). The GL
     * region is hosted by GLViewManager, as the skin preview does it.
     */
    public View createInputView(boolean useSystemInsets) {
        destroyInputView();
        Context context = ime;
        int width = KeyboardSizeManager.getLastKeyboardWidth(context);
        int height = KeyboardSizeManager.getTotalKeyboardHeight(context);

        inputView = new InputView(context, null);
        inputView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // As tall as the screen, the keys at its bottom (the insets leave the rest to the app): the
        // input area wraps it (InputMethodService.setInputView), so it asks for the height itself.
        inputView.setMinimumHeight(context.getResources().getDisplayMetrics().heightPixels);
        DrawingPreviewPlacerView placer = inputView.getDrawingView();

        keyboardFrame = new FrameLayout(context);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        frameParams.gravity = Gravity.BOTTOM;
        inputView.addView(keyboardFrame, frameParams);

        GLViewManager.obtain(context.getApplicationContext(), true);
        keyboardRegion = (KeyboardRegion) LayoutInflater.from(context).inflate(R.layout.gl_layout_input_keyboard_region, null);
        app.dictionary2.BannerController.getInstance().attachRegion(keyboardRegion);
        keyboardGLShell = (KeyboardGLShell) keyboardRegion.findViewById(R.id.keyboard_gl_shell);
        keyboardContainer = (KeyboardContainer) keyboardGLShell.findViewById(R.id.keyboard_view_container);
        mainKeyboardView = (MainKeyboardView) keyboardGLShell.findViewById(R.id.keyboard_view);
        bindThemeLayers();
        mainKeyboardView.setDrawingPreviewPlacer(placer);
        mainKeyboardView.setKeyboardActionListener(ime.getInputSettings());
        inputLogic.setKeyboardView(mainKeyboardView);

        glPreviewPlacer = new GLDrawingPreviewPlacerView(context, null);
        glPreviewPlacer.setId(R.id.view_overlay);
        keyboardGLShell.addView(glPreviewPlacer, new GLViewGroup.LayoutParams(GLViewGroup.LayoutParams.MATCH_PARENT, GLViewGroup.LayoutParams.MATCH_PARENT));
        popupCompatView = new GLImageView(context);
        popupCompatView.setVisibility(View.GONE);
        keyboardGLShell.addView(popupCompatView, new GLViewGroup.LayoutParams(GLViewGroup.LayoutParams.MATCH_PARENT, GLViewGroup.LayoutParams.MATCH_PARENT));
        maskView = new GLView(context);
        maskView.setVisibility(View.GONE);
        maskView.setBackgroundColor(0x66000000);
        keyboardGLShell.addView(maskView, new GLViewGroup.LayoutParams(GLViewGroup.LayoutParams.MATCH_PARENT, GLViewGroup.LayoutParams.MATCH_PARENT));

        GLView candidateRoot = keyboardGLShell.findViewById(R.id.candidate_view);
        GLView pageContainer = keyboardGLShell.findViewById(R.id.candidate_page_container);
        candidateController = new CandidateViewManager(context, candidateRoot,
                pageContainer instanceof CandidatePageContainer ? (CandidatePageContainer) pageContainer : null, ime);
        convenientLayout = (GLConvenientLayout) keyboardGLShell.findViewById(R.id.convenient_layout);
        if (convenientLayout != null) {
            convenientLayout.setVisibility(View.GONE);
        }
        eventHandler = InputViewManager.getInstance().createKeyboardRenderer(this);

        attachGLRoot(width, height);

        panelController = new StickerPredictor(ime, keyboardFrame);
        emojiPopup = new TranslatePopup(context, inputView);
        translateManager = null;
        currentViewType = VIEW_KEYBOARD;
        return inputView;
    }

    /** The theme's GL layers (background, suggestion, tap effect, slide) draw in this shell. */
    private void bindThemeLayers() {
        GLThemeManager.getInstance().releaseViews();
        GLThemeManager.getInstance().bindViewsAndResize(
                (GLBackgroundView) keyboardGLShell.findViewById(R.id.kbd_gltheme_layer),
                (GLEffectView) keyboardGLShell.findViewById(R.id.kbd_gltap_effect_layer),
                (GLSuggestionView) keyboardGLShell.findViewById(R.id.kbd_glsug_layer),
                (GLGlideView) keyboardGLShell.findViewById(R.id.kbd_gltap_slide_layer), true);
        GLThemeManager.getInstance().layoutViews();
    }

    /** The keyboard's views are the input views, shown in the GL window, which sits in the keyboard's frame. */
    private void attachGLRoot(int width, int height) {
        InputViewManager.getInstance().bindKeyboard(inputView, keyboardRegion, keyboardGLShell, keyboardContainer, mainKeyboardView);

        GLViewManager.getInstance().attachContent(keyboardRegion);
        View root = GLViewManager.getInstance().getRootLayout();
        if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        keyboardFrame.addView(root, new FrameLayout.LayoutParams(width, height));
    }

    /**
     * Detaches the GL region and drops every view reference; createInputView builds them again.
     */
    public void destroyInputView() {
        dismissPanels();
        removeGuideViews();
        if (keyboardRegion != null && GLViewManager.getInstance() != null) {
            GLViewManager.getInstance().detachView(keyboardRegion);
        }
        if (panelController != null) {
            panelController.release();
        }
        inputView = null;
        keyboardFrame = null;
        keyboardRegion = null;
        keyboardGLShell = null;
        keyboardContainer = null;
        mainKeyboardView = null;
        candidateController = null;
        convenientLayout = null;
        glPreviewPlacer = null;
        popupCompatView = null;
        maskView = null;
        panelController = null;
        emojiPopup = null;
        candidateInfo = null;
        inputLogic.setKeyboardView(null);
        currentViewType = VIEW_KEYBOARD;
    }

    /**
     * Lays a GL view (a panel page) out into a parent, or into the convenient area when no parent
     * is given.
     */
    public void attachViews(GLView view, GLView parentView, int width, int height) {
        GLViewGroup parent = parentView instanceof GLViewGroup ? (GLViewGroup) parentView : convenientLayout;
        if (view == null || parent == null) {
            return;
        }
        if (view.getParent() instanceof GLViewGroup) {
            ((GLViewGroup) view.getParent()).removeView(view);
        }
        parent.addView(view, new GLViewGroup.LayoutParams(width, height));
    }

    public InputView getInputView() {
        return inputView;
    }

    public FrameLayout getKeyboardFrame() {
        return keyboardFrame;
    }

    public KeyboardRegion getKeyboardRegion() {
        return keyboardRegion;
    }

    public KeyboardGLShell getKeyboardGLShell() {
        return keyboardGLShell;
    }

    public KeyboardContainer getKeyboardContainer() {
        return keyboardContainer;
    }

    public MainKeyboardView getMainKeyboardView() {
        return mainKeyboardView;
    }

    public CandidateViewManager getCandidateController() {
        return candidateController;
    }

    public CandidateViewManager getCandidateViewManager() {
        return candidateController;
    }

    public CandidateMenuNewView getCandidateMenu() {
        return candidateController != null ? candidateController.getCandidateMenu() : null;
    }

    public CandidateMenuNewView getCandidateMenuView() {
        return getCandidateMenu();
    }

    public GLConvenientLayout getConvenientLayout() {
        return convenientLayout;
    }

    public GLDrawingPreviewPlacerView getGLPreviewPlacer() {
        return glPreviewPlacer;
    }

    public DrawingPreviewPlacerView getPreviewPlacer() {
        return inputView != null ? inputView.getDrawingView() : null;
    }

    public GLImageView getPopupCompatView() {
        return popupCompatView;
    }

    public CustomSkinEffectHelper getEventHandler() {
        return eventHandler;
    }

    public PredictCallback getPanelController() {
        return panelController;
    }

    public PredictCallback getPredictCallback() {
        return panelController;
    }

    public EmojiCloudTranslator getPredictionController() {
        return predictionController;
    }

    public TranslatePopup getEmojiPopup() {
        return emojiPopup;
    }

    public SybeZaPopup getCandidateInfo() {
        return candidateInfo;
    }

    public SimpleDraweeView getAnimationView() {
        return animationView;
    }

    public View getPanelView() {
        return keyboardFrame;
    }

    /** The frame that stands for the extra containers above the keys (search, menu, tools). */
    public View getMinovikContainer() {
        return null;
    }

    public View getEmojiSearchContainer() {
        return null;
    }

    public View getMenuContainer() {
        return null;
    }

    public int getTranslateHeight() {
        return emojiPopup != null && emojiPopup.isShowing() ? emojiPopup.getVisibleHeight() : 0;
    }

    public boolean isTranslateShowing() {
        return emojiPopup != null && emojiPopup.isShowing();
    }

    // ---- lifecycle from the mediator ---------------------------------------------------------

    /**
     * The keys for the editor are built on a fresh start (or when none are), and the keyboard
     * itself is shown; a restart keeps the view that was open.
     */
    public void onStartInputView(boolean restarting) {
        inputViewShown = true;
        // The skin editor's preview showed the one GL window, with its own keyboard, in its
        // screen: the keyboard takes the window back.
        if (keyboardFrame != null && GLViewManager.getInstance().getRootLayout().getParent() != keyboardFrame) {
            bindThemeLayers();
            attachGLRoot(KeyboardSizeManager.getLastKeyboardWidth(ime), KeyboardSizeManager.getTotalKeyboardHeight(ime));
        }
        if ((!restarting || getCurrentKeyboard() == null) && ime != null && mainKeyboardView != null) {
            loadKeyboard(ime.getCurrentInputEditorInfo(), ime.controller.getInputState(),
                    ime.controller.getInputMode(), ime.controller.getSessionFlags());
        }
        if (!restarting) {
            switchView(VIEW_KEYBOARD, false, true);
        }
        if (mainKeyboardView != null) {
            mainKeyboardView.onShow();
        }
        if (panelController != null) {
            panelController.prepare();
            panelController.enable();
        }
    }

    public void onInputViewStarted() {
        // The service clears the flag when an input finishes; each new input view takes it again.
        portrait = ime == null || ime.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        if (keyboardRegion != null) {
            keyboardRegion.refreshLayout();
        }
    }

    public void onStartInput(EditorInfo info, InputAttributes state, int x, int y) {
        updateCursorPosition(x, y);
        inputLogic.onStartInput();
    }

    public void onFinishInputView() {
        inputViewShown = false;
        dismissPanels();
        if (mainKeyboardView != null) {
            mainKeyboardView.onHide();
        }
        inputLogic.onFinishInput();
    }

    /** Stops what the last session left running in the keyboard view. */
    public void stopInputView() {
        if (mainKeyboardView != null) {
            mainKeyboardView.cancelAllInput();
        }
        hideMask();
        if (sizeAdjuster != null && sizeAdjuster.isAdjusting()) {
            // The size overlay closes with the input view, keeping the size dragged (as Done).
            ime.setInputViewPadding(0, 0);
            sizeAdjuster.dismiss();
        }
        if (VoiceManager.getInstance().isControllerReady()) {
            VoiceManager.getInstance().onLoadingChanged(false);
        }
    }

    public void clearInputView() {
        if (panelController != null) {
            panelController.cancelAndDismiss();
        }
        hideSuggestionView();
    }

    public void hideAnimation() {
        if (animationView != null) {
            animationView.setVisibility(View.GONE);
        }
    }

    public void onPause() {
        if (panelController != null) {
            panelController.dismissPopup(false);
        }
    }

    public void onOrientationSwitch(boolean sameSkin) {
        portrait = ime == null || ime.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        if (!sameSkin) {
            refreshKeyboardLayout();
        }
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public void onSubtypeChanged(Subtype subtype) {
        cachedSubtypeLabel = SubtypeManager.getCurrentSubtypeName();
        if (currentViewType != VIEW_KEYBOARD) {
            switchView(VIEW_KEYBOARD, false, false);
        }
    }

    public void hideIme() {
        if (ime != null) {
            ime.hideImeWindow();
        }
    }

    // ---- switching ---------------------------------------------------------------------------

    /**
     * The toolbar codes: -33 emoji, -21 emoticons, -24 GIF, -34 clipboard, -45 search open their
     * view; -16 goes back to the keyboard; -22 closes the keyboard (the action handler hides the
     * window) and leaves the keyboard as the view for next time.
     */
    public void onCodeTyped(int code) {
        switch (code) {
            case CODE_EMOJI:
                switchViewType(VIEW_EMOJI);
                break;
            case CODE_EMOTICON:
                switchViewType(VIEW_EMOTICON);
                break;
            case CODE_GIF:
                switchViewType(VIEW_GIF);
                break;
            case CODE_CLIPBOARD:
                switchViewType(VIEW_CLIPBOARD);
                break;
            case CODE_SEARCH:
                switchViewType(VIEW_SEARCH);
                break;
            case CODE_BACK:
            case CODE_CLOSE:
                switchViewType(VIEW_KEYBOARD);
                break;
            default:
                break;
        }
    }

    public void switchViewType(int type) {
        switchView(type, true, false);
    }

    /**
     * Shows the view of the type above the keys: for 0 the main keyboard, for a panel its pages in
     * the convenient layout (emoji, emoticons and GIF) or the candidate bar's own view (clipboard,
     * search, tools, voice). The candidate bar follows with the matching view type. Nothing
     * happens when the type is already shown, unless forced.
     */
    public void switchView(int type, boolean animate, boolean force) {
        if (type == currentViewType && !force) {
            if (type == VIEW_KEYBOARD) {
                reloadKeys();
            }
            return;
        }
        int previous = currentViewType;
        currentViewType = type;
        if (type != VIEW_KEYBOARD && VoiceManager.getInstance().isControllerReady()) {
            // Another panel closes the voice panel, as its own emoji button does.
            VoiceManager.getInstance().onLoadingChanged(false);
        }
        if (type != VIEW_KEYBOARD) {
            lastPanelType = type;
        }
        ConvenientDataSource source = getDataSource(type);
        boolean keysVisible = type == VIEW_KEYBOARD || type == VIEW_VOICE || type == VIEW_SEARCH;
        showSubPanel(type == VIEW_MUSHROOM ? R.layout.layout_candidate_mushroom_entry
                : type == 10 ? R.layout.layout_candidate_theme
                : type == VIEW_CLIPBOARD ? R.layout.layout_candidate_cursor : 0);
        if (keyboardContainer != null) {
            keyboardContainer.setVisibility(source == null && keysVisible ? View.VISIBLE : View.INVISIBLE);
        }
        if (convenientLayout != null) {
            if (source != null && ime != null) {
                convenientLayout.setThemeMode(ime.getInputSettings());
                convenientLayout.setTabInterceptor(source.getTabInterceptor());
                convenientLayout.setConvenientData(source.getAdapter(ime, ime.getInputSettings()),
                        source.createItems(ime), source.getType2(), 0);
                convenientLayout.setVisibility(View.VISIBLE);
            } else {
                convenientLayout.setVisibility(View.GONE);
            }
        }
        if (candidateController != null) {
            candidateController.switchToView(candidateTypeFor(type), animate);
        }
        if (type == VIEW_KEYBOARD && previous != VIEW_KEYBOARD) {
            dismissEmojiSearch(false);
        }
        if (type == VIEW_KEYBOARD && !force) {
            reloadKeys();
        }
        refreshLayout();
    }

    /**
     * The keyboard asked for from itself or a panel (the language key or panel, the layout dialog,
     * the tools' number row): its keys are those of the subtype's layout and settings now current.
     */
    private void reloadKeys() {
        if (ime != null && mainKeyboardView != null) {
            // A new subtype is told to the input logic (its composing, tone keys, dictionary).
            ime.controller.inputStateHolder.refreshAttributes(ime);
            loadKeyboard(ime.getCurrentInputEditorInfo(), ime.controller.getInputState(), inputMode, sessionFlags);
        }
    }

    /**
     * The toolbar's sub-panels (the tools grid for 5, the quick themes for 10) stand over the keys,
     * under the candidate bar; any other type removes the one shown.
     */
    private void showSubPanel(int layout) {
        if (subPanel != null) {
            keyboardGLShell.removeView(subPanel);
            subPanel = null;
        }
        if (layout != 0 && keyboardGLShell != null) {
            subPanel = LayoutInflater.from(keyboardGLShell.getContext()).inflate(layout, keyboardGLShell, false);
            GLFrameLayout.LayoutParams params = new GLFrameLayout.LayoutParams(GLViewGroup.LayoutParams.MATCH_PARENT,
                    KeyboardSizeManager.getTotalKeyboardHeight(keyboardGLShell.getContext())
                            - KeyboardSizeManager.getBottomPadding(keyboardGLShell.getContext()));
            params.gravity = Gravity.BOTTOM;
            keyboardGLShell.addView(subPanel, params);
        }
    }

    private static ConvenientDataSource getDataSource(int type) {
        switch (type) {
            case VIEW_EMOJI:
                return EmojiConvenient.getInstance();
            case VIEW_EMOTICON:
                return BritenixPanel.getInstance();
            case VIEW_GIF:
                return GifViewProvider.getInstance();
            default:
                return null;
        }
    }

    /** The candidate bar's type for a view: the convenient tabs for panels, its own views else. */
    private static int candidateTypeFor(int type) {
        switch (type) {
            case VIEW_EMOJI:
                return 7;
            case VIEW_EMOTICON:
                return 8;
            case VIEW_GIF:
                return 12;
            case VIEW_CLIPBOARD:
                return 16;
            case VIEW_SEARCH:
                return 19;
            case VIEW_MUSHROOM:
                return 14;
            default:
                return 0;
        }
    }

    public int getCurrentViewType() {
        return currentViewType;
    }

    public boolean isViewType(int type) {
        return currentViewType == type;
    }

    public boolean isShowing(int type) {
        return inputViewShown && currentViewType == type;
    }

    public boolean hasViewType(int type) {
        return isViewType(type);
    }

    public boolean hasPanel(int type) {
        return isViewType(type);
    }

    public boolean isViewActive(int type) {
        return isViewType(type);
    }

    public boolean isViewTypeActive(int type) {
        return isViewType(type);
    }

    public boolean isViewShown(int type) {
        return isShowing(type);
    }

    public boolean isViewShowing(int type) {
        return isShowing(type);
    }

    public boolean isFrameShowing(int type) {
        return isShowing(type);
    }

    public boolean isPanelShown(int type) {
        return isShowing(type);
    }

    public boolean isShowingConvenient(int type) {
        return isShowing(type) && isConvenientShown();
    }

    public boolean isConvenientShown() {
        return convenientLayout != null && convenientLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isPanelShown() {
        return currentViewType != VIEW_KEYBOARD;
    }

    public boolean isExtendedPanelShown() {
        return isPanelShown();
    }

    public boolean isKeyboardShown() {
        return inputViewShown && currentViewType == VIEW_KEYBOARD;
    }

    public boolean isKeyboardActive() {
        return inputViewShown && inputLogic.isActive();
    }

    public boolean isInteractive() {
        return isKeyboardShown() && !isMaskShowing();
    }

    public boolean isMenuVisible() {
        CandidateMenuNewView menu = getCandidateMenu();
        return menu != null && menu.isExpanded();
    }

    public boolean isSuggestionShowing() {
        return candidateController != null && candidateController.isViewType(1);
    }

    public boolean isPredictionMode() {
        return candidateController != null && candidateController.isViewType(18);
    }

    public void openPanel() {
        switchViewType(lastPanelType);
    }

    public void closePanel() {
        switchViewType(VIEW_KEYBOARD);
    }

    public void hidePanel() {
        closePanel();
    }

    public void resetToKeyboard() {
        if (currentViewType != VIEW_KEYBOARD) {
            switchView(VIEW_KEYBOARD, false, false);
        }
    }

    public void onKeyboardShown() {
        switchViewType(VIEW_KEYBOARD);
    }

    public void showGifView() {
        lastPanelType = VIEW_GIF;
    }

    /** Closes the popups and panels over the keyboard. */
    public void dismissPanels() {
        if (candidateInfo != null && candidateInfo.isShowing()) {
            candidateInfo.dismiss();
        }
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        }
        if (panelController != null) {
            panelController.dismissPopup(false);
        }
        hideMask();
    }

    public void releaseControllers() {
        if (panelController != null) {
            panelController.cancelPending();
        }
    }

    // ---- emoji search -----------------------------------------------------------------------

    public boolean isEmojiSearchActive() {
        return emojiSearchActive;
    }

    /** True while the editor being typed into is the keyboard's own search box. */
    public boolean isEmojiSearchEditor() {
        return emojiSearchActive;
    }

    public boolean isInSearchEditor() {
        return emojiSearchActive;
    }

    public boolean canShowEmojiSearch() {
        return portrait && !isSearchDisabled();
    }

    /** No search from the keyboard without an editor or in a password field. */
    public boolean isSearchDisabled() {
        EditorInfo info = ime != null ? ime.getCurrentInputEditorInfo() : null;
        return info == null || InputTypeUtils.isPasswordField(info);
    }

    public void dismissEmojiSearch(boolean resetCandidates) {
        if (!emojiSearchActive) {
            return;
        }
        emojiSearchActive = false;
        if (resetCandidates) {
            resetCandidates();
        }
    }

    // ---- candidates and popups --------------------------------------------------------------

    public void setSuggestions(SuggestedWords words, boolean rtl, boolean forceLoad) {
        if (candidateController == null) {
            return;
        }
        candidateController.updateSuggestionData(words);
        if (forceLoad && currentViewType == VIEW_KEYBOARD) {
            candidateController.switchToView(words == null || words.isEmpty() ? 0 : 1, false);
        }
    }

    public void onCandidateUpdate(SuggestedWords words, boolean latin, boolean forceLoad) {
        if (candidateController == null) {
            return;
        }
        candidateController.updateSuggestionData(words);
        if (forceLoad && currentViewType == VIEW_KEYBOARD) {
            candidateController.switchToView(words == null || words.isEmpty() ? 0 : 1, false);
        }
    }

    public void resetCandidates() {
        if (candidateController != null && currentViewType == VIEW_KEYBOARD) {
            candidateController.switchToView(-1, false);
        }
    }

    /** The translate bar: the tools' translate entry starts it over the keys, in the translate popup. */
    public void resetCandidateState() {
        switchViewType(VIEW_KEYBOARD);
        resetCandidates();
        if (emojiPopup != null) {
            if (translateManager == null) {
                translateManager = new TranslateManager(emojiPopup);
            }
            translateManager.start();
        }
    }

    private TranslateManager translateManager;

    public void refreshCandidateView() {
        if (candidateController != null && currentViewType == VIEW_KEYBOARD) {
            candidateController.switchToView(0, false);
        }
    }

    public void updateCandidateView() {
        refreshCandidateView();
    }

    public void hideCandidateView() {
        if (candidateController != null) {
            candidateController.setCandidateVisibility(View.GONE);
        }
    }

    public void hideSuggestionView() {
        if (candidateController != null) {
            candidateController.setSuggestionContainerVisibility(View.GONE);
            // the bar shows the toolbar in its place (the strip comes back with the next words)
            refreshCandidateView();
        }
    }

    public void showCandidateText(String text) {
        if (candidateController != null) {
            candidateController.showSearchWord(text);
        }
    }

    public void setCandidateList(String text) {
        if (candidateController != null && !TextUtils.isEmpty(text)) {
            input.InputManager.getInstance().showSybeZa(text);
        }
    }

    public void showMushroomText(String text) {
        showCandidateText(text);
    }

    public void showSybeZaResult(String keyword, int searchType) {
        if (ime == null || keyboardFrame == null) {
            return;
        }
        // The query's results show as the GIF panel's search page.
        GifViewProvider.getInstance().setSearchType(searchType);
        GifViewProvider.getInstance().setSearchKeyword(keyword);
        switchView(VIEW_GIF, false, true);
    }

    public void showEggIfAvailable(String text) {
        if (ime == null || inputView == null || !EggsDataManager.getInstance().shouldShowEgg(text)) {
            return;
        }
        EggPopupView egg = EggsDataManager.getInstance().createEggView(ime, text, ime.getKeyboardState().getTextAt(100));
        if (egg != null) {
            guideViews.add(egg);
            inputView.addView(egg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void refreshTranslator() {
        if (predictionController != null) {
            predictionController.scheduleTranslate();
        }
    }

    public void updateEmojiTranslate() {
        if (emojiPopup != null && emojiPopup.isShowing() && currentViewType != VIEW_KEYBOARD) {
            emojiPopup.dismiss();
        }
    }

    /**
     * Emoji search is active while the editor is the keyboard's own search box or translate bar:
     * the service starts input on it with the "emoji_search" or "translate" label.
     */
    public void checkExtraEmojiOption(EditorInfo info) {
        emojiSearchActive = info != null && (TextUtils.equals(info.label, "emoji_search") || TextUtils.equals(info.label, "translate"));
    }

    public void clearComposing() {
        if (ime != null && ime.getRichInputConnection() != null) {
            ime.getRichInputConnection().finishComposingText();
        }
    }

    public void commitText(String text) {
        if (ime != null && ime.getCurrentInputConnection() != null && text != null) {
            ime.getCurrentInputConnection().commitText(text, 1);
        }
    }

    public void showToast(String text) {
        if (ime != null) {
            ToastUtils.showText(text);
        }
    }

    // ---- session notifications from the action handler ---------------------------------------

    public void notifyKeyDown(int code, boolean inMain, int state, int cursor) {
        updateSession(state, cursor);
        // The keyboard's own keys (shift, caps lock, symbols) switch the keyboard shown.
        inputLogic.onPointerDown(0, code);
    }

    public void notifyKeyUp(int code, boolean inMain, int state, int cursor) {
        updateSession(state, cursor);
        inputLogic.onPointerUp(0, code);
    }

    public void notifyInput(int code, int state, int cursor) {
        updateSession(state, cursor);
        inputLogic.onAutoCaps(state);
        // A word ended by the space: its easter egg, else its sticker prediction.
        if (code == ' ' && ime != null && panelController != null) {
            String text = ime.getKeyboardState().getTextAt(100);
            showEggIfAvailable(text);
            panelController.updatePrediction(text, false);
        }
    }

    public void refreshSession(int state, int cursor) {
        updateSession(state, cursor);
        refreshCandidateView();
    }

    public void updateSession(int state, int cursor) {
        this.sessionFlags = state;
        this.cursorX = cursor;
    }

    public void updateCursorState(int mode, int cursor) {
        this.inputMode = mode;
        this.cursorY = cursor;
        inputLogic.onUpdateKeyboard();
    }

    public void updateInputState(int mode, int flags) {
        this.inputMode = mode;
        this.sessionFlags = flags;
        inputLogic.onUpdateKeyboard();
    }

    public void updateCursorPosition(int x, int y) {
        this.cursorX = x;
        this.cursorY = y;
    }

    public void invalidateKeys() {
        if (mainKeyboardView != null) {
            mainKeyboardView.invalidate();
        }
    }

    // ---- layout -----------------------------------------------------------------------------

    public boolean hasFixedLayout() {
        // Fixed size, as opposed to the free-size (resizable, movable) keyboard.
        return !InputSettings.isFreeSizeMode();
    }

    /** Resizes the keyboard frame and the GL root to the current keyboard size. */
    public void updateLayoutParams(boolean force) {
        if (keyboardFrame == null || ime == null) {
            return;
        }
        GLView banner = app.dictionary2.BannerController.getInstance().getBannerView();
        int height = KeyboardSizeManager.getTotalKeyboardHeight(ime)
                + (banner != null && banner.getVisibility() == View.VISIBLE ? app.dictionary2.BannerController.getInstance().getBannerHeight() : 0);
        int width = KeyboardSizeManager.getLastKeyboardWidth(ime);
        ViewGroup.LayoutParams lp = keyboardFrame.getLayoutParams();
        if (lp != null && (force || lp.height != height)) {
            lp.height = height;
            keyboardFrame.setLayoutParams(lp);
        }
        View root = keyboardFrame.getChildCount() > 0 ? keyboardFrame.getChildAt(0) : null;
        if (root != null) {
            ViewGroup.LayoutParams rootLp = root.getLayoutParams();
            if (rootLp != null && (force || rootLp.height != height || rootLp.width != width)) {
                rootLp.height = height;
                rootLp.width = width;
                root.setLayoutParams(rootLp);
            }
        }
    }

    public void requestInputLayout() {
        updateLayoutParams(true);
        if (inputView != null) {
            inputView.requestLayout();
        }
    }

    public void refreshLayout() {
        if (keyboardRegion != null) {
            keyboardRegion.refreshLayout();
        }
        if (keyboardGLShell != null) {
            keyboardGLShell.refreshLayout();
        }
    }

    public void refreshKeyboardLayout() {
        KeyboardSizeManager.markNeedsRefresh();
        updateLayoutParams(true);
        if (ime != null && mainKeyboardView != null) {
            loadKeyboard(ime.getCurrentInputEditorInfo(), ime.controller.getInputState(), inputMode, sessionFlags);
        }
        refreshLayout();
    }

    public void applyBottomLayout() {
        updateLayoutParams(true);
        refreshLayout();
    }

    public void onTextChanged() {
        requestInputLayout();
        refreshLayout();
    }

    public void updateViews() {
        refreshLayout();
        if (inputView != null) {
            inputView.invalidate();
        }
    }

    /** Keeps the emoji panel at the keyboard's new height. */
    public void updateEmojiPreview(int oldHeight, int newHeight) {
        if (oldHeight != newHeight) {
            updateLayoutParams(true);
            if (currentViewType == VIEW_EMOJI) {
                switchView(VIEW_EMOJI, false, true);
            }
        }
    }

    public void showSizeAdjust() {
        if (ime != null) {
            // Over the keys, as the tools grid closes: its buttons are a finger's to reach.
            switchViewType(VIEW_KEYBOARD);
            sizeAdjuster = new KeyboardHeightAdjuster(ime);
            sizeAdjuster.show();
        }
    }

    // ---- masks, previews and prompts --------------------------------------------------------

    public void showMask() {
        if (maskView != null) {
            maskView.setVisibility(View.VISIBLE);
        }
    }

    public void hideMask() {
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
        }
    }

    private boolean isMaskShowing() {
        return maskView != null && maskView.getVisibility() == View.VISIBLE;
    }

    /** Shows a GL popup view in the preview layer over the keys, offset from its gravity. */
    public void showGLPreview(GLView view, int gravity, int offsetY) {
        if (glPreviewPlacer == null || view == null) {
            return;
        }
        if (view.getParent() instanceof GLViewGroup) {
            ((GLViewGroup) view.getParent()).removeView(view);
        }
        GLFrameLayout.LayoutParams lp = new GLFrameLayout.LayoutParams(GLViewGroup.LayoutParams.MATCH_PARENT, GLViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = gravity;
        // offsetY is in the input view (the keys' top there); the placer lies over the keys' frame.
        lp.topMargin = offsetY - (keyboardFrame != null ? keyboardFrame.getTop() : 0);
        glPreviewPlacer.addView(view, lp);
    }

    /** A guide view (e.g. an egg) is laid over the keyboard. */
    public boolean isGuideShowing() {
        return !guideViews.isEmpty();
    }

    public void removeGuideViews() {
        for (View v : guideViews) {
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }
        guideViews.clear();
    }

    public void showUpdateDialogDefault() {
        if (ime != null) {
            updateDialog = new UpdateDialogHelper(ime).showDialog(false);
        }
    }

    public void removeUpdateDialog() {
        // Called from the dialog's own dismiss listener too, so the field is cleared first.
        android.app.Dialog dialog = updateDialog;
        updateDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
