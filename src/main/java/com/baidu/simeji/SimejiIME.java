/*
 * Runs the input method service and its keyboard window through the framework lifecycle, from
 * onCreate through onStartInput, onStartInputView, onWindowShown, onWindowHidden,
 * onFinishInputView and onFinishInput to onDestroy. Each callback forwards to the InputMediator
 * controller and to singleton managers, and records timing and statistics events on the way. The
 * nested ImeHandler queues deferred work as messages keyed by their what code, such as cursor and
 * shift updates, suggestion and dictionary results, emoji translation candidates and replayed
 * finish/start calls. Search modes install a private EditorInfo and InputConnection, which the
 * overridden getters return in place of the framework's. onComputeInsets and updateFullscreenMode
 * size the touchable area and the GL surface from the keyboard height. InputSession keeps the
 * timestamps of one show/hide cycle so onWindowHidden can report a keyboard that closed almost at
 * once.
 */
package com.baidu.simeji;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.inputmethodservice.ExtractEditText;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import util.AreaRefresher;
import util.DateFormatUtils;
import util.InputContextChecker;
import util.JankMonitor;
import util.Logger;
import util.PackageQueryCache;
import util.ToastUtils;
import util.ToastHelper;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.EditorState;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.ListenerRegistry;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.utils.IndexUtils;
import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.android.inputmethod.latin.utils.InputStatsUtils;
import com.android.inputmethod.latin.utils.WeakReferenceHandler;
import com.android.inputmethod.latin.utils.WindowLayoutUtils;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.common.redpoint.RedPointManager;
import com.baidu.simeji.common.statistic.KeyboardTracker;
import com.baidu.simeji.common.statistic.StatisticHelper;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.debug.input.TimeManager;
import com.baidu.simeji.dictionary.engine.Candidate;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.egg.EggsDataManager;
import com.baidu.simeji.egg.EggsRequestManager;
import com.baidu.simeji.inputview.CandidateViewManager;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.candidate.mushroom.MushroomPlayingFlag;
import com.baidu.simeji.popupwindow.update.IosEmojiUpdater;
import com.baidu.simeji.skins.data.SkinManager;
import com.baidu.simeji.theme.GLThemeManager;
import com.baidu.simeji.voice.VoiceConfigFetcher;
import com.baidu.simeji.voice.VoiceManager;
import com.facemoji.lite.indian.R;

import app.ui.color.SybeZaPopup;
import app3.InputViewManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import app.util2.DeviceUtils;
import app.util2.DisplayUtils;
import app.util2.DrawableCache;
import app.util2.DrawableCacheManager;
import app.util2.WorkerThreadPool;

import app.input.InputMediator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.AppVersionPreference;
import prefs.MainProcessPrefs;
import prefs.UserPreference;

import app.keyboard.action.CandidateActionListener;
import app.keyboard.action.KeyboardLayoutSet;
import app.keyboard.action.KeyboardState;

import app.monitor.ImeLifecycleTracker;
import app.subs.SubRegistry;
import app.subs.SuggestionHandlerSub;
import app.translate.TranslatePopup;
import app.dialog.DialogManager;
import app.input2.InputController;
import app.locale.Subtype;
import app.locale.SubtypeManager;
import app.sampling.SessionLogHelper;
import app.fontsize.FontSizeDialog;
import app.predict.PredictCallback;
import app.keyboard.util.AppInfoUtils;
import app.torrara.GpAppendWordTool;
import app.debug.MonkeyHooks;
import app.timing.TimeTracker;
import app.state.StateHolder;
import smoothness.SmoothnessMonitor;
import app.gl.view.GLRenderView;
import app2.GLViewManager;
import app.dictionary2.BannerController;
import app.dictionary2.DictionaryRequest;
import app.emoji.filter.EmojiScene;
import app.emoji.cloud.EmojiCloudTranslator;
import emoji.EmojiConvenient;
import emoji.EmojiSpans;
import candidate.CandidateFactory;
import candidate.CandidateItem;
import candidate.TranslateManager;
import event.dispatch.ImeLifecycleManager;
import event.dispatch.LifecycleDispatcher;
import zenritix.ImeCallbackAdapter;
import input.font.FontManager;
import inputselection.VoiceWordLogManager;
import popup.SearchSuggestPopup;
import component.AppComponent;
import gpu.GLHelper;
import action.ActionDispatcher;
import app.editor.InputAttributes;
import keyboardstate.KeyboardStateProvider;
import app.network.NetworkUtils;
import session.SessionCache;

public class SimejiIME extends InputMethodService {
    /**
     * Preference key for the daily show counter that recordWindowShowTime keeps as
     * "count#yyyyMMdd".
     */
    private static final String KEY_WINDOW_SHOW_TIME = "key_window_show_time";
    private static final String TAG = "SimejiIME";
    /**
     * Static, so shared by every service instance. startInputViewInternal sets it when the focused
     * field is this app's own action-bar edit box, and onWindowHidden then broadcasts a hide-share
     * action.
     */
    public static boolean isFacemojiEdit = false;
    public static int sActiveCount = 0;
    /** Whether the input view is kept when the keyboard hides (the custom-skin entry clears it before leaving for the editor). */
    public static boolean sKeepInputView = false;
    public final InputMediator controller;
    /**
     * Built by the field initializer, which runs before the constructor body, so the constructor
     * can already hand it to SubRegistry as the suggestion handler.
     */
    public final ImeHandler handler = new ImeHandler(this);
    public final DialogManager stateHelper;
    /**
     * Set to true by onWindowHidden and back to false at the end of startInputViewInternal.
     */
    public boolean needsInputReset = true;
    /**
     * True while the window is hidden, finishing, being reconfigured or destroyed. The GL
     * surface-destroyed callback reads it and retries only while the view is visible.
     */
    public boolean isViewHidden = true;
    /**
     * True from onStartInputView until onFinishInputView.
     */
    public boolean inputViewShown = false;
    /**
     * Set in onWindowShown. onWindowHidden reports the milliseconds elapsed since then.
     */
    private long windowShownTime = 0;
    /**
     * Ordinal of the active SearchMode, or -1 while typing goes to the host editor.
     */
    private int searchModeIndex = -1;
    /**
     * When currentEditorInfo is non-null it overrides the framework's editor info. The other four
     * are built lazily by the ensure methods and reused for every later entry into their mode.
     */
    private EditorInfo currentEditorInfo, emojiSearchInfo, sybeZaInfo, translateInfo, webSearchInfo;
    /**
     * Lazy handle on the TranslateManager singleton. onFinishInputView clears it, so at the next
     * onStartInputView it is non-null only if emoji candidates arrived in between through
     * getEmojiManager.
     */
    private TranslateManager emojiManager;
    /**
     * Created in onCreate, then cleared and set to null in onDestroy. While it is null,
     * addListener and removeListener return false.
     */
    private ArrayList<SelectionListener> listeners;
    /**
     * Search-mode connection. While it is non-null, getCurrentInputConnection returns it instead
     * of the framework's connection.
     */
    private InputConnection inputConnection;
    private InputSession sessionInfo = new InputSession();
    /**
     * Built in startInputViewInternal as "package|label|imeOptions|action bits" and attached to
     * several statistics events and to the IME report.
     */
    private String inputInfo;
    /**
     * Extra bottom margin that updateFullscreenMode adds under the GL surface, in fullscreen mode
     * only.
     */
    private int fullscreenBottomOffset = 0;
    /**
     * True on API 21 and later. It is passed to every createKeyboardView call.
     */
    private final boolean useSystemInsets;
    /**
     * Set in onConfigurationChanged while voice input is active. The next onStartInputView
     * finishes the composing text once and then clears the flag.
     */
    private boolean composingPending;
    /**
     * Tracks the GL surface between its created and destroyed callbacks. If it is false when the
     * window shows, onWindowShown re-dispatches visibility to the input view.
     */
    private boolean surfaceAttached = false;
    /**
     * The last view given to setInputView. Surface retries dispatch window visibility to it.
     */
    private View inputView = null;
    /**
     * Number of visibility re-dispatches made after surface loss, capped at 10. It is reset when a
     * surface is created and on each startInputViewInternal.
     */
    private int surfaceRetryCount = 0;
    private AppComponent eventBus = AppComponent.getInstance();
    private InputViewManager engine = InputViewManager.getInstance();
    /**
     * Lets only the first onGLReady callback store the GPU level and renderer.
     */
    private boolean glReady;
    /**
     * Separates the cold first show from later hot shows in the timers. onWindowShown clears it.
     */
    private boolean firstWindowShow = true;
    /**
     * The first startInputViewInternal of this instance records the first pick, and later ones
     * clear red points instead.
     */
    private boolean firstStartInput = true;

    public SimejiIME() {
        super();
        // The event_ime_create timer started here is stopped at the end of onCreate, so it spans
        // construction and creation.
        TimeTracker.start("event_ime_create", null);
        TimeManager.getInstance().startImeCreate();
        // Registration happens before the controller exists, so the callback adapter must not
        // reach the controller during registration.
        this.eventBus.registerCallback(this, new ImeCallbackAdapter(this));
        this.controller = new InputMediator(this);
        this.stateHelper = new DialogManager(this);
        this.useSystemInsets = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        SubRegistry.getInstance().setSuggestionHandlerSub(this.handler);
    }

    /**
     * Does the real work behind onFinishInput. It is called directly by
     * ImeHandler.finishInputDeferred or replayed later by dispatchPending while a what-1 message
     * is queued.
     */
    private void finishInputInternal() {
        Logger.debugTag(TAG, "onFinishInputInternal");
        super.onFinishInput();
        this.controller.onWindowShown();
    }

    private void finishInputViewInternal(boolean finishingInput) {
        // While the keyboard state still has pending work, the framework's finish-view step is
        // skipped, but the controller and dialog cleanup below still run.
        if (!getKeyboardState().hasPending()) {
            super.onFinishInputView(finishingInput);
        }

        this.controller.onRestartInput(finishingInput);
        this.stateHelper.dismiss();

        KeyboardTracker.reportSavedKeyEvents();
        // Closes the statistics batch that startInputViewInternal opened with enableBatchMode.
        StatisticManager2.disableBatchMode();

        VoiceWordLogManager.getInstance().finishEditing(false);
    }

    private void startInputInternal(EditorInfo info, boolean restarting) {
        // The framework is updated first, so getCurrentInputEditorInfo returns the new editor
        // before the context checker and controller read it.
        super.onStartInput(info, restarting);

        InputContextChecker.updateState(this, info);
        FontManager.getInstance().flushTypedStats();
        this.controller.onInputStarted(info, restarting);
    }

    /**
     * Holds the body of onStartInputView. Statistics and red points are handled before the
     * framework call, and after it the controller, fullscreen layout and per-session flags are
     * updated.
     */
    private void startInputViewInternal(EditorInfo info, boolean restarting) {
        Logger.debugTag(TAG, "onStartInputViewInternal");
        IosEmojiUpdater.getInstance().checkUpdate();
        StatisticManager2.enableBatchMode();
        StatisticHelper.uploadUU(30);

        String packageName = info.packageName;
        // The label comes from the controller's input state, not from the editor info, and the
        // last part keeps only the action and no-enter bits. Example: imeOptions 0x10000006 gives
        // "…|268435462|6", because the mask (0xff plus 0x40000000) keeps just the 6.
        inputInfo = info.packageName + "|"
                + this.controller.getInputState().label.toString()
                + "|" + info.imeOptions
                + "|" + (info.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION));
        // The package name is compared literally with this app's own package, and the field id
        // with its action-bar edit box.
        isFacemojiEdit = (packageName.equals("com.facemoji.lite.indian") && info.fieldId == R.id.action_bar_edit);

        this.controller.keyboardManager.checkExtraEmojiOption(info);
        StatisticManager2.sendEvent(200057, inputInfo);
        VoiceManager.getInstance().prepareInput();

        // Every red point is cleared first. After that, the first start of this instance records
        // the first keyboard pick, and later starts clear the emoji, mushroom and theme red points
        // in the background.
        RedPointManager.getInstance().clearAll();
        if (firstStartInput) {
            firstStartInput = false;
            recordFirstPick(packageName);
        } else {
            clearRedPoints();
        }

        super.onStartInputView(info, restarting);

        // A restart of the same editor skips the area refresh, the dialog manager's start hook and
        // the one-time red-point offer below.
        if (!restarting) {
            AreaRefresher.requestAreaIfNeeded();
            stateHelper.onStartInput();

            long enterSimejiTimestamp = AppVersionPreference.getLong(SimejiIME.this, "key_first_time_enter_simeji_timestamp", 0);
            // The red-point offer needs an English subtype with no mixed family, no earlier
            // showing, the emoji translate setting left off, and more than 30 minutes (1,800,000
            // ms) since the first-use timestamp. When that timestamp was never stored it reads as
            // 0, so the time test passes.
            if (TextUtils.equals(SubtypeManager.getCurrentSubtype().getLocale().getLanguage(), "en")
                    && TextUtils.isEmpty(SubtypeManager.getCurrentMixedFamily())
                    && !MainProcessPrefs.getBoolean(SimejiIME.this, "key_emoji_translate_redpoint_dialog_state", false)
                    && !UserPreference.getBoolean(SimejiIME.this, "key_emoji_translate_user_enable", false)
                    && System.currentTimeMillis() - enterSimejiTimestamp > 30 * 60 * 1000) {
                // Builds a one-entry array {"key":"candidate_mushroom","value":"1"} for
                // RedPointManager. A JSONException only logs, and the empty array is still passed
                // on.
                JSONArray jsonArray = new JSONArray();
                try {
                    JSONObject mushroom_candidate = new JSONObject();
                    mushroom_candidate.put("key", "candidate_mushroom");
                    mushroom_candidate.put("value", "1");
                    jsonArray.put(mushroom_candidate);
                } catch (JSONException e) {
                    Logger.logStackTrace(e);
                }
                RedPointManager.getInstance().updateFromJson(App.requireInstance(), jsonArray);
                // Marking the dialog state true makes the check above fail from now on, so the red
                // point is offered at most once.
                MainProcessPrefs.putBoolean(SimejiIME.this, "key_emoji_translate_redpoint_dialog_state", true);
                MainProcessPrefs.putInt(SimejiIME.this, "key_emoji_translate_new_dialog_state", 1);
            }
        }
        // The controller is told whether the window has been shown yet, before onWindowShown
        // clears firstWindowShow.
        this.controller.onStartInputView(info, restarting, firstWindowShow);
        updateFullscreenMode();

        GpAppendWordTool.updateAppendEnabled(info, this.controller.getInputState());
        EditorInfo currentInputEditorInfo = getCurrentInputEditorInfo();
        if (currentInputEditorInfo != null) {
            SessionLogHelper.getInstance().setSessionTag(currentInputEditorInfo.packageName);
        }
        // These run only after everything above has succeeded, so an exception earlier leaves the
        // view still marked hidden.
        needsInputReset = false;
        isViewHidden = false;
        surfaceRetryCount = 0;
        VoiceManager.getInstance().setInputStarted(true);
    }

    /**
     * Does nothing below API 35 (VANILLA_ICE_CREAM) or when the service has no dialog or window
     * yet. Otherwise it asks the decor view to dispatch window insets again after the input view
     * has been replaced.
     */
    private void requestInsetsApply() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }
        Dialog dialog = getWindow();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        decor.requestApplyInsets();
    }

    /**
     * Guarded by a preference that defaults to true and is set to false here, so it runs once per
     * data lifetime. One timestamp is written under four keys, and the first of them is the one
     * the 30-minute check in startInputViewInternal reads.
     */
    private void recordFirstPick(String packageName) {
        if (UserPreference.getBoolean(this, "key_first_pick_keyboard", true)) {
            StatisticManager2.sendEvent(200056, packageName);
            UserPreference.putBoolean(this, "key_first_pick_keyboard", false);
            long currentTimeMillis = System.currentTimeMillis();
            AppVersionPreference.putLong(this, "key_first_time_enter_simeji_timestamp", currentTimeMillis);
            AppVersionPreference.putLong(this, "key_first_time_enter_simeji_timestamp_over_220_used_for_session_log", currentTimeMillis);
            AppVersionPreference.putBoolean(this, "key_first_time_check_dic_for_new_user", true);
            UserPreference.putLong(this, "key_first_time_enter_simeji_multi", currentTimeMillis);
        }
    }

    /**
     * The language switch always happens. The keyboard view, when present, gets the words together
     * with a flag that is true when there is no input state, or when the config is enabled and not
     * blocked and the editor is editing.
     */
    private void updateKeyboardState(MainKeyboardView view, SuggestedWords words, InputAttributes inputState) {
        this.controller.switchInputLanguage(words);
        if (view != null) {
            view.setSuggestedWords(words, inputState == null
                    || (inputState.config.enabled && inputState.isEditing() && !inputState.config.blocked));
        }
    }

    private void clearRedPoints() {
        // The preference writes run on the worker pool, off the calling thread.
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RedPointManager.getInstance().clearRedPoint(SimejiIME.this, "key_emoji");
                MainProcessPrefs.putBoolean(SimejiIME.this, "red_point_key_emoji_showed", true);
                RedPointManager.getInstance().clearRedPoint(SimejiIME.this, "candidate_mushroom");
                RedPointManager.getInstance().clearRedPoint(SimejiIME.this, "candidate_theme");
            }
        });
    }

    public InputMediator getController() {
        return this.controller;
    }

    public CandidateActionListener getInputSettings() {
        return this.controller.getCandidateActionListener();
    }

    public DialogManager getStateHelper() {
        return this.stateHelper;
    }

    public EditorInfo getCurrentEditorInfo() {
        return this.currentEditorInfo;
    }

    public int getSearchModeIndex() {
        return this.searchModeIndex;
    }

    public TranslateManager getEmojiManager() {
        if (emojiManager == null) {
            emojiManager = TranslateManager.getInstance();
        }
        return emojiManager;
    }

    /**
     * Returns the decor view's current height, or 0 when the dialog has no window or decor view.
     */
    public int getViewHeight() {
        Window window = getWindow().getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                return decorView.getHeight();
            }
        }
        return 0;
    }

    /**
     * Reads the system window bottom inset from the root insets on API 23 and later. Below API 23,
     * or when no insets are attached yet, it returns 0.
     */
    public int getBottomInset() {
        Window window = getWindow().getWindow();
        if (window == null) {
            return 0;
        }
        int bottomInset = 0;
        View decorView = window.getDecorView();
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null) {
                bottomInset = rootWindowInsets.getSystemWindowInsetBottom();
            }
        }
        return bottomInset;
    }

    /**
     * Returns the editor state held by the keyboard state, or null when the controller has no
     * keyboard state.
     */
    public EditorState getInputLogic() {
        if (this.controller != null) {
            InputController keyboardState = this.getKeyboardState();
            if (keyboardState != null) {
                return keyboardState.getSettings();
            }
        }
        return null;
    }

    public boolean isTextInputType() {
        // Keyboard mode 1 from the layout builder counts as text input. In a search mode the
        // override editor info decides it.
        if (getCurrentInputEditorInfo() != null && KeyboardLayoutSet.Builder.getKeyboardMode(getCurrentInputEditorInfo()) == 1) {
            return true;
        }
        return false;
    }

    // True for text input when the text before the cursor is empty or "//".
    public boolean isCodeCommentContext() {
        if (!isTextInputType()) {
            return false;
        }
        // At most two characters before the cursor are read. So text ending in "//" qualifies, a
        // single "/" does not, and an empty or unreadable prefix does.
        CharSequence textBefore = this.getKeyboardState().getWordComposer().getTextBeforeCursor(2, 0);
        return TextUtils.isEmpty(textBefore) || textBefore.toString().equals("//");
    }

    /**
     * Listeners are notified in insertion order. A listener must not add or remove listeners from
     * inside its callback, because the ArrayList iterator would then fail.
     */
    public void dispatchSelectionUpdate(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        if (this.listeners != null && !this.listeners.isEmpty()) {
            for (SelectionListener selectionListener : this.listeners) {
                selectionListener.onSelectionChanged(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
            }
        }
    }

    public boolean removeListener(SelectionListener selectionListener) {
        if (this.listeners != null) {
            // Removes only the first occurrence of the listener and returns false if it was absent
            // or the list does not exist.
            return this.listeners.remove(selectionListener);
        }
        return false;
    }

    public void setSearchMode(int i) {
        this.searchModeIndex = i;
    }

    public void applyPreferences(Subtype subtypeInfo) {
        this.controller.setCurrentSubtype(subtypeInfo);
    }

    /**
     * Redirects the keyboard to an internal editor, or back to the host editor when the connection
     * is null, and then always stores the connection and sends the resulting mode index to the
     * composer.
     */
    public void enterSearchMode(InputConnection inputConnection, SearchMode searchMode) {
        // Dropping currentEditorInfo makes getCurrentInputEditorInfo fall back to the framework
        // value, so the context checker and the search-editor flag see the host editor again.
        if (inputConnection == null) {
            this.currentEditorInfo = null;
            this.searchModeIndex = -1;
            InputContextChecker.updateState(this, getCurrentInputEditorInfo());
            this.controller.keyboardManager.checkExtraEmojiOption(getCurrentInputEditorInfo());
        } else {
            // Only Translate restarts the input view, through onFinishInput and onStartInputView
            // with its own editor info, and then queues a cursor/shift update. The other modes
            // just swap the editor info.
            switch (searchMode) {
                case SybeZa:
                    this.ensureSybeZaInfo();
                    this.currentEditorInfo = this.sybeZaInfo;
                    this.searchModeIndex = SearchMode.SybeZa.ordinal();
                    break;
                case Translate:
                    this.ensureTranslateInfo();
                    this.currentEditorInfo = this.translateInfo;
                    onFinishInput();
                    onStartInputView(currentEditorInfo, false);
                    this.handler.scheduleCandidateUpdate();
                    this.searchModeIndex = SearchMode.Translate.ordinal();
                    break;
                case WebSearch:
                    this.ensureWebSearchInfo();
                    this.currentEditorInfo = this.webSearchInfo;
                    this.searchModeIndex = SearchMode.WebSearch.ordinal();
                    break;
                case EmojiSearch:
                    this.ensureEmojiSearchInfo();
                    this.currentEditorInfo = this.emojiSearchInfo;
                    this.searchModeIndex = SearchMode.EmojiSearch.ordinal();
                    break;
                default:
                    // An unrecognised mode keeps the previous override editor info but reports
                    // index -1.
                    this.searchModeIndex = -1;
                    break;
            }
        }
        // Stored after the switch so that, in Translate mode, the restart above still reads the
        // previous connection.
        this.inputConnection = inputConnection;
        this.controller.inputStateHolder.attachIme(this);
        this.controller.composer.sendKey(inputConnection, searchModeIndex);
    }

    public void resetInputState() {
        // Re-syncs the engine, keyboard layout and suggestions, and turns suggestions back on in
        // the monkey hooks.
        this.controller.updateEngine();
        this.controller.keyboardManager.refreshKeyboardLayout();
        this.controller.refreshSuggestions();
        MonkeyHooks.setSugEnabled(true);
    }

    @Override
    public InputConnection getCurrentInputConnection() {
        // A search-mode connection, while set, takes precedence over the one the framework bound.
        if (this.inputConnection != null) {
            return this.inputConnection;
        }
        return super.getCurrentInputConnection();
    }

    @Override
    public EditorInfo getCurrentInputEditorInfo() {
        if (this.currentEditorInfo != null) {
            return this.currentEditorInfo;
        }
        return super.getCurrentInputEditorInfo();
    }

    /**
     * Each ensure method builds its EditorInfo once, on first entry into its mode, and sets the
     * package name to this service's own package. Emoji search asks for a search action with
     * auto-correct text.
     */
    private void ensureEmojiSearchInfo() {
        if (emojiSearchInfo == null) {
            this.emojiSearchInfo = new EditorInfo();
            this.emojiSearchInfo.imeOptions = EditorInfo.IME_ACTION_SEARCH;
            this.emojiSearchInfo.actionId = EditorInfo.IME_ACTION_SEARCH;
            this.emojiSearchInfo.label = "emoji_search";
            this.emojiSearchInfo.inputType = InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_CLASS_TEXT;
            this.emojiSearchInfo.packageName = getPackageName();
        }
    }

    /**
     * Unlike the other modes, this editor adds the no-suggestions flag and has no label.
     */
    private void ensureSybeZaInfo() {
        if (this.sybeZaInfo == null) {
            this.sybeZaInfo = new EditorInfo();
            this.sybeZaInfo.imeOptions = EditorInfo.IME_ACTION_SEARCH;
            this.sybeZaInfo.actionId = EditorInfo.IME_ACTION_SEARCH;
            this.sybeZaInfo.inputType = InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_FILTER
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            this.sybeZaInfo.packageName = getPackageName();
        }
    }

    /**
     * The translate editor uses no action but an actionId of 1, and asks for sentence capitals and
     * auto-correct.
     */
    private void ensureTranslateInfo() {
        if (this.translateInfo == null) {
            this.translateInfo = new EditorInfo();
            this.translateInfo.imeOptions = EditorInfo.IME_ACTION_NONE;
            this.translateInfo.actionId = 1;
            this.translateInfo.label = "translate";
            this.translateInfo.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            this.translateInfo.packageName = getPackageName();
        }
    }

    /**
     * Web search uses the search action with actionId 3 and the filter text variation.
     */
    private void ensureWebSearchInfo() {
        if (this.webSearchInfo == null) {
            this.webSearchInfo = new EditorInfo();
            this.webSearchInfo.imeOptions = EditorInfo.IME_ACTION_SEARCH;
            this.webSearchInfo.actionId = 3;
            this.webSearchInfo.label = "minovik-strong-search";
            this.webSearchInfo.inputType = InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_FILTER;
            this.webSearchInfo.packageName = getPackageName();
        }
    }

    public boolean addListener(SelectionListener selectionListener) {
        // Duplicates are kept, so a listener added twice is notified twice. The method returns
        // false before onCreate and after onDestroy.
        if (this.listeners != null) {
            return this.listeners.add(selectionListener);
        }
        return false;
    }

    public void setFullscreenOffset(int bottomOffset, int unused) {
        // Outside fullscreen the offset is neither stored nor applied.
        if (this.isFullscreenMode()) {
            this.fullscreenBottomOffset = bottomOffset;
            updateFullscreenMode();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onComputeInsets(Insets outInsets) {
        // Reports how much of the window the keyboard covers and which part takes touches,
        // subtracting every visible panel above the keys from the view height.
        super.onComputeInsets(outInsets);
        View inputView = this.controller.keyboardManager.getInputView();
        if (inputView == null) {
            return;
        }
        InputAttributes inputState = this.controller.getInputState();
        int height = inputView.getHeight();
        // On API 35 and later the normal keyboard child is measured instead of the whole input
        // view, when that child exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View kbdNormal = inputView.findViewById(R.id.kbd_normal);
            if (kbdNormal != null) {
                height = kbdNormal.getHeight();
            }
        }
        // When input is suppressed, the insets are set from the view and keyboard heights alone
        // and none of the panel arithmetic runs.
        if (inputState.suppressed) {
            outInsets.contentTopInsets = height - KeyboardSizeManager.getTotalKeyboardHeight(SimejiIME.this);
            outInsets.visibleTopInsets = outInsets.contentTopInsets;
            return;
        }
        TranslatePopup translatePopup = InputViewSwitcher.getInstance().getEmojiPopup();
        SybeZaPopup candidateInfo = InputViewSwitcher.getInstance().getCandidateInfo();
        View minovikContainer = InputViewSwitcher.getInstance().getMinovikContainer();
        View emojiSearchContainer = InputViewSwitcher.getInstance().getEmojiSearchContainer();
        View menuContainer = InputViewSwitcher.getInstance().getMenuContainer();
        GLView glBannerRootView = BannerController.getInstance().getBannerView();
        // Each panel counts only while it is VISIBLE, except the translate popup, which counts by
        // its visible height. Example: a view of 1200 px, a keyboard of 700 px, a visible menu of
        // 100 px and nothing else gives 1200 - 700 - 100 = 400.
        int visibleTopY = height - KeyboardSizeManager.getTotalKeyboardHeight(SimejiIME.this)
                - (translatePopup != null ? translatePopup.getVisibleHeight() : 0)
                - (minovikContainer != null && minovikContainer.getVisibility() == View.VISIBLE
                ? minovikContainer.getHeight() : 0)
                - (emojiSearchContainer != null && emojiSearchContainer.getVisibility() == View.VISIBLE
                ? emojiSearchContainer.getHeight() : 0)
                - (menuContainer != null && menuContainer.getVisibility() == View.VISIBLE
                ? menuContainer.getHeight() : 0)
                - (glBannerRootView != null && glBannerRootView.getVisibility() == View.VISIBLE
                ? BannerController.getInstance().getBannerHeight() : 0);
        // Only touchableRegion below receives touches. The rest of the window passes touches
        // through to the app.
        outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_REGION;
        // Starts from the visible top, moves up by the translate area, and moves down by the
        // translate popup and by the candidate popup while it shows. Continuing the example with a
        // translate height of 0 and an 80 px candidate popup, 400 - 0 + 0 + 80 = 480.
        int touchableRegionTop = visibleTopY - InputViewSwitcher.getInstance().getTranslateHeight()
                + (translatePopup != null ? translatePopup.getVisibleHeight() : 0)
                + (candidateInfo != null && candidateInfo.isShowing() ? candidateInfo.getPopupHeight() : 0);
        // The region spans the full view width and runs to 100 px below the view's height.
        outInsets.touchableRegion.set(0, touchableRegionTop,
                inputView.getWidth(), height + 100);
        outInsets.contentTopInsets = visibleTopY;
        outInsets.visibleTopInsets = visibleTopY;
        // Panel layout params are refreshed here unless the translate view is showing.
        if (!InputViewSwitcher.getInstance().isTranslateShowing()) {
            InputViewSwitcher.getInstance().updateLayoutParams(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Marking the view hidden first stops the GL surface callback from retrying while the
        // popups are torn down. The search, candidate, translate and font-size popups are all
        // dismissed before the controller and the framework see the new configuration.
        isViewHidden = true;
        if (AppInfoUtils.isPopupShowing()) {
            InputViewSwitcher.getInstance().getCandidateController().getSearchController().dismiss();
        }
        SybeZaPopup candidateInfo = InputViewSwitcher.getInstance().getCandidateInfo();
        if (candidateInfo != null && candidateInfo.isShowing()) {
            candidateInfo.dismiss();
        }
        TranslatePopup mEmojiTranslatePopup = InputViewSwitcher.getInstance().getEmojiPopup();
        if (mEmojiTranslatePopup != null && mEmojiTranslatePopup.isShowing()) {
            mEmojiTranslatePopup.dismiss();
        }
        FontSizeDialog.dismissPopup();
        this.controller.onConfigurationChanged(newConfig);
        EventDispatcher.getInstance().dispatchEvent(ImeEventListener.ImeEvent.SCREEN_SWITCH);
        super.onConfigurationChanged(newConfig);
        // This is read after the framework has handled the change. Active voice input has its
        // composing text finished now, and composingPending makes onStartInputView finish it again
        // on the next start.
        this.composingPending = VoiceManager.getInstance().isVoiceActive();
        if (this.composingPending && this.getRichInputConnection() != null) {
            this.getRichInputConnection().finishComposingText();
        }
        VoiceManager.getInstance().onOrientationChanged();
        VoiceWordLogManager.getInstance().finishEditing(false);
        this.stateHelper.dismissDialog();
        InputViewSwitcher.getInstance().dismissEmojiSearch(true);
        // The panel controller, when present, is told about the change last, after the emoji
        // search has been dismissed.
        PredictCallback mPredictCallback = InputViewSwitcher.getInstance().getPanelController();
        if (mPredictCallback != null) {
            mPredictCallback.onConfigChanged();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        // Binds the engine and creates the shared GL view before the listeners are attached. Then
        // it loads the handler delays, sets up the controller and creates the listener list, so
        // everything that later callbacks depend on exists before the first onStartInput.
        super.onCreate();
        TimeManager.getInstance().startTimingIfEnabled("ime_oncreate", false);
        ImeLifecycleTracker.beginEvent("ime_lifecycle_cool_start");
        ImeLifecycleTracker.beginEvent("ime_lifecycle_onCreate");
        this.engine.bindService(this);
        JankMonitor.start();
        TimeManager.getInstance().startTimingIfEnabled("engine_create", false);
        GLViewManager.obtain(getApplicationContext(), true);
        TimeManager.getInstance().finishTimingIfEnabled("engine_create", false);
        GLViewManager.getInstance().getSurfaceView().setGLReadyLister(new GLRenderView.GLReadyListener() {
            @Override
            public void onGLReady(GL10 gl10, int level, String renderer) {
                // Only the first callback stores anything. The GPU level and renderer string are
                // written only when they differ from the stored values.
                if (SimejiIME.this.glReady) {
                    return;
                }

                int validLevel = UserPreference.getInt(
                        App.requireInstance(), "key_gpu_power_level", GLHelper.GpuPowerLevel.GPU_POWER_UNKNOWN.getValue());

                if (validLevel != level) {
                    UserPreference.putInt(App.requireInstance(), "key_gpu_power_level", level);
                }

                String validRenderer = UserPreference.getString(App.requireInstance(), "key_gpu_model", "");
                if (!validRenderer.equals(renderer)) {
                    UserPreference.putString(App.requireInstance(), "key_gpu_model", renderer);
                }
                SimejiIME.this.glReady = true;
            }
        });
        GLViewManager.getInstance().getSurfaceView().setSurfaceCallback(new GLRenderView.SurfaceCallback() {
            @Override
            public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
                if (Logger.enabled) {
                    Logger.debugTag("openGLSurface", "onSurfaceCreated");
                }
                SimejiIME.this.surfaceAttached = true;
                SimejiIME.this.surfaceRetryCount = 0;
            }

            @Override
            public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
                if (Logger.enabled) {
                    Logger.debugTag("openGLSurface", "onSurfaceDestroyed");
                }

                // A surface lost while the keyboard is visible in portrait is nudged back by
                // re-dispatching VISIBLE to the input view, at most 10 times until a surface is
                // created again or input starts again. Any loss while visible sends one event, and
                // a portrait loss also sends a second one.
                SimejiIME.this.surfaceAttached = false;
                if (!SimejiIME.this.isViewHidden) {
                    if (!DisplayUtils.isLandscape(App.requireInstance())) {
                        if (SimejiIME.this.inputView != null && SimejiIME.this.surfaceRetryCount < 10) {
                            SimejiIME.this.surfaceRetryCount++;

                            Logger.debugTag("openGLSurface", "onSurfaceDestroyed mCurrentStack = " + SimejiIME.this.surfaceRetryCount);
                            SimejiIME.this.inputView.dispatchWindowVisibilityChanged(View.VISIBLE);
                        }
                        StatisticManager2.sendEvent(202038, "CALLBACK:Destroyed");
                    }
                    StatisticManager2.sendEvent(202037, SimejiIME.this.inputInfo);
                }
            }
        });
        // Until this runs, both handler delays are 0, so delayed messages would fire at once.
        handler.loadResourceDelays();
        ToastHelper.getInstance().attach(this, ToastUtils.createFullscreenToastCallback());
        controller.setup();

        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }

        VoiceManager.getInstance().setIme(this);

        // Registry initialisation waits until the main queue is idle. Returning false removes the
        // idle handler after that single run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                ListenerRegistry.getInstance().init(App.requireInstance());
                return false;
            }
        });

        ImeLifecycleManager.getInstance().dispatch(ImeLifecycleManager.LifecycleEvent.ON_IME_CREATE);

        getWindow().getWindow().setWindowAnimations(R.style.KbdAnimationDialog);

        ImeLifecycleTracker.endEvent("ime_lifecycle_onCreate");
        ImeLifecycleTracker.beginEvent("ime_lifecycle_onCreate_2_onStartInput");
        TimeTracker.stop("event_ime_create", null);
        TimeManager.getInstance().onImeCreate();
        TimeManager.getInstance().finishTimingIfEnabled("ime_oncreate", false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateExtractTextView() {
        // Paints every non-editor child of the extract area white, and leaves the ExtractEditText
        // itself unchanged. A view that is not a ViewGroup is returned as it is.
        View extractTextView = super.onCreateExtractTextView();
        if (extractTextView instanceof ViewGroup) {
            ViewGroup extractTextViewGroup = (ViewGroup) extractTextView;
            int childCount = extractTextViewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = extractTextViewGroup.getChildAt(i);
                if (!(view instanceof ExtractEditText)) {
                    view.setBackgroundColor(Color.WHITE);
                }
            }
        }
        return extractTextView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateInputView() {
        ImeLifecycleTracker.endEvent("ime_lifecycle_onStartInput_2_onCreateInputView");
        ImeLifecycleTracker.beginEvent("ime_lifecycle_onCreateInputView");
        // The keyboard view is built by the controller and is told whether system insets apply. An
        // insets pass is then requested for API 35 and later.
        View rootInputView = this.controller.createKeyboardView(this.useSystemInsets);
        this.requestInsetsApply();
        ImeLifecycleTracker.endEvent("ime_lifecycle_onCreateInputView");
        ImeLifecycleTracker.beginEvent("ime_lifecycle_onCreateInputView_2_onStartInputView");
        return rootInputView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // All queued handler messages are dropped first, so no deferred finish or suggestion
        // update runs against the released controller.
        isViewHidden = true;
        handler.removeCallbacksAndMessages(null);

        CandidateViewManager candidateController = InputViewSwitcher.getInstance().getCandidateController();
        if (candidateController != null) {
            SearchSuggestPopup searchPopup = candidateController.getSearchController();
            if (searchPopup != null) {
                if (searchPopup.isShowing()) {
                    searchPopup.dismiss();
                }
            }
        }
        this.controller.release();
        ToastHelper.getInstance().release();
        // Queued on the worker pool, so it runs after onDestroy has returned, and it still reads
        // inputInfo.
        reportImeInfo();
        VoiceManager.getInstance().releaseIme();

        ListenerRegistry.getInstance().release(App.requireInstance());
        ListenerRegistry.getInstance().sync();
        // Nulling the list makes later addListener and removeListener calls return false.
        if (this.listeners != null) {
            this.listeners.clear();
            this.listeners = null;
        }
        this.stateHelper.cancelAll();
        LifecycleDispatcher.getInstance().unregister();
        ImeLifecycleManager.getInstance().clearAll();

        GLViewManager.getInstance().detachView(InputViewSwitcher.getInstance().getKeyboardRegion());
        DrawableCacheManager.clearCaches();
        super.onDestroy();
        App.logDestroy(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onEvaluateFullscreenMode() {
        // A suppressed input state rules out fullscreen before the orientation is checked.
        if (this.controller.getInputState().suppressed) {
            return false;
        }
        Configuration configuration = this.getResources().getConfiguration();
        // Fullscreen is never used in portrait, while
        // suppressed, or when the editor sets IME_FLAG_NO_FULLSCREEN or IME_FLAG_NO_EXTRACT_UI.
        if (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        EditorInfo current = getCurrentInputEditorInfo();
        if (current != null && (current.imeOptions & EditorInfo.IME_FLAG_NO_FULLSCREEN) != 0) {
            return false;
        }
        // In landscape, fullscreen follows the landscape resource setting unless the editor
        // forbids an extract UI. A missing editor info counts as allowing both.
        return KeyboardStateProvider.isLandscapeFullscreen(this.getResources())
                && (current == null || (current.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) == 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onExtractedCursorMovement(int dx, int dy) {
        // Cursor movement in the extracted text is ignored while suggestions are requested, so the
        // framework never sees it.
        if (this.controller.getInputState().isSuggestionsRequested()) {
            return;
        }
        super.onExtractedCursorMovement(dx, dy);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onExtractedTextClicked() {
        // Clicks on the extracted text are ignored in the same state, in the same way.
        if (this.controller.getInputState().isSuggestionsRequested()) {
            return;
        }
        super.onExtractedTextClicked();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFinishInput() {
        // The framework's onFinishInput is not called here. The handler either runs
        // finishInputInternal, which calls it, at once, or defers it while a what-1 message is
        // queued.
        this.handler.finishInputDeferred();
        ImeLifecycleManager.getInstance().dispatch(ImeLifecycleManager.LifecycleEvent.ON_FINISH_INPUT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFinishInputView(boolean finishingInput) {
        Logger.debugTag(TAG, "onFinishInputView");

        // The composer is flushed before the view is torn down, so composed text is written to the
        // editor first.
        this.controller.composer.flush();
        // The finish time pairs with the start time from onStartInputView, which
        // InputSession.isKeyboardException compares.
        this.sessionInfo.inputFinishTime = System.currentTimeMillis();
        this.inputViewShown = false;
        this.isViewHidden = true;
        this.handler.finishInputViewDeferred(finishingInput);
        EventDispatcher.getInstance().dispatchEvent(ImeEventListener.ImeEvent.KEY_FINISH);
        SessionCache.clear();
        emojiManager = null;
        StateHolder.getInstance().setFlag(false);
        // The egg data is requested again when the last response was not valid and only refreshed
        // otherwise. Skins are saved when they are not yet loaded. Both run on the worker pool.
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!EggsRequestManager.sResponseValid) {
                    EggsRequestManager.requestEggsData(App.requireInstance(), true);
                } else {
                    EggsDataManager.getInstance().refreshIfNeeded();
                }
                if (!SkinManager.loaded) {
                    SkinManager.getInstance().save();
                }
            }
        });
        ImeLifecycleManager.getInstance().dispatch(ImeLifecycleManager.LifecycleEvent.ON_FINISH_INPUT_VIEW);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops cached drawables, whatever their use count, when the system reports low memory.
        DrawableCache.clearDrawables();
        if (Logger.enabled) {
            Logger.debugTag(TAG, "onLowMemory");
        }
    }

    @Override
    public boolean onShowInputRequested(int flags, boolean configChange) {
        // Starts the cold or hot open timer that onWindowShown stops. Only the hot path begins a
        // warm-start lifecycle event.
        if (this.firstWindowShow) {
            TimeTracker.start("event_open_keyboard_cold", null);
            TimeManager.getInstance().startInputViewColdCreate();
        } else {
            TimeManager.getInstance().startInputViewHotCreate();
            TimeTracker.start("event_open_keyboard_hot", null);
            ImeLifecycleTracker.beginEvent("ime_lifecycle_warm_start");
        }

        return super.onShowInputRequested(flags, configChange);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStartInput(EditorInfo info, boolean restarting) {
        ImeLifecycleTracker.endEvent("ime_lifecycle_onCreate_2_onStartInput");
        ImeLifecycleTracker.beginEvent("ime_lifecycle_onStartInput");
        // Unlike the finish calls, starting input is not routed through the handler and runs
        // immediately.
        startInputInternal(info, restarting);
        ImeLifecycleManager.getInstance().dispatch(ImeLifecycleManager.LifecycleEvent.ON_START_INPUT);
        ImeLifecycleTracker.endEvent("ime_lifecycle_onStartInput");
        ImeLifecycleTracker.beginEvent("ime_lifecycle_onStartInput_2_onCreateInputView");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        if (Logger.enabled) {
            Logger.debugTag("SimejiIME", "cpu架构: " + Build.CPU_ABI);
        }

        ImeLifecycleTracker.endEvent("ime_lifecycle_onCreateInputView_2_onStartInputView");
        ImeLifecycleTracker.beginEvent("ime_lifecycle_onStartInputView");
        GLThemeManager.getInstance().pauseEffects();
        // The session's start time, package, action label and input type are recorded before the
        // shared start path runs, for the quick-close check in onWindowHidden.
        this.sessionInfo.inputStartTime = System.currentTimeMillis();
        this.sessionInfo.packageName = info.packageName;
        this.sessionInfo.actionLabel = info.actionLabel;
        this.sessionInfo.inputType = info.inputType;
        this.inputViewShown = true;
        StateHolder.getInstance().setFlag(false);
        startInputViewInternal(info, restarting);
        EventDispatcher.getInstance().dispatchEvent(ImeEventListener.ImeEvent.KEY_START);
        if (InputContextChecker.isOwnApp()) {
            StatisticManager2.onEvent(100764);
        }

        // A non-null manager means emoji candidates arrived since the last finish, so the
        // translate row is reset and redrawn. Otherwise the suggestion view is hidden.
        if (this.emojiManager != null) {
            this.emojiManager.reset();
            InputViewSwitcher.getInstance().updateEmojiTranslate();
        } else {
            InputViewSwitcher.getInstance().hideSuggestionView();
        }

        // Consumes the flag that onConfigurationChanged set during voice input, finishing
        // composing text at most once per rotation.
        if (this.composingPending) {
            this.composingPending = false;
            if (this.getRichInputConnection() != null) {
                this.getRichInputConnection().finishComposingText();
            }
        }

        ImeLifecycleManager.getInstance().dispatch(ImeLifecycleManager.LifecycleEvent.ON_START_INPUT_VIEW);
        ImeLifecycleTracker.endEvent("ime_lifecycle_onStartInputView");
        ImeLifecycleTracker.beginEvent("ime_lifecycle_onStartInputView_2_onWindowShown");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Levels 60 (TRIM_MEMORY_MODERATE) and 80 (TRIM_MEMORY_COMPLETE) clear cached drawables.
        // Lower levels such as UI_HIDDEN (20) only reach the framework.
        if (level >= 60) {
            DrawableCache.clearDrawables();
            if (Logger.enabled) {
                Logger.debugTag(TAG, "onTrimMemory, level = " + level);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        // In a search editor the composer is not asked and the value stays true. Elsewhere the
        // composer decides whether the selection change counts as a committed key.
        boolean tryCommitKey = true;
        InputAttributes inputState = this.controller.getInputState();
        if (!InputViewSwitcher.getInstance().isInSearchEditor()) {
            tryCommitKey = this.controller.composer.tryCommitKey(
                    oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                    inputState.snapshot, this.isInputViewShown());
        }
        // The cursor/shift position is refreshed only when input is not suppressed, the composer
        // accepted the change and the view is shown.
        if (!inputState.suppressed && tryCommitKey && this.isInputViewShown()) {
            this.controller.keyboardManager.updateCursorPosition(this.getCursorX(), this.getCursorY());
        }
        // A cursor at offset 0 resets any pending translation.
        if (newSelStart == 0) {
            this.controller.suggestionHost.resetTranslation();
        }
        this.controller.flushEngine();
        // Registered listeners and the action dispatcher see every selection change, after the
        // controller has processed it.
        dispatchSelectionUpdate(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);

        ActionDispatcher.getInstance().onSelectionChanged(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewClicked(boolean focusedViewChanged) {
        // A tap in the host editor while emoji search is active leaves the search mode through the
        // null-connection branch and reloads the keyboard.
        super.onViewClicked(focusedViewChanged);
        if (InputViewSwitcher.getInstance().isEmojiSearchActive()) {
            this.enterSearchMode(null, null);
            this.controller.onKeyboardReload();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        // Flags the next start for a full reset and marks the view hidden for the GL surface
        // callback.
        this.needsInputReset = true;
        this.isViewHidden = true;
        DictionaryUtils.sendInstallBroadcasts();

        // The session is checked and then reset on every hide. A show and hide within 1000 ms,
        // together with a start and finish within 500 ms, sends an event with package, label, type
        // and duration.
        this.sessionInfo.windowHideTime = System.currentTimeMillis();
        if (this.sessionInfo.isKeyboardException()) {
            Logger.debugTag(TAG, "keyboard exception hided");
            StatisticManager2.sendEvent(200508,
                    this.sessionInfo.packageName + "|" + this.sessionInfo.actionLabel +
                            "|" + this.sessionInfo.inputType + "|" + this.sessionInfo.getDuration());
        }
        this.sessionInfo.reset();
        InputViewSwitcher keyboardManager = this.controller.keyboardManager;
        if (keyboardManager != null) {
            // The view type is switched back to the plain keyboard so the next show starts on
            // keys, not on a panel.
            keyboardManager.switchViewType(InputViewSwitcher.VIEW_KEYBOARD);
        }
        this.controller.onFinishInputView();

        if (SimejiIME.isFacemojiEdit) {
            final Intent intent = new Intent();
            intent.setPackage(App.requireInstance().getPackageName());
            intent.setAction("simeji.action.hide.share");
            sendBroadcast(intent);
        }
        // Reports the shown duration in milliseconds only when it is positive.
        int diff = (int) (System.currentTimeMillis() - this.windowShownTime);
        if (diff > 0) {
            StatisticManager2.onEventValue(210001, diff);
        }
        if (SmoothnessMonitor.enabled) {
            SmoothnessMonitor.getInstance().stop();
        }
        ImeLifecycleManager.getInstance().dispatch(ImeLifecycleManager.LifecycleEvent.ON_WINDOW_HIDDEN);
        StatisticManager2.refreshLogSettings(true);
        this.controller.suggestionHost.cancelPending();
        FontSizeDialog.dismissPopup();
        KeyboardSizeManager.reloadNewKeyboardSwitch();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onWindowShown() {
        // Cleared before the framework call, so a surface callback fired during showing treats the
        // view as visible.
        this.isViewHidden = false;
        super.onWindowShown();
        MushroomPlayingFlag.resetPlaying();
        ImeLifecycleTracker.endEvent("ime_lifecycle_onStartInputView_2_onWindowShown");
        ImeLifecycleTracker.beginEvent("ime_lifecycle_onWindowShown");
        if (Logger.enabled) {
            Logger.debugTag("NetworkUtils", "拉起键盘，开始刷新网络状态信息");
        }
        NetworkUtils.refreshNetworkState(App.requireInstance());
        this.sessionInfo.windowShowTime = System.currentTimeMillis();
        this.windowShownTime = System.currentTimeMillis();
        StatisticManager2.sendEvent(210011, this.inputInfo);
        ActionDispatcher.getInstance().onWindowShown();
        if (SmoothnessMonitor.enabled) {
            SmoothnessMonitor.getInstance().start();
        }

        this.controller.stopPrediction();
        // Stops whichever timer onShowInputRequested started. Clearing firstWindowShow makes every
        // later show a hot start.
        if (this.firstWindowShow) {
            TimeTracker.stop("event_open_keyboard_cold", null);
            TimeManager.getInstance().endColdStart();
            this.firstWindowShow = false;
        } else {
            TimeManager.getInstance().endInputViewHotCreate();
            TimeTracker.stop("event_open_keyboard_hot", null);
        }

        VoiceConfigFetcher.fetchEngineConfig();

        ImeLifecycleManager.getInstance().dispatch(ImeLifecycleManager.LifecycleEvent.ON_WINDOW_SHOWN);
        ImeLifecycleTracker.endEvent("ime_lifecycle_onWindowShown");

        ExternalStrageUtil.scheduleMediaStateUpdate();
        // The daily show counter is updated once the main queue is idle. Returning false removes
        // the idle handler after that run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (TimeTracker.enabled) {
                    Log.d("CommitId", PackageQueryCache.getMetaDataString(App.requireInstance(), "REVISION_NUMBER"));
                }
                recordWindowShowTime();
                return false;
            }
        });
        // Without an attached GL surface, VISIBLE is dispatched to the input view again so the
        // surface can be recreated. Any exception from that dispatch is only logged.
        if (!surfaceAttached) {
            try {
                if (this.inputView != null) {
                    StatisticManager2.sendEvent(202038, "windowShow");
                    if (Logger.enabled) {
                        Logger.debugTag("openGLSurface", "mInputView.dispatchWindowVisibilityChanged(View.VISIBLE)");
                    }
                    this.inputView.dispatchWindowVisibilityChanged(View.VISIBLE);
                }
            } catch (Exception e) {
                Logger.logStackTrace(e);
            }
        }
    }

    public void hideImeWindow() {
        // Asks the framework to hide the IME with no flags, then hides the window directly as
        // well.
        requestHideSelf(0);
        hideWindow();
    }

    /**
     * Tears the view down, installs a freshly built one, re-syncs the engine, and starts it again
     * as a restart, so the one-time start work is skipped. Fullscreen layout and insets are then
     * redone for the new view.
     */
    public void recreateInputView() {
        onFinishInputView(false);
        setInputView(controller.createKeyboardView(this.useSystemInsets));
        controller.updateEngine();
        onStartInputView(getCurrentInputEditorInfo(), true);
        updateFullscreenMode();
        requestInsetsApply();
    }

    /**
     * Empty, so no framework candidates view is ever installed through this service.
     */
    @Override
    public void setCandidatesView(View view) {
    }

    @Override
    public void setInputView(View view) {
        // Remembered for the GL surface visibility re-dispatch in onWindowShown and in the
        // surface-destroyed callback.
        super.setInputView(view);
        this.inputView = view;
    }

    // Stores "count#yyyyMMdd": how often the window was shown today.
    private void recordWindowShowTime() {
        // Only the exact form "N#date" is parsed. A stored value from today increments N, and any
        // other date, a missing value or a wrong number of parts restarts the count at 1. A
        // non-numeric N counts as 0 first, so "x#today" becomes "1#today".
        App app = App.requireInstance();
        String value = AppVersionPreference.getString(app, KEY_WINDOW_SHOW_TIME, null);
        String nowDate = DateFormatUtils.format(Calendar.getInstance().getTimeInMillis(), "yyyyMMdd");
        String date = null;
        int count = 0;
        if (TextUtils.isEmpty(value)) {
            date = nowDate;
        } else {
            String[] values = value.split("#");
            if (values != null && values.length == 2) {
                date = values[1];
                try {
                    count = Integer.parseInt(values[0]);
                } catch (Exception e) {
                    Logger.debug("count is NaN");
                }
            }
        }
        if (nowDate.equals(date)) {
            count++;
        } else {
            count = 1;
        }
        String writeValue = String.format("%s#%s", count, nowDate);
        AppVersionPreference.putString(App.requireInstance(), KEY_WINDOW_SHOW_TIME, writeValue);
        if (Logger.enabled) {
            Logger.debug(writeValue);
        }
    }

    /**
     * Runs on the worker pool. When another IME has become current, and its id is non-empty and
     * not the excluded search app's id, it saves the session and sends a JSON object with keys
     * ime, ctx, ts, fs, tm and fm, then flushes statistics at once.
     */
    private void reportImeInfo() {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) SimejiIME.this.getSystemService("input_method");
                if (!InputMethodUtils.isCurrentIme(App.requireInstance(), inputMethodManager)) {
                    String currentIme = InputMethodUtils.getCurrentImeId(App.requireInstance(), inputMethodManager);
                    if (!TextUtils.isEmpty(currentIme) && !"com.google.android.googlequicksearchbox".equals(currentIme)) {
                        try {
                            SessionLogHelper.getInstance().saveSession();
                            JSONObject info = new JSONObject();
                            info.put("ime", currentIme);
                            info.put("ctx", SimejiIME.this.inputInfo);
                            info.put("ts", ExternalStrageUtil.getTotalStorageSize());
                            info.put("fs", ExternalStrageUtil.getExternalAvailableSize());
                            info.put("tm", DeviceUtils.getTotalRam(App.requireInstance()));
                            info.put("fm", DeviceUtils.getAvailableMemory(App.requireInstance()));
                            StatisticManager2.sendEvent(200525, info.toString());
                            StatisticManager2.reportStatisticNow(App.requireInstance());
                        } catch (Exception e) {
                            Logger.logStackTrace(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the keyboard state's word composer as the input connection wrapper, or null when
     * there is no keyboard state.
     */
    public RichInputConnection getRichInputConnection() {
        if (this.controller != null) {
            InputController keyboardState = this.getKeyboardState();
            if (keyboardState != null) {
                return keyboardState.getWordComposer();
            }
        }
        return null;
    }

    /** The sticker prediction over the keyboard (see InputViewSwitcher.getPanelController). */
    public PredictCallback getPanelController() {
        return this.controller.keyboardManager.getPanelController();
    }

    /** A panel over the keyboard closed: suggestions are redrawn. */
    public void onPanelDismissed() {
        this.handler.resetAndRefresh();
    }

    /** Suggestions are on when the editor's attributes show the candidate bar. */
    public boolean isPredictionOn() {
        return this.controller.getInputState().showCandidateBar;
    }

    /**
     * The keyboard height was adjusted: the size caches are refreshed and the keyboard is laid out
     * again at the new size.
     */
    public void onKeyboardSizeChanged() {
        KeyboardSizeManager.markNeedsRefresh();
        this.controller.keyboardManager.refreshKeyboardLayout();
    }

    /**
     * Room above the keys, e.g. for the height adjuster's handle strip: the size manager's extra
     * height, which the keyboard's frame and views take at their next layout; 0, 0 removes it.
     */
    public void setInputViewPadding(int top, int bottom) {
        KeyboardSizeManager.setExtraHeight(top + bottom);
    }

    public int[] mapKeyIndices(int[] keyPoints) {
        // Maps key points through the current keyboard. Without one, it returns IndexUtils.filled
        // sized to the input array with -1.
        KeyboardState current = this.controller.keyboardManager.getCurrentKeyboard();
        if (current == null) {
            return IndexUtils.filled(keyPoints.length, -1, -1);
        }
        return current.mapIndices(keyPoints);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Any throwable from unregistering, such as the IllegalArgumentException for a receiver
        // that was not registered, is logged instead of thrown.
        try {
            super.unregisterReceiver(receiver);
        } catch (Throwable throwable) {
            Logger.logStackTrace(throwable);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateFullscreenMode() {
        // After the framework decides fullscreen, the first child of inputArea's LinearLayout
        // parent is resized. Any exception is logged and the rest of the restyling is skipped.
        super.updateFullscreenMode();
        Window window = getWindow().getWindow();
        try {
            WindowLayoutUtils.setSystemBarColor(window, Color.WHITE);
            InputView view = this.controller.keyboardManager.getInputView();
            if (view != null) {
                View android_inputArea = window.findViewById(android.R.id.inputArea);
                ViewParent parent = android_inputArea.getParent();
                if (parent instanceof LinearLayout) {
                    View surface = ((LinearLayout) parent).getChildAt(0);
                    ViewGroup.LayoutParams lp = surface.getLayoutParams();
                    if (this.isFullscreenMode()) {
                        // In fullscreen the first child fills its parent above a bottom margin of
                        // the keyboard height plus the offset, with the GL surface drawn on top.
                        // Example: a 700 px keyboard with a 50 px offset gives a 750 px margin.
                        // inputArea is moved up by a full screen height.
                        int keyboardHeight = KeyboardSizeManager.getTotalKeyboardHeight(this);
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

                        if (lp instanceof LinearLayout.LayoutParams) {
                            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
                            llp.weight = 0f;
                            llp.setMargins(0, 0, 0, keyboardHeight + this.fullscreenBottomOffset);
                            surface.setLayoutParams(llp);
                            GLViewManager.getInstance().getSurfaceView().setZOrderOnTop(true);
                        }

                        if (android_inputArea.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                            ((LinearLayout.LayoutParams) android_inputArea.getLayoutParams()).setMargins(0, -DisplayUtils.getScreenHeight(), 0, 0);
                        }
                    } else {
                        // Outside fullscreen the child wraps its content with no margins, the GL
                        // surface goes back under the window, and inputArea's margin is cleared.
                        if (lp instanceof LinearLayout.LayoutParams) {
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            ((LinearLayout.LayoutParams) lp).setMargins(0, 0, 0, 0);
                            surface.setLayoutParams(lp);
                            GLViewManager.getInstance().getSurfaceView().setZOrderOnTop(false);
                        }
                        if (android_inputArea.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                            ((LinearLayout.LayoutParams) android_inputArea.getLayoutParams()).setMargins(0, 0, 0, 0);
                        }
                    }
                }

                // inputArea is painted white and bottom-aligned, and so is the keyboard view.
                WindowLayoutUtils.setBackgroundColor(android_inputArea, Color.WHITE);
                WindowLayoutUtils.setGravity(android_inputArea, Gravity.BOTTOM);
                WindowLayoutUtils.setBackgroundColor(view, Color.WHITE);
            }
        } catch (Exception exp) {
            Logger.logStackTrace(exp);
        }
    }

    public AppComponent getEventBus() {
        return this.eventBus;
    }

    public InputViewManager getEngine() {
        return this.engine;
    }

    public int getCursorX() {
        return this.controller.composer.getCapitalization(this.controller.getInputStateSnapshot());
    }

    public int getCursorY() {
        return this.controller.composer.getCursorOffset();
    }

    public InputController getKeyboardState() {
        return this.controller.getComposer();
    }

    /** Whether the composer still holds suggestions that no pick or rejection has consumed. */
    public boolean hasPendingSuggestion() {
        return !this.controller.getComposer().getSuggestions().isEmpty();
    }

    /**
     * The ordinal is stored in searchModeIndex and sent to the composer, so reordering these
     * constants changes the values the composer receives.
     */
    public enum SearchMode {
        SybeZa,
        Translate,
        WebSearch,
        EmojiSearch,
    }

    /**
     * Receives the framework's selection arguments unchanged, after the IME has handled them in
     * onUpdateSelection.
     */
    public interface SelectionListener {
        void onSelectionChanged(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd);
    }

    /**
     * Holds its owner weakly, and every entry point returns early once the owner is gone. Work is
     * keyed by message code. A queued what-1 message marks a deferred finish, and the three
     * pending flags record which calls must be replayed once it is gone.
     */
    public static final class ImeHandler extends WeakReferenceHandler<SimejiIME> implements SuggestionHandlerSub {
        /**
         * Both delays are read from integer resources by loadResourceDelays and are 0 until then.
         */
        private int suggestionDelay;
        private int shiftDelay;
        private boolean startInputPending;
        private boolean inputFinishPending;
        private DictionaryRequest pendingCandidate;
        private boolean inputViewFinishPending;
        private EditorInfo pendingEditorInfo;
        private boolean flushSkipped;
        private String pendingText;

        public ImeHandler(final SimejiIME context) {
            super(context);
        }

        /**
         * Clears all three replay flags together, so a dropped deferred finish leaves nothing
         * behind to replay.
         */
        private void resetFlags() {
            this.inputViewFinishPending = false;
            this.inputFinishPending = false;
            this.startInputPending = false;
        }

        /**
         * Replays pending calls in the order finish view, finish input, start input. The view
         * finish receives the input-finish flag as its finishingInput argument.
         */
        private void dispatchPending(final SimejiIME context, final EditorInfo info, final boolean restarting) {
            if (this.inputViewFinishPending) {
                context.finishInputViewInternal(this.inputFinishPending);
            }
            if (this.inputFinishPending) {
                context.finishInputInternal();
            }
            if (this.startInputPending) {
                context.startInputInternal(info, restarting);
            }
            this.resetFlags();
        }

        /**
         * While a what-1 message is queued, only the flag is set. Otherwise pending calls are
         * replayed with no editor info and the finish runs now. Portrait mode is cleared in both
         * cases.
         */
        public void finishInputDeferred() {
            if (this.hasMessages(1)) {
                this.inputFinishPending = true;
            } else {
                final SimejiIME context = this.getOwner();
                if (context != null) {
                    this.dispatchPending(context, null, false);
                    context.finishInputInternal();
                }
            }
            InputViewSwitcher.getInstance().setPortrait(false);
        }

        /**
         * Deferred in the same way as finishInputDeferred. A direct finish also drops
         * pendingEditorInfo. Red-point limit counts reset and the search suggestion popup closes
         * either way.
         */
        public void finishInputViewDeferred(final boolean finishingInput) {
            if (this.hasMessages(1)) {
                this.inputViewFinishPending = true;
            } else {
                final SimejiIME context = this.getOwner();
                if (context != null) {
                    context.finishInputViewInternal(finishingInput);
                    this.pendingEditorInfo = null;
                }
            }
            RedPointManager.resetLimitCounts();
            CandidateViewManager candidateController = InputViewSwitcher.getInstance().getCandidateController();
            if (candidateController != null) {
                SearchSuggestPopup searchPopup = candidateController.getSearchController();
                if (searchPopup != null) {
                    if (searchPopup.isShowing()) {
                        searchPopup.dismiss();
                    }
                }
            }
        }

        /**
         * Queues what 5, which starts the dictionary-load timeout and reapplies the locale.
         */
        public void scheduleFinishCheck() {
            final Message message = this.obtainMessage(5);
            this.sendMessage(message);
        }

        public void addEmoji(final CandidateItem candidateItem) {
            // In the emoji search editor, emoji candidates are dropped.
            if (InputViewSwitcher.getInstance().isEmojiSearchEditor()) {
                //means now is in emoji_search scene ，here not show the emoji item
                return;
            }

            final SimejiIME context = this.getOwner();
            if (context == null) {
                return;
            }

            if (Logger.enabled) {
                if (candidateItem != null) {
                    Logger.debugTag(EmojiCloudTranslator.TAG, "emoji : " + candidateItem.getText() + ", type : " + candidateItem.getType());
                }
            }
            // The manager holds the single current candidate, and what 15 redraws the translate
            // row from it.
            context.getEmojiManager().setCurrent(candidateItem);
            this.sendMessage(this.obtainMessage(15));
        }

        public void setEmojiList(final List<CandidateItem> list) {
            if (InputViewSwitcher.getInstance().isEmojiSearchEditor()) {
                //means now is in emoji_search scene ，here not show the emoji item
                return;
            }

            final SimejiIME context = this.getOwner();
            if (context == null) {
                return;
            }

            // Only items whose non-empty text contains an emoji for the cached provider are kept.
            // A list holding a plain word and a smiley keeps just the smiley. A null or empty list
            // only clears the manager, and both paths queue a what-15 redraw.
            if (list != null && !list.isEmpty()) {
                EmojiScene cachedProvider = EmojiConvenient.getInstance().getCachedProvider(context);
                context.getEmojiManager().clearListeners();
                for (final CandidateItem candidateItem : list) {
                    if (candidateItem != null) {
                        String text = candidateItem.getText();
                        if (!TextUtils.isEmpty(text) && EmojiSpans.containsEmoji(cachedProvider, text)) {
                            context.getEmojiManager().addListener(candidateItem);
                        }

                        if (Logger.enabled) {
                            Logger.debugTag(EmojiCloudTranslator.TAG, "emoji : " + candidateItem.getText() + ", type : " + candidateItem.getType());
                        }
                    }
                }
                sendMessage(obtainMessage(15));
            } else {
                context.getEmojiManager().clearListeners();
                this.sendMessage(this.obtainMessage(15));
            }
        }

        public void scheduleCandidateUpdate() {
            // Replaces any queued cursor/shift update with one that fires after the shift delay,
            // so a burst of calls causes one update.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), shiftDelay);
        }

        public void scheduleTimeoutCheck() {
            // The timeout only logs when it fires. cancelTimeout and isTimeoutPending remove and
            // query the same what-8 message.
            final Message msg = obtainMessage(8);
            sendMessageDelayed(msg, 2000);
        }

        public void cancelCallback(Runnable action) {
            this.removeCallbacks(action);
        }

        public void cancelDelayedUpdate() {
            removeMessages(4);
        }

        /**
         * After a key or a pick went in (mode 0 a picked suggestion, 3 typed text, 1 other): the
         * suggestions are refreshed, replacing a queued refresh, at once or after the suggestion
         * delay.
         */
        public void applyMode(int mode, int locked, boolean delayed) {
            // The locked value travels as arg1 and the mode as arg2, which case 12 passes to
            // updateSuggestions in the order mode, locked.
            removeMessages(12);
            if (delayed) {
                sendMessageDelayed(obtainMessage(12, locked, mode), suggestionDelay);
            } else {
                sendMessage(obtainMessage(12, locked, mode));
            }
        }

        public void resetAndRefresh() {
            // Dropping the deferred finish together with its flags means no replay follows.
            // Suggestions and the candidate view are refreshed only while the input view is shown.
            removeMessages(1); // cancel deferred finish
            resetFlags();
            flushSkipped = true;
            final SimejiIME ime = getOwner();
            if (ime == null) {
                return;
            }
            if (ime.isInputViewShown()) {
                ime.controller.refreshSuggestions();
                ime.controller.keyboardManager.refreshCandidateView();
            }
        }

        @Override
        public void onReset() {
            // Drops any queued cursor move (what 2). The move and delete cases call it first, so
            // only the newest request runs.
            removeMessages(2);
        }

        @Override
        public void onCandidatesReady(DictionaryRequest request) {
            // Dictionary results are handed to the handler's thread as what 6 instead of being
            // applied on the caller's thread.
            obtainMessage(6, request).sendToTarget();
        }

        @Override
        public void handleMessage(final Message message) {
            // A collected owner drops the message without any work.
            final SimejiIME ime = getOwner();
            if (ime == null) {
                return;
            }
            final InputMediator controller = ime.controller;
            final InputViewSwitcher kbd = controller.keyboardManager;
            switch (message.what) {
                case 0:
                    kbd.updateCursorPosition(ime.getCursorX(), ime.getCursorY());
                    break;
                case 2:
                    onReset();
                    // arg1 and arg2 carry the new selection start and end from onCursorMoved.
                    ime.controller.composer.moveCursor(
                            ime.controller.getInputStateSnapshot(),
                            message.arg1, message.arg2);
                    break;
                case 16:
                    onReset();
                    // arg1 and arg2 come from onSelectionUpdate, and the last argument is a fixed
                    // 1000.
                    ime.controller.composer.deleteBackward(
                            ime.controller.getInputStateSnapshot(),
                            message.arg1, message.arg2, 1000);
                    break;
                case 10:
                    // A word request is started at most once, and only while the input view is
                    // shown. Its retryable flag is copied onto the result first.
                    if (!ime.isInputViewShown()) {
                        break;
                    }
                    final DictionaryRequest request = (DictionaryRequest) message.obj;
                    if (request != null && !request.isStarted()) {
                        final SuggestedWords result = request.getResult();
                        result.retryable = request.isRetryable();
                        ime.controller.switchInputLanguage(result);
                        request.start();
                    }
                    break;
                case 3:
                    final DictionaryRequest pending = (DictionaryRequest) message.obj;
                    if (pending != null && !pending.isStarted()) {
                        // arg1 comes from onTextCommitted, 1 for a copy and 2 otherwise. Only 1
                        // rebuilds the keys, and an empty result also updates the keyboard state
                        // before the request starts.
                        if (message.arg1 == 0) {
                            final SuggestedWords words = pending.getResult();
                            ime.controller.switchInputLanguage(words);
                        } else {
                            final SuggestedWords words = pending.getResult();
                            final MainKeyboardView view = kbd.getMainKeyboardView();
                            if (words.isEmpty()) {
                                ime.updateKeyboardState(view, words, ime.controller.getInputState());
                            }
                            refreshKeyboard(view, message.arg1 == 1);
                        }
                        pending.start();
                    }
                    break;
                case 4:
                    // Runs only while the keyboard is active. A keyboard state that is not ready
                    // empties the bar unless a clip occupies it. A negative composing start
                    // finishes composing, resets the editor state and empties the bar.
                    if (kbd.isKeyboardActive()) {
                        final InputController logic = ime.getKeyboardState();
                        if (logic == null || !logic.isReady()) {
                            if (ime.getController().getClipHelper().hasClip()) {
                                break;
                            }
                            kbd.onCandidateUpdate(SuggestedWords.EMPTY,
                                    InputStatsUtils.isLatinSubtype(ime.controller.getCurrentSubtype()), true);
                            break;
                        }
                        final int offset = ime.getRichInputConnection().getComposingStart();
                        if (offset < 0) {
                            final RichInputConnection connection = ime.getRichInputConnection();
                            final EditorState state = ime.getInputLogic();
                            if (connection != null && state != null) {
                                connection.finishComposingText();
                                state.reset();
                            }
                            kbd.onCandidateUpdate(SuggestedWords.EMPTY,
                                    InputStatsUtils.isLatinSubtype(ime.controller.getCurrentSubtype()), true);
                            break;
                        }
                        final InputAttributes attrs = ime.controller.getInputState();
                        // A non-empty state begins a session from the snapshot. An empty one
                        // resets the session and recomposes from the current snapshot instead.
                        if (!attrs.state.empty) {
                            logic.beginSession(attrs.snapshot);
                            break;
                        }
                        logic.resetSession();
                        logic.updateComposing(ime.controller.getInputState().snapshot, false, true);
                    }
                    break;
                case 5:
                    scheduleTimeoutCheck();
                    controller.applyLocale(true);
                    break;
                case 8:
                    Log.i(TAG, "Timeout waiting for dictionary load");
                    break;
                case 6:
                    final DictionaryRequest dl = (DictionaryRequest) message.obj;
                    if (dl != null && controller != null) {
                        final InputAttributes attrs = controller.getInputState();
                        // The result is applied to the composer before it is marked as coming from
                        // the dictionary.
                        ime.controller.composer.applySuggestion(attrs.snapshot, dl.getResult());
                        // Suggestions reach the candidate view only when the keyboard is active,
                        // in extracted mode, and a result is pending; next words only where the
                        // next-word setting is on (else the bar is emptied). The composer always
                        // receives them.
                        dl.getResult().fromDictionary = true; // mark result as from dictionary
                        if (kbd.isKeyboardActive() && attrs.isSuggestionsRequested() && attrs.pending) {
                            // With prediction unsupported, a prediction result is replaced by the
                            // empty list.
                            kbd.onCandidateUpdate(attrs.supportsPrediction || !dl.getResult().isPrediction() ? dl.getResult() : SuggestedWords.EMPTY,
                                    InputStatsUtils.isLatinSubtype(ime.controller.getCurrentSubtype()), true);
                        }
                    }
                    break;
                case 7:
                    final InputAttributes state = controller.getInputState();
                    // obj must hold a Boolean for the cast, and it is read only when there is
                    // composing text. A true value first queues a refresh through
                    // onLoadingChanged.
                    if (ime.controller.composer.getWordComposer().hasComposingText()) {
                        final boolean loading = (boolean) message.obj;
                        if (loading) {
                            this.onLoadingChanged(true, true);
                        }
                        kbd.onStartInput(ime.getCurrentInputEditorInfo(), state,
                                ime.getCursorX(), ime.getCursorY());
                        kbd.resetInputLogic();
                    }
                    break;
                case 14:
                    controller.setInputLanguage((SuggestedWords) message.obj);
                    break;
                case 15:
                    kbd.updateEmojiTranslate();
                    break;
                // The suggestion strip is updated for the word at the cursor (applyMode).
                case 12:
                    // Setting pending here is what lets case 6 forward the next dictionary result
                    // to the candidate view.
                    controller.getInputState().pending = true;
                    controller.suggestionHost.updateSuggestions(message.arg2, message.arg1);
                    break;
                case 11:
                    // The pending candidate is switched to its owner's typed word and started only
                    // once.
                    if (this.pendingCandidate != null && !this.pendingCandidate.isStarted()) {
                        ime.controller.switchSuggestion(this.pendingCandidate.owner.getTypedWord());
                        this.pendingCandidate.start();
                        StatisticManager2.onEvent(100301);
                    }
                    break;
            }
        }

        @Override
        public void showCandidates(final Candidate[] candidates) {
            // Candidates go through the same emoji filtering as setEmojiList.
            setEmojiList(CandidateFactory.fromCandidates(candidates));
        }

        @Override
        public void onSelectionUpdate(int currentStart, int currentEnd, boolean force) {
            final SimejiIME ime = this.getOwner();
            if (ime == null) {
                return;
            }
            final Message msg = Message.obtain();
            msg.what = 16;
            msg.arg1 = currentStart;
            msg.arg2 = currentEnd;
            // A forced update waits 100 ms. Otherwise it jumps to the front of the queue, ahead of
            // already-posted work.
            if (force) {
                this.sendMessageDelayed(msg, 100);
            } else {
                this.sendMessageAtFrontOfQueue(msg);
            }
        }

        @Override
        public void onLoadingChanged(final boolean loading, final boolean force) {
            final SimejiIME ime = this.getOwner();
            if (ime == null) {
                return;
            }
            // Ignored unless the input is editing or a reload is pending. The reload flag is
            // cleared and any queued what-4 refresh is replaced.
            if (!ime.controller.getInputState().isEditing()
                    && !ime.controller.isReloadPending()) {
                return;
            }
            removeMessages(4);
            ime.controller.setReloadPending(false);
            if (force) {
                this.sendMessageDelayed(obtainMessage(4,
                                loading ? 1 : 0, 0),
                        suggestionDelay);
            } else {
                // Update immediately
                this.sendMessage(obtainMessage(4,
                        loading ? 1 : 0, 0));
            }
        }

        @Override
        public void onAddWord(final DictionaryRequest request) {
            // A new word drops any pending candidate start (11) and any queued earlier word (10).
            removeMessages(11);
            removeMessages(10);
            this.obtainMessage(10, request).sendToTarget();
        }

        @Override
        public void onSuggestionResult(final SuggestedWords words) {
            final SimejiIME context = getOwner();
            if (context != null) {
                final int mode = KeyboardLayoutSet.Builder.getKeyboardMode(
                        context.getCurrentInputEditorInfo());
                // Results are dropped while word prediction is enabled or in keyboard mode 7.
                // Otherwise the latest result replaces any queued one and is applied 100 ms later.
                if (InputContextChecker.getInstance().isWordPredictionEnabled() || mode == 7) {
                    return;
                }
            }
            removeMessages(14);
            sendMessageDelayed(obtainMessage(14, words), 100);
        }

        @Override
        public void postDelayed2(Runnable pending, long delay) {
            // Passes the runnable straight to Handler.postDelayed.
            postDelayed(pending, delay);
        }

        @Override
        public void onCursorMoved(int start, int end, boolean hasPredict) {
            final SimejiIME ime = this.getOwner();
            if (ime == null) {
                return;
            }
            final Message message = Message.obtain();
            message.what = 2;
            message.arg1 = start;
            message.arg2 = end;
            // With a prediction the move is applied after 100 ms; without one it jumps to the
            // front of the queue. Either way the matching timers start, with the typed word as
            // their bundle when tracing is enabled.
            if (hasPredict) {
                this.sendMessageDelayed(message, 100);
                if (TimeTracker.enabled) {
                    String typeword = ime.getInputLogic().getTypedWord();
                    Bundle bundle = new Bundle();
                    bundle.putString("typeword", typeword);
                    TimeTracker.start("event_get_suggestions_predict_total", bundle);
                    TimeTracker.start("event_update_suggestion_predict_prepare", bundle);
                }
            } else {
                this.sendMessageAtFrontOfQueue(message);
                if (TimeTracker.enabled) {
                    String typeword = ime.getInputLogic().getTypedWord();
                    Bundle bundle = new Bundle();
                    bundle.putString("typeword", typeword);
                    TimeTracker.start("event_get_suggestions_total", bundle);
                    TimeTracker.start("event_get_suggestions_total_new", bundle);
                    TimeTracker.start("event_update_suggestion_prepare", bundle);
                }
            }
            TimeManager.getInstance().startSuggestTotal();
            TimeManager.getInstance().startSuggestionsPrepare();
        }

        @Override
        public void onTextCommitted(final DictionaryRequest request, final boolean copy) {
            // Only the latest committed text is handled. A copy is sent as arg1 1 and anything
            // else as 2.
            this.removeMessages(3);
            this.obtainMessage(3, copy ? 1 : 2, 0, request).sendToTarget();
        }

        public void cancelTimeout() {
            removeMessages(8);
        }

        public boolean isTimeoutPending() {
            return hasMessages(8);
        }

        /** A clip takes the suggestion strip: a queued refresh (what 4) would replace it. */
        public void onClipAvailable() {
            removeMessages(4);
        }

        /** The new language's dictionaries are loaded (what 5), with the load timeout. */
        public void onSubtypeChanged() {
            scheduleFinishCheck();
        }

        /** Text waiting to go in after the current input; null drops it. */
        public void setPendingText(String text) {
            this.pendingText = text;
        }

        /** A rotation restarts the input: a deferred finish (what 1) and its flags are dropped. */
        public void onOrientationChanged() {
            removeMessages(1);
            resetFlags();
        }

        public void loadResourceDelays() {
            final Context context = getOwner();
            if (context == null) {
                return;
            }
            final Resources res = context.getResources();
            // Both values are milliseconds, used as the delays for suggestion updates and
            // shift-state updates.
            suggestionDelay = res.getInteger(R.integer.config_delay_in_milliseconds_to_update_suggestions);
            shiftDelay = res.getInteger(R.integer.config_delay_in_milliseconds_to_update_shift_state);
        }

        @Override
        public boolean isInputActive() {
            // True while a cursor move (what 2) is still waiting in the queue.
            return this.hasMessages(2);
        }

        private void refreshKeyboard(final MainKeyboardView view,
                                     final boolean rebuild) {
            // The keys are redrawn only when there is a view and a rebuild was asked for.
            if (view != null && rebuild) {
                view.refreshKeys();
            }
        }
    }

    /**
     * Holds the timestamps of one show/hide cycle. onStartInputView and onFinishInputView fill the
     * input times, onWindowShown and onWindowHidden fill the window times, and onWindowHidden
     * resets the whole session after checking it.
     */
    public static class InputSession {
        public String packageName;
        public long inputStartTime;
        public long inputFinishTime;
        public long windowShowTime;
        public long windowHideTime;
        public CharSequence actionLabel;
        public int inputType;

        public boolean isKeyboardException() {
            // Without a package no input view was started since the last reset, so the hide is
            // never flagged.
            if (packageName == null) {
                return false;
            }
            // Example: a window shown for 800 ms (at most 1000) with input started and finished
            // 300 ms apart (at most 500) is flagged.
            if ((windowHideTime - windowShowTime <= 1000) &&
                    (inputFinishTime - inputStartTime <= 500)) {
                return true;
            }
            return false;
        }

        public int getDuration() {
            // Milliseconds between show and hide, narrowed to int.
            return (int) (windowHideTime - windowShowTime);
        }

        public void reset() {
            // Zeroes every field, so a later hide without a new start is never flagged.
            inputStartTime = 0;
            inputFinishTime = 0;
            windowShowTime = 0;
            windowHideTime = 0;
            packageName = null;
            actionLabel = null;
            inputType = 0;
        }

    }
}
