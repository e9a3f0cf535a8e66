/*
 * Shows a GL-rendered voice-input panel over the keyboard area and keeps it in step with the
 * speech session. VoiceController callbacks (show, pause, hide, cancel, reset) switch among three
 * wave animations and hint texts, and move the middle container between two states through
 * animateMiddleWidth: wide with the finished label and invisible bottom buttons, or narrow with
 * the voice icon and visible bottom buttons. Taps on the middle container end or restart a
 * session. The bottom row sends period, emoji, delete and enter through the IME's
 * CandidateActionListener, and holding period opens a more-keys popup built from a hidden keyboard
 * for the current language. Choosing a language updates VoiceManager and drops the cached key and
 * popup keyboard. Theme colours are reapplied on attach and on each theme change.
 */
package com.baidu.simeji.voice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import glkeyboard.BaseKeyboardView;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.KeyboardTouchHandler;
import com.android.inputmethod.keyboard.MoreKeysKeyboard;
import com.android.inputmethod.keyboard.MoreKeysKeyboardView;
import com.android.inputmethod.keyboard.internal.GLDrawingPreviewPlacerView;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.utils.CoordinateUtils;
import com.android.inputmethod.latin.utils.LatinUtils;
import com.android.inputmethod.latin.utils.WeakReferenceHandler;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLRelativeLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.GLVoiceDeleteTouchListener;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.KeyboardViewUtils;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.keyboard.util.AppInfoUtils;
import app.util2.ColorUtils;
import app.util2.DisplayUtils;
import app.util2.ViewUtils2;
import app.debug.ServerEnvironment;
import app.ui.color.TintedDrawableLite;
import app.input2.InputController;
import app.keyboard.action.CandidateActionListener;
import app.keyboard.action.KeyboardLayoutSet;
import app.keyboard.action.KeyboardState;
import keypreview.KeyDrawParams;
import keypreview.KeyEntry;
import keypreview.KeyPreviewStyle;
import keypreview.KeyPreviewView;
import app.locale.SubtypeManager;
import util.ColorAlphaUtils;
import util.ColorStateUtils;
import util.Logger;
import ui.pool.WaveDrawable;

import java.lang.ref.WeakReference;
import java.util.List;

public class VoiceSdkInputView extends GLRelativeLayout implements GLView.OnClickListener, VoiceController, KeyboardTouchHandler.Listener, ThemeManager.ThemeChangeListener {

    /**
     * True only in the test server environment. In this class its one effect is that an enter
     * click also stops listening.
     */
    private static final boolean DEBUG = ServerEnvironment.isTest();
    /**
     * Last width pushed to the middle container by the width animator. Each animation resets it to
     * 0, so the first frame is always applied and later frames with an unchanged integer value
     * skip the layout call.
     */
    private int currentWidth = 0;
    /**
     * Set on a down in the middle container and cleared on up, or when the 100 ms hold check
     * fires. Because it is zeroed after firing, the hint switch happens at most once per press.
     */
    private long touchDownTime = 0;
    /**
     * Shared scratch array. updateOverlayLocation fills it with this view's window position, and
     * showMoreKeysAt rewrites it as an offset relative to the preview placer before handing it to
     * layoutMoreKeysPopup.
     */
    protected final int[] locationInWindow = CoordinateUtils.createLocationArray();
    private Context context;
    /**
     * Read once in the constructor. showMoreKeysAt adds it to the vertical offset, and
     * layoutMoreKeysPopup uses keyPreviewOffsetX to push the preview inward for keys near either
     * screen edge.
     */
    private final int keyPreviewMarginTop;
    private final int keyPreviewOffsetX;
    /**
     * Looked up from the root view on each attach. It is handed to the more-keys keyboard in
     * onKeyboardAttached and stays null when the root has no view with that id.
     */
    protected GLDrawingPreviewPlacerView overlayView;
    /**
     * Rewritten by PeriodTouchListener from the action index of every event. Move and up events
     * forwarded to the more-keys keyboard carry this id.
     */
    public int pointerId;
    private LayoutInflater inflater;
    private GLImageView voiceImage;
    private GLTextView tapHint;
    private GLTextView languageHint;
    /**
     * Despite the name, this holds the layout of whichever language was current at construction
     * ("hi" when it was Hindi, "en_US" otherwise), and englishKeyboard holds the other one.
     * getKeyboardState chooses between them.
     */
    private KeyboardState hindiKeyboard;
    private KeyboardState englishKeyboard;
    /**
     * Cached more-keys keyboard. buildMoreKeysView builds it on first use, and language selection
     * clears it so the next long press rebuilds it from the right layout.
     */
    private KeyboardState moreKeysKeyboardModel;
    /**
     * Synthetic key cached by getOrCreateVoiceKey. It is cleared on language selection because its
     * label, code and more keys depend on the language.
     */
    private Key voiceKey;
    /**
     * More-keys panel inflated from the MainKeyboardView style attribute. It is never attached
     * here; buildMoreKeysView only looks up the keyboard view inside it and measures it.
     */
    private GLView moreKeysView;
    private GLDrawingPreviewPlacerView keyPreviewView;
    private KeyboardTouchHandler moreKeysKeyboard;
    /**
     * Most recent preview made by showMoreKeysAt. Each call replaces it with a new instance, and
     * hideMoreKeys does nothing while it is still null.
     */
    private KeyPreviewView popupView;
    private MainHandler mainHandler = new MainHandler(this);
    private VoiceConfigItem currentConfig;
    /**
     * Model string of the selected config, or empty when none was found. Hindi handling relies on
     * an exact match with "Hindi". initialLanguage keeps the value from construction and is
     * compared in isHindiActive.
     */
    private String currentLanguage;
    private String initialLanguage;
    private GLTextView releaseHint;
    /**
     * Consumes every event so moves keep arriving. A down or pointer-down shows the pressed
     * background and starts the hold timer. An up, cancel or pointer-up restores the background
     * and hints, then calls onFinishIconClick when the finished label is visible or
     * onVoiceIconClick when the voice icon is.
     */
    GLView.OnTouchListener middleTouchListener = new GLView.OnTouchListener() {
        @Override
        public boolean onTouch(GLView v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    applyHighlightGradient();
                    touchDownTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    touchDownTime = 0;
                    applyHighlightBackground();
                    whisperImage.setVisibility(View.GONE);
                    tapHint.setText(R.string.voice_recognize_tint);
                    setTapHintVisible(true);
                    // While the width animation runs, a release only resets the hints. It triggers
                    // neither click handler, so a tap cannot start a second toggle mid-animation.
                    if (animating) {
                        return true;
                    }
                    if (isViewVisible(finishedText)) {
                        onFinishIconClick();
                    } else if (isViewVisible(voiceImage)) {
                        onVoiceIconClick();
                    }
                    break;
                default:
                    break;
            }
            // Holding longer than 100 ms switches the hint to whisper mode
            if (touchDownTime > 0 && System.currentTimeMillis() - touchDownTime > 100) {
                touchDownTime = 0;
                if (isViewVisible(finishedText)) {
                    updateWhisperHint(false);
                    setTapHintVisible(false);
                }
            }
            return true;
        }
    };
    /**
     * Time of the last accepted click. isClickThrottled compares against it and updates it only
     * when a click gets through.
     */
    private long lastClickTime;
    /**
     * Position of currentConfig in the server list, as given by indexOf, so it is -1 when the
     * config is not in the list. Language selection overwrites it with the picked position.
     */
    private int selectedLanguageIndex;
    private VoiceLanguagePopup2 languagePopup;
    private SimejiIME ime;
    /**
     * Remembers which arrow is shown, so applyTheme can rebuild the tinted arrows and still show
     * the right one.
     */
    private boolean arrowUp;
    private VoiceLanguagePopup legacyLanguagePopup;
    private GLRelativeLayout middleContainer;
    private GLLinearLayout.LayoutParams middleLayoutParams;
    private GLLinearLayout bottomLayout;
    private GLView languageContainer;
    private GLImageView popupAnchor;
    private GLImageView arrowImage;
    /**
     * Together with lastLanguageClickTime, this makes a click less than 150 ms after a dismiss not
     * reopen the popup. A tap on the language container that first dismisses the popup therefore
     * does not bring it straight back.
     */
    private long lastLanguageDismissTime;
    private long lastLanguageClickTime;
    private WaveDrawable speechDrawable;
    private WaveDrawable initDrawable;
    private WaveDrawable progressDrawable;
    private GLImageView speechImage;
    private GLImageView initImage;
    private GLImageView progressImage;
    private GLImageView periodImage;
    private GLImageView emojiImage;
    private GLImageView deleteImage;
    private GLImageView enterImage;
    private GLImageView closeButton;
    private GLImageView repeatImage;
    private GLImageView whisperImage;
    private PeriodTouchListener periodTouchListener;
    private GLVoiceDeleteTouchListener deleteTouchListener;
    private ThemeConfig theme;
    private CandidateActionListener inputConnection;
    /**
     * Set in initViews from the keyboard width: expanded is 5/6 and collapsed is 1/3 of it.
     * slideDistance is 40 dp, the vertical travel of the label and icon swap.
     */
    private int expandedWidth;
    private int slideDistance;
    private int collapsedWidth;
    /**
     * Receives deferred width toggles (message 256) that animateMiddleWidth posts while an
     * animation is still running.
     */
    private Handler handler = new ToggleHandler(this);
    /**
     * True from the width animator's start until its end or cancel. It blocks click dispatch in
     * the middle container and defers new toggles.
     */
    private boolean animating;
    /**
     * 0 before any toggle, 1 after animateMiddleWidth(true), 2 after animateMiddleWidth(false). A
     * request for the state already reached returns at once. It is updated only when an animation
     * actually starts, not when one is deferred.
     */
    private int lastToggleState;
    /**
     * Default delay in milliseconds before a held period key opens the more-keys popup. When an
     * IME is present, initViews replaces it with the long-press timeout.
     */
    private int hideDelay = 300;
    /**
     * When true, reset leaves the tap hint text and the whisper icon as they are. Language
     * selection sets it back to false.
     */
    private boolean suppressTapHint = false;
    /**
     * Created only when a context is given. It is started when a session starts (voice icon click,
     * pause) and stopped on finish, hide, mute and the finish path of language selection.
     */
    private VoiceStateListener voiceListener;

    public VoiceSdkInputView(@NonNull Context context) {
        this(context, null);
    }

    public VoiceSdkInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: loadInitialLanguage must set currentConfig and currentLanguage before
     * loadLanguageKeyboards calls isHindi, and before initViews builds the language popup from
     * currentConfig.
     */
    public VoiceSdkInputView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        keyPreviewMarginTop = (int) App.requireInstance().getResources().getDimension(R.dimen.key_preview_margin_top);
        keyPreviewOffsetX = (int) App.requireInstance().getResources().getDimension(R.dimen.key_preview_offset_x);
        if (this.context != null) {
            voiceListener = new VolumeDucker(this.context);
        }
        loadInitialLanguage();
        loadLanguageKeyboards();
        initViews(context, attrs, defStyleAttr);
    }

    /**
     * Prefers the model saved in VoiceManager and otherwise falls back to the cached config.
     * Either lookup can yield null, which leaves both language fields empty so isHindi is false.
     * The resolved config, null or not, is pushed back into VoiceManager.
     */
    private void loadInitialLanguage() {
        String savedModel = VoiceManager.getInstance().getSavedLanguage();
        if (TextUtils.isEmpty(savedModel)) {
            currentConfig = VoiceLanguageEngineUtil.getCachedConfig();
        } else {
            currentConfig = VoiceLanguageEngineUtil.findConfigByModel(savedModel);
        }
        VoiceManager.getInstance().applyConfigItem(currentConfig);
        String model = (currentConfig != null) ? currentConfig.model : "";
        currentLanguage = model;
        initialLanguage = model;
    }

    /**
     * Builds both hidden layouts up front. If the starting language is Hindi, hindiKeyboard gets
     * "hi" and englishKeyboard gets "en_US"; otherwise the two are swapped.
     */
    private void loadLanguageKeyboards() {
        boolean hindi = isHindi();
        hindiKeyboard = createKeyboard(hindi ? "hi" : "en_US");
        englishKeyboard = createKeyboard(hindi ? "en_US" : "hi");
    }

    /**
     * Inflates the hidden more-keys panel from the keyboard style, inflates the panel layout into
     * this view, then wires listeners and sizes the parts. initLanguageViews runs first because it
     * binds the hint views that later steps and listeners use. The panel starts wide with the
     * finished label showing and the bottom buttons gone; the first width animation's start
     * listener makes them visible.
     */
    private void initViews(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        inflater = LayoutInflater.from(getContext());
        TypedArray mainKeyboardViewAttr = context.obtainStyledAttributes(attrs, com.zalbetia.R.styleable.MainKeyboardView, defStyleAttr, R.style.MainKeyboardView);
        final int moreKeysPanelId = mainKeyboardViewAttr.getResourceId(com.zalbetia.R.styleable.MainKeyboardView_moreKeysKeyboardLayout, 0);
        moreKeysView = inflater.inflate(moreKeysPanelId, null);
        mainKeyboardViewAttr.recycle();
        inflater.inflate(R.layout.widget_voice_sdk_input, this);
        setBackgroundColor(getResources().getColor(R.color.voice_input_view_bg));
        initLanguageViews(context);
        keyPreviewView = ((GLDrawingPreviewPlacerView) findViewById(R.id.key_preview_view));
        repeatImage = (GLImageView) findViewById(R.id.repeat_iv);
        closeButton = (GLImageView) findViewById(R.id.close_btn);
        deleteTouchListener = new GLVoiceDeleteTouchListener(context, 1);
        // A press on delete while VoiceManager reports an active session calls hide, which stops
        // the ducker and returns the panel to the tap-to-speak state. Repeats need no extra
        // handling here.
        deleteTouchListener.setListener(new GLVoiceDeleteTouchListener.RepeatListener() {
            @Override
            public void onPressStart() {
                if (VoiceManager.getInstance().isActive()) {
                    hide();
                }
            }

            @Override
            public void onRepeatFired() {
            }
        });
        ime = InputViewSwitcher.getInstance().getIme();
        // Without an IME there is no CandidateActionListener, so the delete listener gets no key
        // handler and hideDelay keeps its default. The click paths that dereference ime or
        // inputConnection assume one was present.
        if (ime != null) {
            inputConnection = ime.getInputSettings();
            hideDelay = android.view.ViewConfiguration.getLongPressTimeout();
            deleteTouchListener.setKeyHandler(inputConnection);
        }
        initImage = (GLImageView) findViewById(R.id.ivInit);
        speechImage = (GLImageView) findViewById(R.id.ivSpeech);
        progressImage = (GLImageView) findViewById(R.id.ivProgress);
        bottomLayout = (GLLinearLayout) findViewById(R.id.voice_bottom_layout);
        periodImage = (GLImageView) findViewById(R.id.voice_bottom_period);
        emojiImage = (GLImageView) findViewById(R.id.voice_bottom_emoji);
        emojiImage.setOnClickListener(this);
        voiceImage = (GLImageView) findViewById(R.id.voice_bottom_voice);
        voiceImage.setVisibility(View.GONE);
        deleteImage = (GLImageView) findViewById(R.id.voice_bottom_delete);
        enterImage = (GLImageView) findViewById(R.id.voice_bottom_enter);
        enterImage.setOnClickListener(this);
        finishedText = (GLTextView) findViewById(R.id.voice_bottom_finished);
        finishedText.setVisibility(View.VISIBLE);
        setBottomButtonsVisibility(View.GONE);
        closeButton.setOnClickListener(this);
        deleteImage.setOnTouchListener(deleteTouchListener);
        periodImage.setOnTouchListener(periodTouchListener = new PeriodTouchListener());
        middleContainer = (GLRelativeLayout) findViewById(R.id.voice_middle_container);
        middleContainer.setOnTouchListener(middleTouchListener);
        middleLayoutParams = (GLLinearLayout.LayoutParams) middleContainer.getLayoutParams();
        // Worked example for a keyboard width of 1080: middle container 900 expanded and 360
        // collapsed, icon padding 45, and each of the four bottom buttons 180 wide.
        screenWidth = KeyboardSizeManager.getLastKeyboardWidth(App.requireInstance());
        expandedWidth = screenWidth * 5 / 6;
        collapsedWidth = screenWidth / 3;
        middleLayoutParams.width = expandedWidth;
        int iconPadding = screenWidth / 24;
        emojiImage.setPadding(0, 0, iconPadding, 0);
        deleteImage.setPadding(iconPadding, 0, 0, 0);
        slideDistance = DisplayUtils.dpToPx(App.requireInstance(), 40.0f);
        middleContainer.setLayoutParams(middleLayoutParams);
        GLLinearLayout.LayoutParams periodParams = (GLLinearLayout.LayoutParams) periodImage.getLayoutParams();
        periodParams.width = screenWidth / 6;
        periodImage.setLayoutParams(periodParams);
        GLLinearLayout.LayoutParams emojiParams = (GLLinearLayout.LayoutParams) emojiImage.getLayoutParams();
        emojiParams.width = screenWidth / 6;
        emojiImage.setLayoutParams(emojiParams);
        GLLinearLayout.LayoutParams deleteParams = (GLLinearLayout.LayoutParams) deleteImage.getLayoutParams();
        deleteParams.width = screenWidth / 6;
        deleteImage.setLayoutParams(deleteParams);
        GLLinearLayout.LayoutParams enterParams = (GLLinearLayout.LayoutParams) enterImage.getLayoutParams();
        enterParams.width = screenWidth / 6;
        enterImage.setLayoutParams(enterParams);
    }

    /**
     * Builds a language popup only when the server list has more than one entry and a current
     * config exists; the hint texts are set only in that case. Otherwise the container is made
     * INVISIBLE rather than GONE, so it still takes up its layout space.
     */
    private void initLanguageViews(@NonNull Context context) {
        languageHint = (GLTextView) findViewById(R.id.voice_language_hint);
        tapHint = (GLTextView) findViewById(R.id.voice_tap_hint);
        releaseHint = (GLTextView) findViewById(R.id.voice_release_hint);
        whisperImage = (GLImageView) findViewById(R.id.whisper_img);
        whisperImage.setVisibility(View.GONE);
        languageContainer = findViewById(R.id.voice_language_container);
        languageContainer.setOnClickListener(this);
        popupAnchor = (GLImageView) findViewById(R.id.pop_window_anchor);
        List<VoiceConfigItem> allLanguages = VoiceLanguageEngineUtil.getServerConfigList();
        hasMultipleLanguages = allLanguages != null && allLanguages.size() > 1;
        if (hasMultipleLanguages && allLanguages != null && currentConfig != null) {
            selectedLanguageIndex = allLanguages.indexOf(currentConfig);
            // From API 23 the popup is hosted in the input view; below that, the legacy popup
            // is hosted in the GL shell. Only one of the two fields is ever set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                languagePopup = new VoiceLanguagePopup2(context, InputViewSwitcher.getInstance().getInputView(), languageContainer);
                languagePopup.setItems(allLanguages);
                languagePopup.setSelectedIndex(selectedLanguageIndex);
                languagePopup.setItemListener(languageSelectListener);
                languagePopup.setDismissListener(dismissListener);
            } else {
                legacyLanguagePopup = new VoiceLanguagePopup(context, InputViewSwitcher.getInstance().getKeyboardGLShell(), languageContainer);
                legacyLanguagePopup.setItems(allLanguages);
                legacyLanguagePopup.setSelectedIndex(selectedLanguageIndex);
                legacyLanguagePopup.setOnItemSelectedListener(languageSelectListener);
                legacyLanguagePopup.setOnDismissListener(dismissListener);
            }
            languageHint.setText(currentLanguage);
            tapHint.setText(buildHintText(context, currentLanguage));
        }
        languageContainer.setVisibility(hasMultipleLanguages ? View.VISIBLE : View.INVISIBLE);
        arrowImage = (GLImageView) findViewById(R.id.voice_arrow);
    }

    private boolean hasMultipleLanguages = false;

    /**
     * Keyboard width captured once in initViews. Later width changes do not resize the parts until
     * a new instance is built.
     */
    private int screenWidth;

    /**
     * Hides the close button. showWithAnimation makes it visible again right before starting its
     * rotation.
     */
    private void prepareForShow() {
        finishedText.setKeepScreenOn(true);
        closeButton.setVisibility(View.GONE);
    }

    /**
     * Fades the whole panel in over 300 ms, attaches it through InputViewSwitcher at the
     * keyboard's bottom offset, and rotates the close button from -90 degrees to 0 about its
     * centre over the same 300 ms.
     */
    private void showWithAnimation() {
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAlphaAnimation.setDuration(300);
        startAnimation(mAlphaAnimation);
        prepareForShow();
        InputViewSwitcher.getInstance().showGLPreview(this, Gravity.NO_GRAVITY, KeyboardViewUtils.getBottomOffset());
        Animation mRotateAnimation = new RotateAnimation(-90.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(300);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.startAnimation(mRotateAnimation);
    }

    /**
     * Does nothing for a null theme, so before the first theme all wave drawables, arrow drawables
     * and theme are null. The null-guarded helpers below rely on this. The background is taken as
     * a new drawable from the theme drawable's constant state, or the theme drawable itself when
     * it has none.
     */
    private void applyTheme(ThemeConfig theme) {
        if (theme == null) {
            return;
        }
        this.theme = theme;
        Drawable background = theme.getDrawable("convenient", "background");
        if (background != null) {
            Drawable.ConstantState state = background.getConstantState();
            Drawable ninePatchBmp = state != null ? state.newDrawable() : background;
            setBackgroundDrawable(null);
            setBackgroundDrawable(ninePatchBmp);
        }
        // The three wave drawables are recreated on every theme change, with this view as callback
        // so their redraws invalidate it. A running animation continues only once the next state
        // callback starts the new drawable.
        speechDrawable = WaveDrawable.createStyle1(theme);
        speechDrawable.setCallback(this);
        initDrawable = WaveDrawable.createStyle3(theme);
        initDrawable.setCallback(this);
        progressDrawable = WaveDrawable.createStyle2(theme);
        progressDrawable.setCallback(this);
        initImage.setImageDrawable(initDrawable);
        speechImage.setImageDrawable(speechDrawable);
        progressImage.setImageDrawable(progressDrawable);
        int iconTintColor = theme.getColor("convenient", "setting_icon_color");
        boolean specialTheme = VoiceLanguageEngineUtil.isSupportedEngineType(ThemeManager.getInstance().getThemeType());
        int closeTextColor = theme.getColor("convenient", "convenient_btn_press_text_color");
        // A zero pressed-text colour counts as unset and falls back to the background colour. A
        // set colour is replaced by a fixed colour only for themes whose type passes
        // isSupportedEngineType.
        if (closeTextColor == 0) {
            closeTextColor = theme.getColor("convenient", "background");
        } else if (specialTheme) {
            closeTextColor = Color.parseColor("#6D4C41");
        }
        finishedText.setTextColor(closeTextColor);
        languageHint.setTextColor(iconTintColor);
        tapHint.setTextColor(iconTintColor);
        releaseHint.setTextColor(iconTintColor);
        int themeColor = theme.getColor("convenient", "background");
        bottomLayout.setBackgroundColor(themeColor);
        ColorStateList iconTintStateList = buildTintColorList(theme);
        Drawable periodNormal = buildPeriodDrawable();
        TintedDrawableLite tintedPeriod = new TintedDrawableLite(periodNormal, iconTintStateList);
        periodImage.setImageDrawable(tintedPeriod);
        Drawable emojiNormal = getResources().getDrawable(R.drawable.skin_default_keyboard_icon_emoji);
        TintedDrawableLite tintedEmoji = new TintedDrawableLite(emojiNormal, iconTintStateList);
        emojiImage.setImageDrawable(tintedEmoji);
        Drawable deleteNormal = getResources().getDrawable(R.drawable.skin_default_keyboard_icon_delete);
        TintedDrawableLite tintedDelete = new TintedDrawableLite(deleteNormal, iconTintStateList);
        deleteImage.setImageDrawable(tintedDelete);
        whisperImage.setColorFilter(iconTintColor);
        // The enter icon is drawn from the live keyboard's enter key so it matches the editor
        // action. For OpenGL built-in themes it is redrawn with the default built-in theme, and
        // the resource icon is used when there is no enter key.
        Key enterKey = getEnterKey();
        Drawable thiefEnter = null;
        if (enterKey != null) {
            thiefEnter = enterKey.drawKey(theme, 255);
            if (BuiltInTheme.isOpenGlTheme(theme)) {
                ThemeConfig builtInTheme = new BuiltInTheme(getContext(), BuiltInTheme.getDefaultThemeName());
                builtInTheme.load();
                thiefEnter = enterKey.drawKey(builtInTheme, 255);
            }
        }
        Drawable resolvedEnter = thiefEnter != null ? thiefEnter : getResources().getDrawable(R.drawable.skin_default_keyboard_icon_enter);
        if (resolvedEnter != null) {
            TintedDrawableLite tintedEnter = new TintedDrawableLite(resolvedEnter, iconTintStateList);
            enterImage.setImageDrawable(tintedEnter);
        }
        int pressedColor = ColorAlphaUtils.applyAlpha(themeColor, 0.12f);
        StateListDrawable bottomBg = new StateListDrawable();
        android.graphics.drawable.GradientDrawable pressedShape = new android.graphics.drawable.GradientDrawable();
        pressedShape.setColor(pressedColor);
        android.graphics.drawable.GradientDrawable normalShape = new android.graphics.drawable.GradientDrawable();
        normalShape.setColor(themeColor);
        bottomBg.addState(new int[]{android.R.attr.state_pressed}, pressedShape);
        bottomBg.addState(new int[]{-android.R.attr.state_pressed}, normalShape);
        int highlightColor = theme.getColor("candidate", "highlight_color");
        int voiceTextColor = theme.getColor("convenient", "convenient_btn_press_text_color");
        if (voiceTextColor == 0) {
            voiceTextColor = theme.getColor("convenient", "background");
        }
        ColorStateList voiceTint = ColorStateUtils.solidColorStateList(voiceTextColor);
        Drawable voiceIcon = getResources().getDrawable(R.drawable.icn_voice);
        TintedDrawableLite tintedVoice = new TintedDrawableLite(voiceIcon, voiceTint);
        voiceImage.setImageDrawable(tintedVoice);
        middleContainer.setBackgroundDrawable(createPressedBackground(highlightColor));
        ColorStateList closeIconTint = ColorStateUtils.solidColorStateList(iconTintColor);
        Drawable closeIcon = getResources().getDrawable(R.drawable.icn_voice_close);
        TintedDrawableLite tintedClose = new TintedDrawableLite(closeIcon, closeIconTint);
        closeButton.setImageDrawable(tintedClose);
        ColorStateList arrowTint = ColorStateUtils.solidColorStateList(iconTintColor);
        Drawable arrowUpIcon = getResources().getDrawable(R.drawable.voice_arrow_up);
        arrowUpDrawable = new TintedDrawableLite(arrowUpIcon, arrowTint);
        Drawable arrowDownIcon = getResources().getDrawable(R.drawable.voice_arrow_down);
        arrowDownDrawable = new TintedDrawableLite(arrowDownIcon, arrowTint);
        arrowImage.setImageDrawable(arrowUp ? arrowUpDrawable : arrowDownDrawable);
        // The repeat icon is tinted with the icon colour at alpha 138 of 255, so it looks dimmer
        // than the other icons.
        ColorStateList repeatTint = ColorStateUtils.solidColorStateList(ColorUtils.withAlpha(iconTintColor, 138));
        Drawable repeatIcon = getResources().getDrawable(R.drawable.icn_voice_repeat);
        TintedDrawableLite tintedRepeat = new TintedDrawableLite(repeatIcon, repeatTint);
        repeatImage.setImageDrawable(tintedRepeat);
    }

    /**
     * Pressed look for the middle container: a flat fill of the highlight colour at 12% alpha with
     * 20 dp corners. It returns early until a theme has been applied.
     */
    private void applyHighlightGradient() {
        if (finishedText == null || theme == null) {
            return;
        }
        int themeColor = theme.getColor("candidate", "highlight_color");
        int gradientStartColor = ColorAlphaUtils.applyAlpha(themeColor, 0.12f);
        android.graphics.drawable.GradientDrawable gradientBg = new android.graphics.drawable.GradientDrawable();
        gradientBg.setColor(gradientStartColor);
        gradientBg.setCornerRadius(DisplayUtils.dpToPx(App.requireInstance(), 20.0f));
        middleContainer.setBackgroundDrawable(gradientBg);
    }

    /**
     * Restores the state-list background after a release. It uses the same highlight colour as
     * applyTheme so the two stay identical.
     */
    private void applyHighlightBackground() {
        if (finishedText == null || theme == null) {
            return;
        }
        int themeColor = theme.getColor("candidate", "highlight_color");
        middleContainer.setBackgroundDrawable(createPressedBackground(themeColor));
    }

    /**
     * Called after a language change because the period glyph depends on isHindi. It is skipped
     * before the first theme, when applyTheme will set the icon anyway.
     */
    private void refreshPeriodIcon() {
        if (theme != null) {
            ColorStateList iconTintStateList = buildTintColorList(theme);
            Drawable periodNormal = buildPeriodDrawable();
            if (periodNormal != null) {
                TintedDrawableLite tintedPeriod = new TintedDrawableLite(periodNormal, iconTintStateList);
                periodImage.setImageDrawable(tintedPeriod);
            }
        }
    }

    private Drawable buildPeriodDrawable() {
        return getResources().getDrawable(isHindi() ? R.drawable.ic_voice_period_hindi : R.drawable.ic_voice_period);
    }

    /**
     * Derives three colours from the theme's tab icon list: pressed (pressed and enabled), normal
     * (empty state set) and disabled (normal at alpha 51 of 255). Either lookup falls back to -1
     * when nothing matches.
     */
    private ColorStateList buildTintColorList(ThemeConfig theme) {
        if (theme == null) {
            return null;
        }
        ColorStateList tabTint = theme.getColorStateList("convenient", "tab_icon_color");
        int pressedColor = tabTint.getColorForState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, -1);
        int normalColor = tabTint.getColorForState(new int[0], -1);
        int disabledColor = ColorUtils.withAlpha(normalColor, 51);
        return ColorStateUtils.pressedDisabledColorStateList(normalColor, pressedColor, disabledColor);
    }

    /**
     * Example: bgColor is the highlight colour; the pressed shape uses it at 12% alpha and the
     * normal shape uses it as is, both with 20 dp corners. The returned drawable is a new instance
     * made from the state list's constant state.
     */
    private Drawable createPressedBackground(int bgColor) {
        int cornerRadius = DisplayUtils.dpToPx(App.requireInstance(), 20.0f);
        int pressedColor = ColorAlphaUtils.applyAlpha(bgColor, 0.12f);
        StateListDrawable bg = new StateListDrawable();
        android.graphics.drawable.GradientDrawable pressedShape = new android.graphics.drawable.GradientDrawable();
        pressedShape.setColor(pressedColor);
        pressedShape.setCornerRadius(cornerRadius);
        android.graphics.drawable.GradientDrawable normalShape = new android.graphics.drawable.GradientDrawable();
        normalShape.setColor(bgColor);
        normalShape.setCornerRadius(cornerRadius);
        bg.addState(new int[]{android.R.attr.state_pressed}, pressedShape);
        bg.addState(new int[]{-android.R.attr.state_pressed}, normalShape);
        return bg.getConstantState().newDrawable();
    }

    /**
     * Joins the tap_to_speak string and the model string with one space, for example "<tap to
     * speak> Hindi". An empty model leaves a trailing space.
     */
    private String buildHintText(Context context, String language) {
        return context.getResources().getString(R.string.tap_to_speak) + " " + language;
    }

    private void findOverlayView() {
        final GLView rootView = getRootView();
        if (rootView == null) {
            return;
        }
        overlayView = (GLDrawingPreviewPlacerView) rootView.findViewById(R.id.view_overlay);
    }

    /**
     * Refreshes the window position first, so the overlay receives the geometry this view has now,
     * not the one from an earlier layout.
     */
    protected void updateOverlayLocation() {
        getLocationInWindow(locationInWindow);
        if (overlayView != null) {
            overlayView.setKeyboardViewGeometry(locationInWindow, getWidth(), getHeight(), getLeft(), getTop(), false);
        }
    }

    private boolean isViewVisible(GLView view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Exact, case-sensitive comparison with the model string. Any other value, including empty,
     * counts as not Hindi.
     */
    private boolean isHindi() {
        return "Hindi".equals(currentLanguage);
    }

    /**
     * The start and stop helpers skip a null drawable because the drawables exist only after
     * applyTheme.
     */
    private void startInitAnimation() {
        if (initDrawable != null) {
            initDrawable.start();
        }
    }

    private void stopInitAnimation() {
        if (initDrawable != null) {
            initDrawable.stop();
        }
    }

    private void startProgressAnimation() {
        if (progressDrawable != null) {
            progressDrawable.start();
        }
    }

    private void stopProgressAnimation() {
        if (progressDrawable != null) {
            progressDrawable.stop();
        }
    }

    private void startSpeechAnimation() {
        if (speechDrawable != null) {
            speechDrawable.start();
        }
    }

    private void stopSpeechAnimation() {
        if (speechDrawable != null) {
            speechDrawable.stop();
        }
    }

    private void setBottomButtonsVisibility(int visibility) {
        periodImage.setVisibility(visibility);
        emojiImage.setVisibility(visibility);
        deleteImage.setVisibility(visibility);
        enterImage.setVisibility(visibility);
    }

    /**
     * true shows whisper-mode release text with the whisper icon; false shows normal-mode text and
     * hides the icon. It does nothing before the views are bound.
     */
    private void updateWhisperHint(boolean isWhisper) {
        if (releaseHint == null) {
            return;
        }
        if (isWhisper) {
            releaseHint.setText(R.string.whisper_mode_release_to_finished);
            whisperImage.setVisibility(View.VISIBLE);
        } else {
            releaseHint.setText(R.string.normal_mode_release_to_finished);
            whisperImage.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the tap hint and hides the release hint, false does the reverse, so exactly one
     * of them is visible after each call.
     */
    private void setTapHintVisible(boolean tapFinished) {
        if (releaseHint != null) {
            releaseHint.setVisibility(tapFinished ? View.GONE : View.VISIBLE);
        }
        if (tapHint != null) {
            tapHint.setVisibility(tapFinished ? View.VISIBLE : View.GONE);
        }
    }

    // Swaps the "(" and ")" entries when ")" comes first
    private void putOpenParenFirst(Key key) {
        // Acts only on exactly 16 entries and checks positions 4 and 5. The swap is made on a
        // fresh array rather than the one returned by getMoreKeys, and that array is set back even
        // when nothing was swapped.
        KeyEntry[] entries = key.getMoreKeys();
        if (entries == null) {
            return;
        }
        int length = entries.length;
        if (length == 16) {
            KeyEntry[] newKeys = new KeyEntry[length];
            for (int i = 0; i < length; i++) {
                newKeys[i] = entries[i];
            }
            KeyEntry left = newKeys[4];
            KeyEntry right = newKeys[5];
            if (left.label.equals(")") && right.label.equals("(")) {
                newKeys[4] = right;
                newKeys[5] = left;
            }
            key.setMoreKeys(newKeys);
        }
    }

    /**
     * Runs on a period down. It needs both a theme and the main keyboard view, refreshes the
     * cached voice key, and places its key preview in keyPreviewView using the main keyboard's
     * more-keys panel style.
     */
    private void updateMoreKeysBackground() {
        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        if (theme == null) {
            return;
        }
        BaseKeyboardView mainKeyboardView = InputViewSwitcher.getInstance().getMainKeyboardView();
        if (mainKeyboardView == null) {
            return;
        }
        Key mainkey = getOrCreateVoiceKey();
        voiceKey = mainkey;
        if (mainkey != null) {
            showMoreKeysAt(mainkey, theme, mainKeyboardView.getMoreKeysPanelStyle(mainkey), getWidth(), locationInWindow, keyPreviewView);
        }
    }

    /**
     * Opens the popup only when the voice key exists, has at least one more key and a more-keys
     * view could be built.
     */
    private void showMoreKeysPopup() {
        Key key = getOrCreateVoiceKey();
        if (key == null) {
            return;
        }
        KeyEntry[] entries = key.getMoreKeys();
        if (entries == null || entries.length == 0) {
            return;
        }
        KeyboardTouchHandler view = buildMoreKeysView(key, getContext());
        if (view == null) {
            return;
        }
        KeyPreviewStyle keyPreviewStyle = InputViewSwitcher.getInstance().getMainKeyboardView().getPreviewStyle();
        int[] popupCoord = CoordinateUtils.createLocationArray();
        // The x position is the key centre when previews are visible and the key is not floating.
        // It is shifted right by the preview offset when the key starts within one key width of
        // the left edge, and left when it ends within one key width of the right edge. Example: x
        // 0 and width 100 give 0 < 100, so the offset is added.
        boolean showAtKey = keyPreviewStyle.isVisible() && !key.isFloating();
        int inScreenOffsetX = 0;
        int keyX = key.getX();
        int keyWidth = key.getWidth();
        int realWidth = DisplayUtils.getRealWidth();
        if (keyX < keyWidth) {
            inScreenOffsetX = (int) getContext().getResources().getDimension(R.dimen.key_preview_offset_x);
        } else if (realWidth - keyX - keyWidth < keyWidth) {
            inScreenOffsetX = 0 - (int) getContext().getResources().getDimension(R.dimen.key_preview_offset_x);
        }
        // The y position is the total keyboard height plus the preview style's vertical offset,
        // minus the voice panel's bottom bar height, so the popup sits above that bar.
        view.showPreviewAt(this, this, showAtKey ? key.getX() + key.getWidth() / 2 + inScreenOffsetX : CoordinateUtils.getX(popupCoord), KeyboardSizeManager.getTotalKeyboardHeight(App.requireInstance()) + keyPreviewStyle.getOffsetY() - (int) getResources().getDimension(R.dimen.voice_bottom_view_height), inputConnection);
    }

    private void releaseControllers() {
        if (voiceController != null) {
            voiceController.onListeningStop();
        }
    }

    private void dismissMoreKeysOnDetach() {
        dismissMoreKeys();
    }

    /**
     * Clears the VoiceManager session before finishVoiceInput, so the controller is told about the
     * prepared change only once the session is gone.
     */
    private void onFinishIconClick() {
        if (Logger.enabled) {
            Logger.debugTag("VoiceSDKInputView", "VoiceSDKInputView ----> onFinishIconClick..");
        }
        StatisticManager2.onEvent(100582);
        VoiceManager.getInstance().clearSession();
        finishVoiceInput(false);
    }

    /**
     * Acts only while the voice icon is visible. The animation then widens the container and
     * brings the finished label in.
     */
    public void switchToIdleMode() {
        if (isViewVisible(voiceImage)) {
            animateMiddleWidth(true);
        }
    }

    /**
     * Also acts while an animation runs, so the request goes to animateMiddleWidth, which queues
     * it through the toggle handler instead of dropping it.
     */
    public void switchToFinishedMode() {
        if (isViewVisible(finishedText) || animating) {
            animateMiddleWidth(false);
        }
    }

    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the volume ducker, tells the controller about the prepared state, then animates to the
     * narrow voice-icon state. voiceController must already be set through setVoiceListener,
     * because it is used without a null check.
     */
    private void finishVoiceInput(boolean needStartAnimationIfPreparedOrHasCachedData) {
        if (voiceListener != null) {
            voiceListener.stop();
        }
        if (Logger.enabled) {
            Logger.debugTag("VoiceSDKInputView", "VoiceSDKInputView ----> finishVoiceInput: ");
        }
        voiceController.onPreparedChanged(needStartAnimationIfPreparedOrHasCachedData);
        switchToFinishedMode();
    }

    @Override
    public void onClick(GLView v) {
        // A single 500 ms throttle is shared by every button, so a click on one button also blocks
        // the others for that time.
        if (isClickThrottled()) {
            return;
        }
        switch (v.getId()) {
            case R.id.close_btn:
                InputViewSwitcher.getInstance().refreshTranslator();
                commitAndReset();
                StatisticManager2.onEvent(100420);
                break;
            case R.id.voice_bottom_emoji: {
                releaseControllers();
                StatisticManager2.onEvent(100586);
                voiceController.onLoadingChanged(false);
                // Before leaving for the emoji view, listening is stopped, loading is cleared,
                // composing is stopped and the cursor state is pushed to the switcher, so the
                // emoji view starts from committed text.
                InputController controller = ime.getKeyboardState();
                if (controller != null) {
                    controller.stopComposing();
                    InputViewSwitcher.getInstance().updateCursorState(controller.getCapitalization(ime.getController().getInputStateSnapshot()), controller.getCursorOffset());
                }
                InputViewSwitcher.getInstance().refreshTranslator();
                InputViewSwitcher.getInstance().switchViewType(InputViewSwitcher.VIEW_EMOJI);
                break;
            }
            case R.id.voice_bottom_enter: {
                releaseControllers();
                StatisticManager2.onEvent(100583);
                CharSequence label = ime.getCurrentInputEditorInfo().label;
                // For an editor labelled "translate", enter goes through onPressKey; any other
                // editor gets a code input. A release follows in both cases.
                if (!TextUtils.isEmpty(label) && label.equals("translate")) {
                    inputConnection.onPressKey(Key.CODE_ENTER, 0, false);
                } else {
                    inputConnection.onCodeInput(Key.CODE_ENTER, -1, -1, false);
                }
                inputConnection.onReleaseKey(Key.CODE_ENTER, false);
                if (DEBUG) {
                    voiceController.onListeningStop();
                }
                break;
            }
            case R.id.voice_language_container:
                lastLanguageClickTime = System.currentTimeMillis();
                // From API 23 the newer popup is used. A click within 150 ms of a dismiss, or
                // while the popup is already showing, dismisses it instead of opening it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && languagePopup != null) {
                    long timeDiff = lastLanguageClickTime - lastLanguageDismissTime;
                    if (!languagePopup.isShowing() && timeDiff > 150) {
                        arrowImage.setImageDrawable(arrowUpDrawable);
                        arrowUp = true;
                        languagePopup.setSelectedIndex(selectedLanguageIndex);
                        // The popup is opened only when the anchor has a window token whose binder
                        // is still alive. If the token is missing or show throws, commitAndReset
                        // returns the user to the keyboard view.
                        if (popupAnchor != null && popupAnchor.getWindowToken() != null && popupAnchor.getWindowToken().isBinderAlive()) {
                            try {
                                languagePopup.show(ime);
                            } catch (Exception e) {
                                commitAndReset();
                                e.printStackTrace();
                            }
                        } else {
                            commitAndReset();
                        }
                    } else {
                        languagePopup.dismiss();
                    }
                    break;
                }
                // Below API 23, with no legacy popup (fewer than two languages), the click does
                // nothing. The legacy path follows the same 150 ms and token rules, and its
                // dismiss is animated.
                if (legacyLanguagePopup == null) {
                    break;
                }
                long timeDiff = lastLanguageClickTime - lastLanguageDismissTime;
                if (!legacyLanguagePopup.isShowing() && timeDiff > 150) {
                    arrowImage.setImageDrawable(arrowUpDrawable);
                    arrowUp = true;
                    legacyLanguagePopup.setSelectedIndex(selectedLanguageIndex);
                    if (popupAnchor != null && popupAnchor.getWindowToken() != null && popupAnchor.getWindowToken().isBinderAlive()) {
                        try {
                            legacyLanguagePopup.show(ime);
                        } catch (Exception e) {
                            commitAndReset();
                            e.printStackTrace();
                        }
                    } else {
                        commitAndReset();
                    }
                } else {
                    legacyLanguagePopup.dismiss(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registers for theme changes and applies the current theme at once. Every attach therefore
     * rebuilds drawables and the overlay lookup, and onDetachedFromWindow removes the listener
     * again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (AppInfoUtils.isPopupShowing()) {
            StatisticManager2.onEvent(100748);
        }
        StatisticManager2.onEvent(100581);
        findOverlayView();
        ThemeManager.getInstance().addListener(this, true);
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    /**
     * Undoes the attach work: restores the tap hint, stops listening for theme changes, closes the
     * more-keys popup and the language popups without animation, and stops all three wave
     * animations before telling the controller the view is no longer prepared.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setTapHintVisible(true);
        ThemeManager.getInstance().removeListener(this);
        dismissMoreKeysOnDetach();
        dismissLanguagePopups(false);
        stopInitAnimation();
        stopSpeechAnimation();
        stopProgressAnimation();
        if (voiceController != null) {
            voiceController.onPreparedChanged(false);
        }
    }

    /**
     * Claims every touch that reaches the panel itself, so touches on empty areas are not handled
     * by views beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        applyTheme(theme);
    }

    /**
     * Recognition state: the progress and init images are visible, only the progress wave runs,
     * and the tap hint shows the recognizing text.
     */
    @Override
    public void show() {
        switchToFinishedMode();
        progressImage.setVisibility(View.VISIBLE);
        initImage.setVisibility(View.VISIBLE);
        speechImage.setVisibility(View.GONE);
        stopSpeechAnimation();
        stopInitAnimation();
        startProgressAnimation();
        languageHint.setText(currentLanguage);
        tapHint.setText(R.string.voice_recognize_tint);
        setTapHintVisible(true);
        whisperImage.setVisibility(View.GONE);
        repeatImage.setVisibility(View.GONE);
    }

    /**
     * Retry state: all three wave images are hidden, yet the init drawable is stopped and started
     * again. The repeat icon and the please_repeat hint are shown, and the session is cleared.
     */
    @Override
    public void cancel() {
        StatisticManager2.onEvent(100587);
        switchToFinishedMode();
        VoiceManager.getInstance().clearSession();
        initImage.setVisibility(View.GONE);
        speechImage.setVisibility(View.GONE);
        progressImage.setVisibility(View.GONE);
        stopProgressAnimation();
        stopSpeechAnimation();
        stopInitAnimation();
        startInitAnimation();
        languageHint.setText(currentLanguage);
        repeatImage.setVisibility(View.VISIBLE);
        tapHint.setText(R.string.please_repeat);
        setTapHintVisible(true);
        whisperImage.setVisibility(View.GONE);
    }

    /**
     * Idle state: the ducker stops, only the init image is shown and animated, and the hint asks
     * the user to tap to speak in the current language. The IME is used as the context for the
     * string, so it must be non-null.
     */
    @Override
    public void hide() {
        if (voiceListener != null) {
            voiceListener.stop();
        }
        switchToFinishedMode();
        initImage.setVisibility(View.VISIBLE);
        speechImage.setVisibility(View.GONE);
        progressImage.setVisibility(View.GONE);
        stopProgressAnimation();
        stopSpeechAnimation();
        stopInitAnimation();
        startInitAnimation();
        languageHint.setText(currentLanguage);
        tapHint.setText(buildHintText(ime, currentLanguage));
        setTapHintVisible(true);
        whisperImage.setVisibility(View.GONE);
        repeatImage.setVisibility(View.GONE);
    }

    /**
     * Returns to the wide finished-label state. The please_speak hint is shown unless
     * suppressTapHint is set, and the screen is kept on.
     */
    @Override
    public void reset() {
        switchToIdleMode();
        languageHint.setText(currentLanguage);
        if (!suppressTapHint) {
            tapHint.setText(R.string.please_speak);
            whisperImage.setVisibility(View.GONE);
        }
        finishedText.setKeepScreenOn(true);
        repeatImage.setVisibility(View.GONE);
    }

    /**
     * Maps a volume to the wave amplitude by scaling by 100 and truncating; for example 0.427
     * becomes 42.
     */
    @Override
    public void setVolume(float volume) {
        if (speechDrawable != null) {
            speechDrawable.updateAmplitude((int) (volume * 100.0f));
        }
    }

    /**
     * Ignores its argument: it always stops the ducker and detaches the panel from its parent.
     */
    @Override
    public void setMuted(boolean flag) {
        if (voiceListener != null) {
            voiceListener.stop();
        }
        ViewUtils2.removeFromParent(this);
    }

    public boolean isMoreKeysShowing() {
        return moreKeysKeyboard != null && moreKeysKeyboard.isShowing();
    }

    /**
     * Updates the overlay geometry before attaching it, so the more-keys keyboard draws relative
     * to this view's current position. It also keeps the handler for later moves, ups and
     * dismissal.
     */
    @Override
    public void onKeyboardAttached(KeyboardTouchHandler view) {
        updateOverlayLocation();
        view.attachOverlay(overlayView);
        moreKeysKeyboard = view;
    }

    /**
     * Clears the reference only when the popup was showing. A non-showing handler stays referenced
     * until the next attach replaces it.
     */
    @Override
    public void dismissMoreKeys() {
        if (isMoreKeysShowing()) {
            moreKeysKeyboard.dismiss();
            moreKeysKeyboard = null;
        }
    }

    @Override
    public void setVoiceListener(VoiceStateListener2 voiceController) {
        this.voiceController = voiceController;
    }

    @Override
    public void onKeyboardCancelled() {
        if (moreKeysKeyboard != null) {
            moreKeysKeyboard.cancelTouch();
        }
    }

    /**
     * The Runnable captures the key given now, so a later rebuild of voiceKey does not change
     * which key it hides. hideMoreKeys ignores a null key.
     */
    public void postDismissMoreKeys(final Key mainKey, long postDelayInMillis) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideMoreKeys(mainKey);
            }
        }, postDelayInMillis);
    }

    /**
     * Example: a click at 1000 ms passes and is stored; one at 1300 ms is rejected without
     * updating the stored time; one at 1600 ms passes because 600 ms have gone by since 1000.
     */
    public boolean isClickThrottled() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    @Override
    public void showVoiceView(boolean enabled) {
        // Does nothing while the panel is already shown. The height is the main keyboard's
        // measured height plus bottom padding, or the total keyboard height when that view is
        // missing or not yet laid out (height 0).
        if (!isShown()) {
            if (InputViewSwitcher.getInstance() == null) {
                return;
            }
            GLView keyboardView = InputViewSwitcher.getInstance().getMainKeyboardView();
            int height;
            if (keyboardView != null && keyboardView.getHeight() != 0) {
                height = keyboardView.getHeight() + KeyboardSizeManager.getBottomPadding(App.requireInstance());
            } else {
                height = KeyboardSizeManager.getTotalKeyboardHeight(App.requireInstance());
            }
            int width = KeyboardSizeManager.getLastKeyboardWidth(App.requireInstance());
            GLRelativeLayout.LayoutParams layoutParams = new GLRelativeLayout.LayoutParams(width, height);
            setLayoutParams(layoutParams);
            // false fades in and rotates the close button; true shows the panel and the close
            // button at once, with no animation.
            if (!enabled) {
                showWithAnimation();
            } else {
                InputViewSwitcher.getInstance().showGLPreview(this, Gravity.NO_GRAVITY, KeyboardViewUtils.getBottomOffset());
                showCloseButton();
            }
        }
    }

    /**
     * Turns windowOffset into an offset relative to the placer, adds the preview top margin, then
     * attaches the new preview to the placer if it has no parent yet, lays it out and makes it
     * visible.
     */
    public void showMoreKeysAt(Key parent, ThemeConfig theme, KeyDrawParams style, int keyboardWidth, int[] windowOffset, GLViewGroup keyPreviewPlacer) {
        keyPreviewPlacer.getLocationInWindow(locationInWindow);
        locationInWindow[0] = windowOffset[0] - locationInWindow[0];
        locationInWindow[1] = windowOffset[1] - locationInWindow[1] + keyPreviewMarginTop;
        popupView = createPopupView(parent, keyPreviewPlacer);
        if (popupView.getParent() == null) {
            keyPreviewPlacer.addView(popupView, LatinUtils.newLayoutParams(keyPreviewPlacer, 0, 0));
        }
        layoutMoreKeysPopup(parent, popupView, theme, style, keyboardWidth, locationInWindow);
        showPopupView(popupView);
    }

    /**
     * The popup keyboard is built once from the active hidden layout and the main key, and stays
     * cached until language selection clears it. The light style is used only for the "white"
     * theme with adaptive layout. The inner keyboard view is returned, not the panel holding it.
     */
    private KeyboardTouchHandler buildMoreKeysView(Key mainKey, Context context) {
        KeyboardState keyboard = getKeyboardState();
        if (moreKeysKeyboardModel == null) {
            MoreKeysKeyboard.MoreKeysKeyboardBuilder builder = new MoreKeysKeyboard.MoreKeysKeyboardBuilder(context, mainKey, keyboard, null);
            boolean isFullscreenMode = TextUtils.equals(ThemeManager.getInstance().getThemeId2(), "white") && KeyboardSizeManager.isLayoutAdaptive();
            builder.setLightTheme(isFullscreenMode);
            moreKeysKeyboardModel = builder.build();
        }
        MoreKeysKeyboardView moreKeysKeyboardView = (MoreKeysKeyboardView) moreKeysView.findViewById(R.id.more_keys_keyboard_view);
        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        if (theme != null) {
            moreKeysKeyboardView.setBackgroundDrawable(theme.getDrawable("keyboard", "more_pannel_background"));
        }
        moreKeysKeyboardView.setKeyboard(moreKeysKeyboardModel);
        moreKeysView.measure(GLViewGroup.LayoutParams.WRAP_CONTENT, GLViewGroup.LayoutParams.WRAP_CONTENT);
        return moreKeysKeyboardView;
    }

    /**
     * Chooses the hidden layout that matches the active language, as decided by isHindiActive.
     */
    private KeyboardState getKeyboardState() {
        return isHindiActive() ? hindiKeyboard : englishKeyboard;
    }

    /**
     * Sorts both languages into Hindi or English and returns true when they match. Example:
     * initial "Hindi" and current "English" give false, so englishKeyboard (built as en_US) is
     * used. Initial "English" and current "Tamil" both sort as English, giving true and
     * hindiKeyboard, which was built as en_US.
     */
    private boolean isHindiActive() {
        String activeLanguage = "Hindi".equals(currentLanguage) ? "Hindi" : "English";
        String initialLang = "Hindi".equals(initialLanguage) ? "Hindi" : "English";
        return initialLang.equals(activeLanguage);
    }

    public void animateMiddleWidth(final boolean collapsing) {
        int targetState = collapsing ? 1 : 2;
        if (targetState == lastToggleState) {
            return;
        }
        // While an animation runs, the request becomes message 256 with the target state in arg1,
        // sent 200 ms later. Any earlier pending one is removed first, so only the latest request
        // survives.
        if (handler != null && animating) {
            Message msg = handler.obtainMessage(256);
            msg.arg1 = targetState;
            handler.removeMessages(256);
            handler.sendMessageDelayed(msg, 200);
            return;
        }
        lastToggleState = targetState;
        // true animates the width from collapsedWidth up to expandedWidth, and false animates from
        // expandedWidth down to collapsedWidth, both over 200 ms. With a width of 1080 these are
        // 360 and 900.
        ValueAnimator va = ValueAnimator.ofInt(collapsing ? collapsedWidth : expandedWidth,
                collapsing ? expandedWidth : collapsedWidth);
        va.setDuration(200);
        currentWidth = 0;
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (currentWidth != value) {
                    currentWidth = value;
                    middleLayoutParams.width = value;
                    middleContainer.setLayoutParams(middleLayoutParams);
                }
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // All bottom buttons are visible during the animation whatever the direction. The
                // end listener then sets the final visibilities.
                animating = true;
                setBottomButtonsVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The visibilities are set again at the end, in case the slide's end listener ran
                // earlier. A true run ends with the bottom buttons INVISIBLE, keeping their space,
                // and a false run ends with them visible.
                voiceImage.setVisibility(collapsing ? View.GONE : View.VISIBLE);
                finishedText.setVisibility(collapsing ? View.VISIBLE : View.GONE);
                if (collapsing) {
                    setBottomButtonsVisibility(View.INVISIBLE);
                } else {
                    setBottomButtonsVisibility(View.VISIBLE);
                }
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // The view coming in slides from -slideDistance to 0 in 100 ms. It is started only by
        // moveVoice's end listener, after the outgoing view has finished.
        ObjectAnimator moveFinished;
        if (collapsing) {
            moveFinished = ObjectAnimator.ofFloat(finishedText, "translationY", -slideDistance, 0.0f);
        } else {
            moveFinished = ObjectAnimator.ofFloat(voiceImage, "translationY", -slideDistance, 0.0f);
        }
        moveFinished.setDuration(100);
        final ObjectAnimator finalMoveFinished = moveFinished;
        // The view going out slides from 0 down to slideDistance in 100 ms, running together with
        // the 200 ms width animator. On end it swaps the two visibilities and starts the incoming
        // slide, so both slides fit within the width animation.
        final ObjectAnimator moveVoice;
        if (collapsing) {
            moveVoice = ObjectAnimator.ofFloat(voiceImage, "translationY", 0.0f, slideDistance);
        } else {
            moveVoice = ObjectAnimator.ofFloat(finishedText, "translationY", 0.0f, slideDistance);
        }
        moveVoice.setDuration(100);
        moveVoice.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finishedText.setVisibility(collapsing ? View.VISIBLE : View.GONE);
                voiceImage.setVisibility(collapsing ? View.GONE : View.VISIBLE);
                finalMoveFinished.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        AnimatorSet fromPart = new AnimatorSet();
        fromPart.play(va).with(moveVoice);
        fromPart.start();
    }

    /**
     * Centres the preview on the key: left = centerX - (width - previewWidth) / 2 + x offset.
     * Example: centerX 540, width 200, previewWidth 100 give 490. A result below 0 is clamped to 0
     * and marked 1; one past keyboardWidth - width is clamped and marked 2; that marker selects
     * the preview background.
     */
    private void layoutMoreKeysPopup(Key key, KeyPreviewView container, ThemeConfig theme, KeyDrawParams style, int keyboardWidth, int[] windowOffset) {
        container.bindKey(key, theme, style);
        GLViewGroup.LayoutParams lp = container.getLayoutParams();
        int width = lp.width;
        int height = lp.height;
        int previewWidth = key.getPreviewWidth();
        int centerX = key.getCenterX();
        int left = centerX - (width - previewWidth) / 2;
        int leftDelta = 0;
        left += windowOffset[0];
        if (left < 0) {
            left = 0;
            leftDelta = 1;
        } else if (left > keyboardWidth - width) {
            left = keyboardWidth - width;
            leftDelta = 2;
        }
        container.setBackgroundState(key.getMoreKeys() != null, leftDelta);
        // The top is the total keyboard height minus the preview height and the voice bottom bar
        // height. After that, keys within one key width of either edge move the preview inward by
        // keyPreviewOffsetX, and the pivot is put at bottom centre.
        int keyboardTop = KeyboardSizeManager.getTotalKeyboardHeight(App.requireInstance()) - height;
        int bottomViewH = (int) getResources().getDimension(R.dimen.voice_bottom_view_height);
        int x = key.getX();
        int w = key.getWidth();
        keyboardTop -= bottomViewH;
        if (x < w) {
            left += keyPreviewOffsetX;
        } else {
            int ekWidth = DisplayUtils.realWidth;
            if (ekWidth - x - w < w) {
                left -= keyPreviewOffsetX;
            }
        }
        LatinUtils.placeViewAt(container, left, keyboardTop, width, height);
        container.setPivotX((float) width / 2);
        container.setPivotY((float) height);
    }

    /**
     * Always makes a new preview view from the placer's context, so showMoreKeysAt attaches a new
     * one on every call.
     */
    public KeyPreviewView createPopupView(Key key, GLViewGroup placer) {
        Context context = placer.getContext();
        return new KeyPreviewView(context, null);
    }

    private void showPopupView(KeyPreviewView view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Requires a key and a preview from an earlier showMoreKeysAt. It hides the preview and
     * removes every child of the placer, so the next showMoreKeysAt re-adds the new preview.
     */
    public void hideMoreKeys(Key originalKey) {
        if (originalKey == null) {
            return;
        }
        if (popupView == null) {
            return;
        }
        popupView.setVisibility(View.GONE);
        if (keyPreviewView != null) {
            keyPreviewView.removeAllViews();
        }
    }

    /**
     * Builds the key only when the active hidden layout has the key with code -3. Label, codes and
     * more keys come from the key with code 2404 for Hindi or 46 otherwise, while the position
     * comes from the -3 key. If either key is missing it returns null and tries again on the next
     * call.
     */
    private Key getOrCreateVoiceKey() {
        if (voiceKey == null) {
            Key base = getKeyByCode(-3);
            if (base != null) {
                Key enterKey = getKeyByCode(isHindi() ? 2404 : 46);
                if (enterKey != null) {
                    voiceKey = new Key(enterKey.getLabel(), enterKey.getCode(), enterKey.getOutputText(), enterKey.getX(), enterKey.getY(), enterKey.getWidth(), enterKey.getHeight());
                    voiceKey.setMoreKeys(enterKey.getMoreKeys());
                    voiceKey.setX(base.getX());
                    voiceKey.setY(base.getY());
                    putOpenParenFirst(voiceKey);
                }
            }
        }
        return voiceKey;
    }

    /**
     * Reads from the keyboard currently in use, not from the hidden layouts, so applyTheme draws
     * the enter icon for the editor being typed into.
     */
    private Key getEnterKey() {
        KeyboardState activeKeyboard = InputViewSwitcher.getInstance().getCurrentKeyboard();
        return activeKeyboard != null ? activeKeyboard.getKey(Key.CODE_ENTER) : null;
    }

    private Key getKeyByCode(int keyCode) {
        KeyboardState state = getKeyboardState();
        return state != null ? state.getKey(keyCode) : null;
    }

    /**
     * Builds an off-screen layout for the given subtype with an empty EditorInfo and the last
     * keyboard size, and returns its first keyboard. It uses the same full-screen rule as
     * buildMoreKeysView.
     */
    private KeyboardState createKeyboard(String language) {
        KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(context, new EditorInfo());
        int width = KeyboardSizeManager.getLastKeyboardWidth(context);
        int height = KeyboardSizeManager.getSizedInputHeight(context);
        boolean isFullscreenMode = TextUtils.equals(ThemeManager.getInstance().getThemeId2(), "white") && KeyboardSizeManager.isLayoutAdaptive();
        builder.setFullscreen(isFullscreenMode);
        builder.setScreenSize(width, height);
        builder.setSubtypeInternal(SubtypeManager.getSubtype(language), false);
        return builder.build().getKeyboard(0, false);
    }

    /**
     * Maps the point into the popup's coordinates before forwarding the move. Nothing happens
     * while the popup is not showing.
     */
    private void dispatchMoreKeyTouch(int targetX, int targetY, long eventTime) {
        if (isMoreKeysShowing()) {
            int mx = moreKeysKeyboard.mapX(targetX);
            int my = moreKeysKeyboard.mapY(targetY);
            moreKeysKeyboard.onPointerMove(mx, my, pointerId, eventTime);
        }
    }

    /**
     * Sends code 2404 for Hindi or 46 otherwise as a code input followed by a release, with no
     * popup involved.
     */
    private void sendPeriodKey() {
        int key = isHindi() ? 2404 : 46;
        inputConnection.onCodeInput(key, -1, -1, false);
        inputConnection.onReleaseKey(key, false);
    }

    /**
     * Dismisses whichever popup exists. The flag affects only the legacy one, which is the only
     * popup with an animated dismiss.
     */
    private void dismissLanguagePopups(boolean withAnimation) {
        if (languagePopup != null) {
            languagePopup.dismiss();
        }
        if (legacyLanguagePopup != null) {
            legacyLanguagePopup.dismiss(withAnimation);
        }
    }

    /**
     * Starts a new session: the ducker starts, the panel widens to the finished label, listening
     * is stopped, the controller is told playback is off, and the screen is kept on.
     */
    private void onVoiceIconClick() {
        if (Logger.enabled) {
            Logger.debugTag("VoiceSDKInputView", "VoiceSDKInputView ----> onVoiceIconClick..");
        }
        if (voiceListener != null) {
            voiceListener.start();
        }
        switchToIdleMode();
        releaseControllers();
        voiceController.onPlayingChanged(false);
        finishedText.setKeepScreenOn(true);
    }

    /**
     * Despite the name, the delayed message opens the more-keys popup after hideDelay. Before
     * that, an active session is moved to the idle state and listening is stopped.
     */
    private void restartAutoHide() {
        if (VoiceManager.getInstance().isActive()) {
            hide();
        }
        releaseControllers();
        mainHandler.sendMessageDelayed(mainHandler.obtainMessage(MainHandler.MSG_MORE_KEY_ANIMATOR_DELAY), hideDelay);
    }

    /**
     * Switches back to the keyboard view first, then stops composing, finishes any composing text
     * and pushes the cursor state. The IME and its keyboard state must be non-null because both
     * are dereferenced without checks.
     */
    private void commitAndReset() {
        InputViewSwitcher.getInstance().switchViewType(InputViewSwitcher.VIEW_KEYBOARD);
        voiceController.onLoadingChanged(false);
        InputController controller = ime.getKeyboardState();
        RichInputConnection ic = controller.getWordComposer();
        controller.stopComposing();
        if (ic != null) {
            ic.finishComposingText();
        }
        InputViewSwitcher.getInstance().updateCursorState(controller.getCapitalization(ime.getController().getInputStateSnapshot()), controller.getCursorOffset());
    }

    /**
     * Listening state: only the speech wave is shown and animated, the ducker starts, and the
     * release hint is reset to normal-mode text.
     */
    @Override
    public void pause() {
        if (voiceListener != null) {
            voiceListener.start();
        }
        switchToIdleMode();
        initImage.setVisibility(View.GONE);
        speechImage.setVisibility(View.VISIBLE);
        progressImage.setVisibility(View.GONE);
        stopSpeechAnimation();
        stopInitAnimation();
        stopProgressAnimation();
        startSpeechAnimation();
        languageHint.setText(currentLanguage);
        finishedText.setKeepScreenOn(true);
        tapHint.setText(R.string.please_speak);
        whisperImage.setVisibility(View.GONE);
        updateWhisperHint(false);
        repeatImage.setVisibility(View.GONE);
    }

    /**
     * Set through setVoiceListener. finishVoiceInput, the click handlers, onVoiceIconClick and
     * commitAndReset use it without a null check, so it must be set before the panel takes input.
     */
    private VoiceStateListener2 voiceController;
    private GLTextView finishedText;

    /**
     * Holds the view weakly and drops a message whose view has been collected, so pending delayed
     * work never keeps a detached panel alive.
     */
    private static final class MainHandler extends Handler {

        WeakReference<VoiceSdkInputView> mViewRef;

        MainHandler(VoiceSdkInputView keyView) {
            mViewRef = new WeakReference<>(keyView);
        }

        @Override
        public void handleMessage(Message msg) {
            VoiceSdkInputView keyView = mViewRef.get();
            if (keyView == null) {
                return;
            }
            if (msg.what == MSG_MORE_KEY_ANIMATOR_DELAY) {
                // Removes any duplicate open request still queued, hides the previous preview,
                // then opens the popup, so one long press yields one popup.
                removeAutoHideMessage();
                keyView.hideMoreKeys(keyView.getOrCreateVoiceKey());
                keyView.showMoreKeysPopup();
            }
        }

        private void removeAutoHideMessage() {
            removeMessages(MSG_MORE_KEY_ANIMATOR_DELAY);
        }

        private static final int MSG_MORE_KEY_ANIMATOR_DELAY = 1;
    }

    /**
     * Callback passed to both popup types. The field implementation below applies the chosen
     * language to the panel and VoiceManager.
     */
    public interface LanguageSelectListener {
        void onLanguageSelected(VoiceConfigItem item, int position);
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Replays a deferred width toggle. arg1 == 1 maps back to animateMiddleWidth(true); any other
     * value maps to false.
     */
    private static class ToggleHandler extends WeakReferenceHandler<VoiceSdkInputView> {
        public ToggleHandler(VoiceSdkInputView ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VoiceSdkInputView view = getOwner();

            if (view == null) {
                return;
            }

            if (msg.what == 256) {
                boolean isInput = msg.arg1 == 1;
                view.animateMiddleWidth(isInput);
            }
        }
    }

    /**
     * Applies a chosen language in order: store the model, drop the cached key and popup keyboard
     * so the next long press rebuilds them, refresh the period icon, texts and arrow, apply the
     * config, clear the session, finish input, stop listening, close the popups and record the
     * index. If VoiceManager still reports activity, it falls back to the idle state.
     */
    private LanguageSelectListener languageSelectListener = new LanguageSelectListener() {
        @Override
        public void onLanguageSelected(VoiceConfigItem item, int position) {
            if (item == null) {
                return;
            }
            StatisticManager2.sendEvent(200604, item.model);
            VoiceManager.getInstance().setModel(item.model);
            currentLanguage = item.model;
            suppressTapHint = false;
            voiceKey = null;
            moreKeysKeyboardModel = null;
            refreshPeriodIcon();
            languageHint.setText(currentLanguage);
            arrowImage.setImageDrawable(arrowDownDrawable);
            arrowUp = false;
            tapHint.setText(buildHintText(ime, currentLanguage));
            VoiceManager.getInstance().applyConfigItem(item);
            VoiceManager.getInstance().clearSession();
            finishVoiceInput(true);
            releaseControllers();
            dismissLanguagePopups(true);
            selectedLanguageIndex = position;
            if (VoiceManager.getInstance().isActive()) {
                hide();
            }
        }
    };
    /**
     * Besides resetting the arrow, it records the dismiss time used by the 150 ms reopen check in
     * onClick.
     */
    private DismissListener dismissListener = new DismissListener() {
        @Override
        public void onDismiss() {
            arrowImage.setImageDrawable(arrowDownDrawable);
            arrowUp = false;
            lastLanguageDismissTime = System.currentTimeMillis();
        }
    };
    /**
     * Created in applyTheme and null until a theme has been applied. The click and dismiss
     * handlers set them directly on the arrow.
     */
    private TintedDrawableLite arrowUpDrawable;
    private TintedDrawableLite arrowDownDrawable;

    /**
     * Adds the sized input height to every y so touches on the bottom bar line up with the hidden
     * keyboard's coordinates. Moves are forwarded only for the pointer whose id was just recorded.
     * A down builds the preview and schedules the popup; a pointer-down reschedules; a cancel
     * unschedules, dismisses and hides the preview after 50 ms.
     */
    private class PeriodTouchListener implements GLView.OnTouchListener {
        @Override
        public boolean onTouch(GLView v, MotionEvent event) {
            int action = event.getActionMasked();
            long eventTime = event.getEventTime();
            int index = event.getActionIndex();
            pointerId = event.getPointerId(index);
            if (action == MotionEvent.ACTION_MOVE) {
                final int pointerCount = event.getPointerCount();
                for (int i = 0; i < pointerCount; i++) {
                    if (event.getPointerId(i) == pointerId) {
                        int x = (int) event.getX(i);
                        int y = KeyboardSizeManager.getSizedInputHeight(App.requireInstance()) + (int) event.getY(i);
                        dispatchMoreKeyTouch(x, y, eventTime);
                    }
                }
                return true;
            }

            int x = (int) event.getX(index);
            int y = KeyboardSizeManager.getSizedInputHeight(App.requireInstance()) + (int) event.getY(index);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    updateMoreKeysBackground();
                    restartAutoHide();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    restartAutoHide();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mainHandler.removeAutoHideMessage();
                    dismissMoreKeys();
                    postDismissMoreKeys(getOrCreateVoiceKey(), 50);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // With the popup open, the release goes to the popup so it can act on the key
                    // under the finger, and the preview and popup are then closed. Otherwise it
                    // counts as a tap: the preview is hidden after 50 ms, the scheduled popup is
                    // cancelled and one period is sent.
                    if (isMoreKeysShowing()) {
                        StatisticManager2.onEvent(100585);
                        x = moreKeysKeyboard.mapX(x);
                        y = moreKeysKeyboard.mapY(y);
                        moreKeysKeyboard.onPointerUp(x, y, pointerId, eventTime);
                        hideMoreKeys(getOrCreateVoiceKey());
                        dismissMoreKeys();
                    } else {
                        postDismissMoreKeys(getOrCreateVoiceKey(), 50);
                        StatisticManager2.onEvent(100584);
                        mainHandler.removeAutoHideMessage();
                        sendPeriodKey();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }
}
