/*
 * Routes the input service's lifecycle calls to the shared view switcher, the input controller, a
 * per-instance keyboard state provider and the suggestion controller, and in turn hears their
 * callbacks: state changes, subtype and mixed-input changes, dictionary reloads and clip changes.
 * Suggestion updates pass through refreshKeyboard, which always hands the words to the controller
 * but forwards them to the switcher only when the input view is shown and one of its conditions
 * holds. Broadcast receivers are registered on a worker thread, and two flags guarded by this
 * object's monitor keep setup() and release() from racing that task. The clipboard listener is
 * attached lazily on the first start of an input view that has a keyboard view, and the tone-mark
 * engine is rebuilt by updateEngine() from the loaded keyboard state.
 */
package app.input;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;

import callback.ImeListener;

import app.clipboard.ClipboardHandler;
import app.debug.MonkeyHooks;
import app.dictionary.DictionaryInstallReceiver;
import app.dictionary2.BannerController;
import app.ime.AppState;
import app.input2.InputController;
import fuzzy.FuzzyManager;
import app.keyboard.action.CandidateActionListener;
import app.keyboard.action.KeyboardState;
import app.keyboard.fix.ToneMarkEngine;
import app.keyboard.fix.ToneMarkFactory;
import app.keyboard.fix.ToneMarkFixer;
import app.keyboard.fix.ToneMarkHelper;
import app.keyboard.fix.ToneMarkSimplified;
import app.keyboard.util.AppInfoUtils;
import app.keyboard.view.RecentEmojiCache;
import app.locale.Subtype;
import app.locale.SubtypeGroup;
import app.locale.SubtypeManager;
import app.monitor.SubdivideMonitor;
import app.network.NetworkUtils;
import app.predict.PredictStickerManager;
import app.sampling.SessionLogHelper;
import app.subs.SubRegistry;
import app.util2.ErrorReporter;
import app.util2.ResourceUtils;
import app.util2.WorkerThreadPool;

import abtest.AbTestManager;

import action.ActionDispatcher;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.ListenerRegistry;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.android.inputmethod.latin.utils.InputStatsUtils;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.KeyboardTracker;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.debug.input.InputPerformanceManager;
import com.baidu.simeji.egg.EggsRequestManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.candidate.CandidateMenuNewView;
import com.baidu.simeji.inputview.convenient.gif.GifViewProvider;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.voice.VoiceConfigFetcher;
import com.baidu.simeji.voice.VoiceManager;
import com.facebook.drawee.view.SimpleDraweeView;

import dictionary.DictionaryInstallListener;
import dictionary.SuggestionController;

import broadcast.LocalBroadcaster;

import emoji.EmojiConvenient;

import zenritix.ImeCommitScheduler;

import input.font.FontManager;

import inputselection.VoiceWordLogManager;

import java.util.Locale;

import learning.BaseLearner;
import learning.LearningManager;

import prefs.AppVersionPreference;
import prefs.UserPreference;

import util.InputContextChecker;
import keypreview.KeyLabelResolver;
import util.Logger;

import app.editor.InputAttributes;
import keyboardstate.KeyboardStateProvider;

import settings.InputSettings;

/**
 * Sits between the IME service and the keyboard, composer and suggestion parts. It hears
 * dictionary reloads, keyboard-state changes and primary-clip changes. setup() must run before use
 * and release() undoes it, after which getCandidateActionListener() returns null.
 */
public class InputMediator implements ImeListener, BaseLearner.ReloadCallback, KeyboardStateProvider.StateListener, ClipboardManager.OnPrimaryClipChangedListener {
    /** The settings the candidate bar reads when it is built: compact mode puts the candidate menu in place of the number pad. */
    public static final class SettingsValues {
        public boolean compactMode;
    }

    /** Gives the suggestion strip the IME's suggestion handler, as registered with SubRegistry. */
    public static final class SuggestionHandler {
        /**
         * Looks the handler up in the registry on every call instead of caching it, so a handler
         * registered later is still returned.
         */
        public app.subs.SuggestionHandlerSub getCallback() {
            return app.subs.SubRegistry.getInstance().getSuggestionHandlerSub();
        }
    }

    /**
     * One instance for the life of the mediator; getSettingsValues() hands out this same object,
     * so any caller that changes its public field changes it for every reader.
     */
    private final SettingsValues settingsValues = new SettingsValues();
    public final SuggestionHandler suggestionHandler = new SuggestionHandler();

    public SettingsValues getSettingsValues() {
        return settingsValues;
    }


    /**
     * The owning service, used as the context for receivers, preferences and system services, and
     * as the source of the window, handler and current editor info.
     */
    private final SimejiIME ime;
    public final InputViewSwitcher keyboardManager;
    public final InputController composer;
    /**
     * Created per mediator: setup() attaches it to the service and adds this mediator as its
     * listener, and release() removes the listener and resets it.
     */
    public final KeyboardStateProvider inputStateHolder;
    public final SuggestionController suggestionHost;

    /**
     * Null until the first onStartInputView that gets past its view check fetches the system
     * service; release() removes the listener and sets it back to null, so the next start attaches
     * it again.
     */
    private ClipboardManager clipboard;
    /**
     * Created in setup(); onStartInputView and onPrimaryClipChanged call it without a null check,
     * so setup() must run before either of them.
     */
    private ClipboardHandler clipHelper;
    /**
     * A cached copy of whether the voice SDK is enabled for the user, refreshed in
     * onStartInputView and onSubtypeChanged and read by the static isInputActive().
     */
    private boolean voiceActive;
    /**
     * Built in the constructor and set to null by release(), so reset() must not be called after
     * release().
     */
    private CandidateActionListener suggestionCoordinator;
    private final DictionaryInstallListener dictionaryInstallListener;
    /**
     * Set true on every subtype change; while it is true, onReloaded cancels the handler's timeout
     * and reports loading, even if no timeout is pending.
     */
    private boolean reloadPending;
    /**
     * Guarded by this object's monitor: whether setup() still wants the receivers registered.
     * release() clears it, so a registration task that has not run yet returns without
     * registering.
     */
    private boolean receiversWanted;
    /**
     * Guarded by the same monitor: true only after registerReceivers() finished without throwing,
     * so release() unregisters only what was actually registered.
     */
    private boolean receiversRegistered;
    private boolean configChanged;
    /**
     * The tone-mark engine picked by updateEngine(); set to null on each subtype change before it
     * is rebuilt, and applied or reset by flushEngine().
     */
    private ToneMarkEngine engine;

    /**
     * Ringer-mode changes are forwarded to the listener registry; connectivity changes refresh the
     * cached network state, with the service as context, after a debug log when logging is
     * enabled.
     */
    private final BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                ListenerRegistry.getInstance().onRingerModeChanged();
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (Logger.enabled) {
                    Logger.debugTag("NetworkUtils", "网络状态发生变更，开始刷新网络状态信息");
                }
                NetworkUtils.refreshNetworkState(ime);
            }
        }
    };

    /**
     * Receives the dictionary-install broadcast and is given this mediator; it is registered in
     * registerReceivers() with the filter for that one action.
     */
    private final BroadcastReceiver dictionaryReceiver = new DictionaryInstallReceiver(this);

    /**
     * Assignment order matters: suggestionHost is set before the install listener that wraps it,
     * and composer, inputStateHolder and keyboardManager before the action handler that receives
     * them. No receiver or listener is registered here; that waits for setup().
     */
    public InputMediator(SimejiIME ime) {
        this.ime = ime;
        keyboardManager = InputViewSwitcher.getInstance();
        inputStateHolder = new KeyboardStateProvider();
        suggestionHost = ime.getEventBus().getSuggestionController();
        SubRegistry.getInstance().setRecentEmojiCacheSub(RecentEmojiCache.getInstance());
        composer = ime.getEventBus().createInputController(this, new ImeCommitScheduler(ime));
        dictionaryInstallListener = new DictionaryInstallListener(suggestionHost);
        suggestionCoordinator = new InputActionHandler(ime, FuzzyManager.getInstance(), composer, inputStateHolder, keyboardManager);
    }

    /**
     * From API 33 both receivers are registered as not exported, so other apps cannot deliver to
     * them; before it the dictionary receiver asks senders for the app's own signature permission
     * (the other hears only broadcasts that the system alone may send). Runs on a worker thread
     * from setup().
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        IntentFilter dictFilter = new IntentFilter();
        dictFilter.addAction("com.baidu.simeji.inputmethod.dictionary.DictionaryInstallReceiver");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ime.registerReceiver(systemReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            ime.registerReceiver(dictionaryReceiver, dictFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ime.registerReceiver(systemReceiver, filter);
            // The permission string is the package name plus a fixed suffix, so for a package p it
            // reads p followed by ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION"; the null scheduler
            // delivers on the main thread.
            ime.registerReceiver(dictionaryReceiver, dictFilter, ime.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // The install listener goes to the in-process local broadcaster, not to the system, and
        // hears only the install action.
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction(DictionaryInstallListener.ACTION_INSTALL);
        LocalBroadcaster.getInstance(ime).register(dictionaryInstallListener, localFilter);
    }

    /**
     * Undoes all three registrations; it runs only under the monitor with receiversRegistered
     * true, because Context.unregisterReceiver throws IllegalArgumentException for a receiver that
     * was never registered.
     */
    private void unregisterReceivers() {
        LocalBroadcaster.getInstance(ime).unregister(dictionaryInstallListener);
        ime.unregisterReceiver(dictionaryReceiver);
        ime.unregisterReceiver(systemReceiver);
    }

    public void setup() {
        InputStatsUtils.init(ime.getApplicationContext());
        // The holder is attached to the service and this mediator is added as a listener before
        // the first refreshAttributes call reads the editor's attributes.
        inputStateHolder.attachIme(ime);
        inputStateHolder.addListener(this);
        inputStateHolder.refreshAttributes(ime);
        // Only when a theme change is pending: an id such as "x:piano" switches the state to
        // piano, while an empty or null id, or any other suffix, leaves it alone.
        if (ThemeManager.getInstance().needChangeTheme()) {
            String themeId = ThemeManager.getInstance().getThemeId2();
            if (!TextUtils.isEmpty(themeId) && themeId.endsWith(":piano")) {
                inputStateHolder.switchToPiano();
            }
        }
        // From API 35 on, the theme follows every change of the window insets
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Window window;
            Dialog dialog = ime.getWindow();
            if (dialog != null && (window = dialog.getWindow()) != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.setOnApplyWindowInsetsListener(InputMediator::applyWindowInsets);
                }
            }
        }
        ThemeManager.getInstance().resetTheme(ime);
        keyboardManager.initInputLogic(ime);
        clipHelper = new ClipboardHandler();
        SubRegistry.getInstance().setCoolFontSub(FontManager.getInstance());
        // The wish to register is recorded under the monitor before the task is queued, so the
        // task always sees it unless release() has cleared it in between.
        synchronized (this) {
            receiversWanted = true;
        }
        // Registration runs off the calling thread. The task rechecks both flags under the
        // monitor: after release() it does nothing, and a second setup() while registered adds no
        // duplicates. A failure is reported and leaves receiversRegistered false, so release()
        // will not try to unregister.
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (InputMediator.this) {
                    if (!receiversWanted || receiversRegistered) {
                        return;
                    }
                    try {
                        registerReceivers();
                        receiversRegistered = true;
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }
        });
        ActionDispatcher.getInstance().onCreate();
    }

    public View createKeyboardView(boolean isFlorisBoard) {
        return keyboardManager.createInputView(isFlorisBoard);
    }

    /**
     * Teardown runs roughly in reverse of setup(): the clip listener first, then the receivers,
     * the suggestion engine, the input view, the theme and the state holder. Afterwards
     * getCandidateActionListener() returns null.
     */
    public void release() {
        if (clipboard != null) {
            clipboard.removePrimaryClipChangedListener(this);
            clipboard = null;
        }
        // Clearing receiversWanted under the monitor stops a registration task that is still
        // queued; unregistering happens only when the task already succeeded.
        synchronized (this) {
            receiversWanted = false;
            if (receiversRegistered) {
                receiversRegistered = false;
                unregisterReceivers();
            }
        }
        suggestionHost.clearEngine();
        keyboardManager.destroyInputView();
        ThemeManager.getInstance().clearTheme();
        inputStateHolder.removeListener(this);
        inputStateHolder.reset();
        suggestionCoordinator = null;
        SessionLogHelper.getInstance().reset();
    }

    /**
     * A keyboard view left from an earlier show has its key state reset; without a view only the
     * dispatcher is told.
     */
    public void onWindowShown() {
        ActionDispatcher.getInstance().onWindowShown();
        MainKeyboardView mksView = keyboardManager.getMainKeyboardView();
        if (mksView != null) {
            mksView.resetKeyboardState();
        }
    }

    /**
     * Empty suggestions are pushed first, then the candidates are cleared, delayed updates
     * cancelled and composing stopped. The skin-apply preference is set false, and the animation
     * view drops its controller and pending fade-out so nothing from the old session fires later.
     * The engine's session is saved only when an engine exists.
     */
    public void onRestartInput(boolean restarting) {
        onKeyboardReload();
        resetSuggestions();
        MainKeyboardView view = keyboardManager.getMainKeyboardView();
        SimpleDraweeView ssDraweeView = keyboardManager.getAnimationView();
        UserPreference.putBoolean(ime, "key_skin_apply", false);
        if (ssDraweeView != null) {
            ssDraweeView.setController(null);
            ssDraweeView.removeCallbacks(keyboardManager.fadeOutRunnable);
        }
        keyboardManager.hideAnimation();
        keyboardManager.clearInputView();
        if (view != null) {
            view.cancelAllInput();
        }
        keyboardManager.stopInputView();
        releaseGifAndEmoji();
        if (suggestionHost.getCurrentEngine() != null) {
            suggestionHost.getCurrentEngine().saveSession();
        }
        ActionDispatcher.getInstance().onRestartInput(restarting);
    }

    public void onInputStarted(EditorInfo attribute, boolean restarting) {
        ActionDispatcher.getInstance().onInputStarted(attribute, restarting);
        BannerController.getInstance().onInputStarted();
    }

    public void onStartInputView(EditorInfo info, boolean restarting, boolean keepCandidates) {
        // Runs on every start, before the early return below, so the size is marked for refresh
        // even when no keyboard view exists yet.
        KeyboardSizeManager.markNeedsRefresh();
        // A skin applied since the keyboard last showed (the flag its apply sets) is switched in.
        if (ThemeManager.getInstance().needChangeTheme()) {
            ThemeManager.getInstance().resetTheme(ime);
        }
        // Without a main keyboard view everything below is skipped, including the clipboard
        // listener, the candidate options and the dispatcher's notice.
        MainKeyboardView view = keyboardManager.getMainKeyboardView();
        InputAttributes state = getInputState();
        if (view == null) {
            return;
        }
        if (configChanged) {
            configChanged = false;
        }
        // Stores info.inputType in the static field on every start that reaches this point.
        SimejiIME.sActiveCount = info.inputType;
        // Attributes are re-read on a fresh start (the settings may have changed) or for a
        // different editor, and state is re-fetched so later reads see them.
        boolean editorChanged = !state.isSameEditor(info);
        if (editorChanged || !restarting) {
            inputStateHolder.refreshAttributes(ime);
            state = getInputState();
        }
        SessionLogHelper.getInstance().setEditorInfo(info);
        // The listener is added once and then kept; release() is what removes it.
        if (clipboard == null) {
            clipboard = (ClipboardManager) ime.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.addPrimaryClipChangedListener(this);
            }
        }
        // True on a fresh start or for a different editor. For example restarting true in the same
        // editor gives false, and the else-if branch below only updates the cursor and input
        // state.
        boolean shouldReload = !restarting || editorChanged;
        boolean composerReloaded = false;
        // When the state needs no reload, the composer is given the subtype's ComposingProcessor
        // value and the settings snapshot, and the locale is reapplied only if it differs from the
        // current engine's locale.
        if (!state.needsReload) {
            composer.replaceText(SubtypeManager.getCurrentSubtype().getExtraValue("ComposingProcessor"), state.snapshot);
            Locale locale = getCurrentLocale();
            if (locale != null && !locale.equals(getSuggestions().getLocale())) {
                applyLocale(false);
            }
            VoiceWordLogManager.getInstance().finishEditing(true);
            // commitPending true means loading is shown and composerReloaded stays false; false
            // means the composer counts as reloaded, so the candidate view is refreshed below.
            if (composer.getWordComposer().commitPending(true)) {
                ime.handler.onLoadingChanged(true, true);
                composerReloaded = false;
            } else {
                composerReloaded = true;
            }
            InputPerformanceManager.getInstance().reportIpcReason("ipc_reason_reload_start_inputview");
        }
        if (shouldReload) {
            view.cancelAllInput();
            // The temporary English of an e-mail or URL field ends with it, also where the next
            // field starts while the keyboard stays shown.
            EnglishSwitcher.getInstance().restore();
            EnglishSwitcher.getInstance().onStartInput(info);
            MonkeyHooks.setSugEnabled(false);
            // Only true when the branch above ran and commitPending returned false; when the state
            // needs a reload it stays false.
            if (composerReloaded) {
                keyboardManager.refreshCandidateView();
            }
            // With clearOnStart set, the key label cache is reset and a null suggestion is picked;
            // otherwise only a pending suggestion in the service is rejected.
            if (state.sessionFlags.clearOnStart) {
                KeyLabelResolver.reset();
                composer.onSuggestionPicked(null, null);
            } else if (ime.hasPendingSuggestion()) {
                composer.rejectSuggestion(null, null);
            }
            BannerController.getInstance().refreshBanner(false);
        } else if (restarting) {
            keyboardManager.updateCursorState(getInputMode(), ime.getCursorY());
            keyboardManager.updateInputState(getInputMode(), getSessionFlags());
        }
        // The package comes from the service's current editor info, not from the info argument,
        // and drives both the emoji keyword and the clip check below.
        String packageName = ime.getCurrentInputEditorInfo().packageName;
        EmojiConvenient.getInstance().setKeyword(packageName);
        keyboardManager.onStartInputView(restarting);
        if (clipHelper.hasClip()) {
            ime.handler.onClipAvailable();
            // For this one package, a restart reloads with SuggestedWords.EMPTY instead of loading the clip.
            if (TextUtils.equals(packageName, "com.facebook.orca") && restarting) {
                onKeyboardReload();
            } else {
                // The held clip goes in with forceLoad true and the third argument false;
                // refreshKeyboard still decides whether it reaches the switcher.
                refreshKeyboard(clipHelper.getClip(), true, false);
            }
        }
        // Gesture typing is enabled only when the current engine has a dictionary, and the same
        // flag decides below which statistics are sent.
        boolean hasDict = suggestionHost.getCurrentEngine().hasDictionary();
        view.setGestureSupportEnabled(hasDict);
        view.setEditorAction(state.keyboardFlag, state.keyboardExtra);
        view.setInputMode(state.inputMode);
        // The bar starts from the state's flag and is turned off in two cases: an editor of one
        // named package with initialSelStart -1 (also recorded as an event), or a dictionary with
        // suggestions disabled. Either case also triggers the event sent further down.
        boolean showCandidates = state.showCandidateBar;
        if (info.initialSelStart == -1 && info.packageName.equals("com.whatsapp")) {
            StatisticManager2.onEvent(320001);
            showCandidates = false;
        }
        if (composer.getDictionary().isSuggestionDisabled()) {
            showCandidates = false;
        }
        view.setCandidateOptions(showCandidates, state.candidateMode, state.candidateLimit);
        // Without a dictionary, the mixed family name is reported under three events, or the
        // subtype's locale tag when there is no family.
        if (!hasDict) {
            String inputType = SubtypeManager.getCurrentMixedFamily();
            String localeTag = SubtypeManager.getCurrentSubtype().getLocaleTag();
            if (inputType == null) {
                inputType = localeTag;
            }
            StatisticManager2.sendEvent(320003, inputType);
            StatisticManager2.sendEvent(100633, inputType);
            SubdivideMonitor.reportWithPackage(202036, inputType);
        } else if (AppVersionPreference.getBoolean(ime, "key_first_time_check_dic_for_new_user", false)) {
            AppVersionPreference.putBoolean(ime, "key_first_time_check_dic_for_new_user", false);
            long first = AppVersionPreference.getLong(ime, "key_first_time_enter_simeji_timestamp", 0L);
            long duration = System.currentTimeMillis() - first;
            StatisticManager2.sendEvent(210039, SubtypeManager.getCurrentSubtype().getLocaleTag() + "|" + duration);
        }
        if (InputTypeUtils.isPasswordInputType(info.inputType) || InputTypeUtils.isWebPasswordInputType(info.inputType)) {
            StatisticManager2.onEvent(320002);
        }
        if (!showCandidates) {
            StatisticManager2.onEvent(320006);
        }
        // Without the candidate menu, no submenu is hidden and no menu events are sent; the
        // submenu stays open only when keepCandidates is true.
        CandidateMenuNewView menu = keyboardManager.getCandidateMenu();
        if (menu != null) {
            if (!keepCandidates) {
                menu.hideSubMenu();
            }
            if (AbTestManager.getInstance().isSearchOut()) {
                StatisticManager2.onEvent(100707);
            }
            if (AbTestManager.getInstance().isSearchOut() && !InputContextChecker.isBrowserApp()) {
                StatisticManager2.sendEvent(200501, info.packageName);
            }
            if (!menu.hasToolbar()) {
                StatisticManager2.onEvent(100809);
            }
        }
        keyboardManager.onInputViewStarted();
        ResourceUtils.clearIdCache();
        // voiceActive is refreshed before the menu's voice item is redrawn.
        voiceActive = VoiceManager.getInstance().isVoiceSdkUserEnabled();
        if (menu != null) {
            menu.refreshVoiceItem();
        }
        ActionDispatcher.getInstance().onStartInputView(info, restarting);
    }

    public void onFinishInputView() {
        // The temporary English of an e-mail or URL field ends with the field.
        EnglishSwitcher.getInstance().restore();
        keyboardManager.onFinishInputView();
        ActionDispatcher.getInstance().onFinishInputView();
    }

    /** A view type of the switcher (the keyboard or a panel), as it was when asked for. */
    public final class Page {
        /**
         * Captured once, when the Page is built, so isShowing() compares later state against the
         * type that was current then.
         */
        private final int type = keyboardManager.getCurrentViewType();

        /** Whether this page is still the one shown, with the input view on screen. */
        public boolean isShowing() {
            // False once the switcher has moved to another type, or when the input view is missing
            // or not shown; View.isShown also checks that every ancestor is visible.
            final View inputView = keyboardManager.getInputView();
            return keyboardManager.getCurrentViewType() == type && inputView != null && inputView.isShown();
        }
    }

    /**
     * Each call takes a new snapshot of the current type.
     */
    public Page getCurrentPage() {
        return new Page();
    }

    /** Brings the main keyboard back above the keys, even when it is the type shown. */
    public void resetView(boolean animate) {
        keyboardManager.switchView(InputViewSwitcher.VIEW_KEYBOARD, animate, true);
    }

    /** Drops the input session and the strip's hidden-button flags (before a search popup opens). */
    public void reset() {
        // Must not be called after release(), which sets the coordinator to null.
        suggestionCoordinator.onReset();
    }

    public void stopPrediction() {
        BannerController.getInstance().refreshBanner(false);
    }

    /**
     * Only a LearningManager engine commits learned data; for any other engine, or none, nothing
     * happens.
     */
    public void refreshSuggestions() {
        BaseLearner learner = suggestionHost.getCurrentEngine();
        if (learner instanceof LearningManager) {
            ((LearningManager) learner).commitLearning();
        }
    }

    /**
     * A null or empty flag returns at once. Only "1" reloads the default engine's dictionaries, at
     * the current engine's locale with preserve true and this mediator as the callback; any other
     * value does nothing.
     */
    public void onLanguageSwitchFlag(String flag) {
        if (TextUtils.isEmpty(flag)) {
            return;
        }
        InputAttributes attrs = getInputState();
        switch (flag) {
            case "1":
                suggestionHost.getDefaultEngine().reloadDictionaries(AppState.getContext(), getSuggestions().getLocale(), attrs.dictPathA, attrs.dictPathB, true, this, attrs.settings.useCloud);
                break;
            default:
                break;
        }
    }

    /**
     * When the subtype's locale prints as an empty string, as new Locale("") does, the locale of
     * the resources' configuration is used instead.
     */
    public void applyLocale(boolean preserveCurrent) {
        Locale current = getCurrentLocale();
        setLocale(TextUtils.isEmpty(current.toString()) ? ime.getResources().getConfiguration().locale : current, preserveCurrent);
    }

    /**
     * The default engine reloads with the given locale, the state's two dictionary paths and its
     * cloud setting, passing this mediator as the reload callback; the sensitivity is pushed only
     * when the state marks it changed.
     */
    public void setLocale(Locale locale, boolean preserveCurrent) {
        InputAttributes attrs = getInputState();
        suggestionHost.getDefaultEngine().reloadDictionaries(AppState.getContext(), locale, attrs.dictPathA, attrs.dictPathB, preserveCurrent, this, attrs.settings.useCloud);
        if (attrs.sensitivityChanged) {
            suggestionHost.setSensitivity(attrs.sensitivity);
        }
    }

    /**
     * Pushes the shared empty list with forceLoad true; isConfirm is passed as the third argument,
     * which refreshKeyboard treats as a reason to load.
     */
    public void reloadSuggestions(boolean isConfirm) {
        refreshKeyboard(SuggestedWords.EMPTY, true, isConfirm);
    }

    public void setReloadPending(boolean pending) {
        this.reloadPending = pending;
    }

    /**
     * The composer always gets the words and snapshot first, even with the input view hidden. The
     * switcher gets them only if a usable clip, a batch or the third argument asks for a load, and
     * then one of the changes checked below holds. For example the shared empty list with a usable
     * clip passes both gates; other words with no clip, no batch and the third argument false stop
     * after the composer.
     */
    public void refreshKeyboard(SuggestedWords words, boolean forceLoad, boolean useCloud) {
        InputAttributes attrs = getInputState();
        composer.showSuggestions(words, attrs.snapshot);
        if (!ime.isInputViewShown()) {
            return;
        }
        boolean batchActive = getInputState().isBatchActive();
        boolean clipboardSupported = clipHelper != null && clipHelper.hasClip() && !attrs.sessionFlags.clipboardDisabled;
        boolean load = clipboardSupported || batchActive || useCloud;
        if (!load) {
            return;
        }
        // A selection counts here only when the words carry no suggestions as well.
        boolean hasSelection = attrs.hasSelection() && words.hasNoSuggestions();
        // SuggestedWords.EMPTY is compared by identity, so only that shared instance counts here.
        boolean emptyOrSelected = SuggestedWords.EMPTY == words || words.isObsolete() || hasSelection;
        // A held clip combined with any words other than the shared empty instance counts as a
        // clip suggestion and is recorded as an event before forwarding.
        boolean clipSuggestion = clipHelper != null && clipHelper.hasClip() && words != SuggestedWords.EMPTY;
        if (!attrs.hasChanges() && !attrs.hasSelection() && !batchActive && !emptyOrSelected && !clipSuggestion) {
            return;
        }
        if (clipSuggestion) {
            StatisticManager2.onEvent(100508);
        }
        // The right-to-left flag is taken from the current subtype each time.
        keyboardManager.setSuggestions(words, InputStatsUtils.isRtlLanguage(getCurrentSubtype()), forceLoad);
    }

    /**
     * Null or empty text is ignored; other text is turned into a suggestion result by the
     * suggestion host and goes through the same path as other suggestion lists.
     */
    public void switchSuggestion(String text) {
        if (!TextUtils.isEmpty(text)) {
            switchInputLanguage(suggestionHost.createSuggestionResult(text));
        }
    }

    /**
     * Goes straight to the switcher with forceLoad true, skipping all of refreshKeyboard's gates
     * and the composer.
     */
    public void setInputLanguage(SuggestedWords words) {
        keyboardManager.setSuggestions(words, InputStatsUtils.isRtlLanguage(getCurrentSubtype()), true);
    }

    /**
     * If words.hasNoSuggestions() is true or the candidate menu is showing, the words are dropped for SuggestedWords.EMPTY.
     * Both paths end in refreshKeyboard with forceLoad true and the third argument false.
     */
    public void switchInputLanguage(SuggestedWords words) {
        CandidateMenuNewView menu = keyboardManager.getCandidateMenu();
        boolean menuVisible = menu != null && menu.isExpanded();
        if (words.hasNoSuggestions() || menuVisible) {
            words = SuggestedWords.EMPTY;
        }
        // Non-empty words that are not a prediction shown during prediction mode go to
        // refreshKeyboard; the empty list, or a prediction while the switcher is in prediction
        // mode, goes through onKeyboardReload.
        if (SuggestedWords.EMPTY == words || (InputViewSwitcher.getInstance().isPredictionMode() && words.isPrediction())) {
            // do nothing
        } else {
            refreshKeyboard(words, true, false);
            return;
        }
        onKeyboardReload();
    }

    public void setCurrentSubtype(Subtype subtype) {
        SubtypeManager.moveToEnd(subtype);
    }

    public void releaseGifAndEmoji() {
        EmojiConvenient.getInstance().release();
        GifViewProvider.getInstance().release();
    }

    /**
     * The callback path for a reload: it pushes the shared empty list with forceLoad true, the
     * same as reloadSuggestions(false).
     */
    @Override
    public void onKeyboardReload() {
        refreshKeyboard(SuggestedWords.EMPTY, true, false);
    }

    /** Text went in outside the composer (an emoji from the panel): the suggestions start over. */
    @Override
    public void onTextCommitted() {
        onKeyboardReload();
    }

    /**
     * The dictionary state may have changed, so gesture support is set again and a missing
     * dictionary is reported. The timeout is cancelled and loading reported when one is pending or
     * a subtype change set reloadPending; reloadPending itself is not cleared here.
     */
    @Override
    public void onReloaded(boolean isExtraceDict) {
        MainKeyboardView view = keyboardManager.getMainKeyboardView();
        if (view != null) {
            boolean hasDict = suggestionHost.getCurrentEngine().hasDictionary();
            view.setGestureSupportEnabled(hasDict);
            if (!hasDict) {
                String inputType = SubtypeManager.getCurrentMixedFamily();
                String localeTag = SubtypeManager.getCurrentSubtype().getLocaleTag();
                StatisticManager2.sendEvent(320003, inputType == null ? localeTag : inputType);
            }
        }
        if (ime.handler.isTimeoutPending() || reloadPending) {
            ime.handler.cancelTimeout();
            ime.handler.onLoadingChanged(true, false);
        }
    }

    /**
     * Fans the new state out: the pending suggestion to the candidate controller when there is
     * one, the state tag to the listener registry and the engine, the snapshot to the event bus
     * and the auto-correct flag to the composer.
     */
    @Override
    public void onInputStateChanged(InputAttributes state) {
        if (InputViewSwitcher.getInstance().getCandidateController() != null) {
            InputViewSwitcher.getInstance().getCandidateController().setPendingSuggestion(state.pendingSuggestion);
        }
        ListenerRegistry.getInstance().onSettingsChanged(inputStateHolder.getCurrentStateTag());
        ime.getEventBus().onStateSnapshotChanged(inputStateHolder.getStateSnapshot());
        composer.setAutoCorrect(state.snapshot.autoCorrect);
        ime.getEngine().setStateTag(inputStateHolder.getCurrentStateTag());
    }

    /**
     * The total keyboard height is read before and after the keyboard is reloaded, so the emoji
     * preview is given both values. The engine is set to null first, so updateEngine() rebuilds
     * it; in its tone-keys branch, applyOverrides therefore receives null.
     */
    @Override
    public void onSubtypeChanged(Subtype subtype) {
        int oldHeight = KeyboardSizeManager.getTotalKeyboardHeight(AppState.getContext());
        KeyboardTracker.endTiming("event_switch_language");
        VoiceConfigFetcher.fetchEngineConfig();
        CandidateMenuNewView menu = keyboardManager.getCandidateMenu();
        if (menu != null) {
            menu.refreshAll();
        }
        engine = null;
        voiceActive = VoiceManager.getInstance().isVoiceSdkUserEnabled();
        composer.insertText(subtype.getExtraValue("ComposingProcessor"), getInputStateSnapshot());
        updateEngine();
        int newHeight = KeyboardSizeManager.getTotalKeyboardHeight(AppState.getContext());
        InputViewSwitcher.getInstance().updateEmojiPreview(oldHeight, newHeight);
        // Marks the reload as pending so the next onReloaded cancels the handler's timeout and
        // reports loading.
        setReloadPending(true);
        ime.handler.onSubtypeChanged();
        ActionDispatcher.getInstance().onSubtypeChanged();
        PredictStickerManager.requestConfig();
        InputContextChecker.updateState(ime, ime.getCurrentInputEditorInfo());
        // The data request runs on a worker thread, so the subtype switch does not wait for it.
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                EggsRequestManager.requestEggsData(AppState.getContext(), true);
            }
        });
        // The emoji manager is reset and pending text cleared only while the extended panel is not
        // shown.
        if (!InputViewSwitcher.getInstance().isExtendedPanelShown()) {
            ime.getEmojiManager().reset();
            ime.handler.setPendingText(null);
        }
        InputViewSwitcher.getInstance().onSubtypeChanged(subtype);
        // The same candidate-bar rule as onStartInputView, without the per-package case: the
        // state's flag, turned off when the dictionary disables suggestions.
        InputAttributes attrs = getInputState();
        boolean showCandidates = attrs.showCandidateBar;
        MainKeyboardView view = keyboardManager.getMainKeyboardView();
        if (composer.getDictionary().isSuggestionDisabled()) {
            showCandidates = false;
        }
        if (view != null) {
            view.setCandidateOptions(showCandidates, attrs.candidateMode, attrs.candidateLimit);
        }
        if (AppInfoUtils.isPopupShowing()) {
            InputViewSwitcher.getInstance().getCandidateController().refreshSearchPanel();
        }
        if (EnglishSwitcher.getInstance().isActive()) {
            StatisticManager2.onEvent(100777);
        }
        VoiceWordLogManager.getInstance().finishEditing(true);
        SessionLogHelper.getInstance().onSubtypeChanged();
        if (Logger.enabled) {
            Logger.debugTag("InputMediator", "onSubtypeChanged = " + subtype.getLocaleTag());
        }
    }

    /**
     * The controller gets the group even when it is null. The debug log reads the first two
     * primary keys, so with logging on a non-null group needs at least two.
     */
    @Override
    public void onMixedInputChanged(SubtypeGroup subtype) {
        composer.setKeyboard(subtype);
        if (subtype == null) {
            if (Logger.enabled) {
                Logger.debugTag("InputMediator", "MixedInput is null");
            }
        } else if (Logger.enabled) {
            Logger.debugTag("InputMediator", "onMixedInputChanged = " + subtype.getPrimaryKeys()[0] + "+" + subtype.getPrimaryKeys()[1]);
        }
    }

    public ClipboardHandler getClipHelper() { return clipHelper; }
    /**
     * getInputMode asks the composer for the capitalization mode under the current settings
     * snapshot; getSessionFlags returns the composer's cursor offset, which onStartInputView and
     * updateEngine pass on as flags.
     */
    public int getInputMode() { return composer.getCapitalization(getInputStateSnapshot()); }
    public int getSessionFlags() { return composer.getCursorOffset(); }
    public InputAttributes getInputState() { return inputStateHolder.getAttributes(); }
    public InputSettings getInputStateSnapshot() { return inputStateHolder.getStateSnapshot(); }
    public Subtype getCurrentSubtype() { return SubtypeManager.getCurrentSubtype(); }

    /**
     * Any exception from reading the clip or handling it is caught and printed, so a bad clip does
     * not escape the clipboard callback. The clipboard field is set before this listener is added.
     */
    @Override
    public void onPrimaryClipChanged() {
        try {
            clipHelper.onClipChanged(clipboard.getPrimaryClip(), ime.getCurrentInputEditorInfo(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Locale getCurrentLocale() {
        return SubtypeManager.getCurrentSubtype().getLocale();
    }

    public InputController getComposer() {
        return composer;
    }

    /**
     * Null after release(); otherwise the handler built in the constructor.
     */
    public CandidateActionListener getCandidateActionListener() {
        return suggestionCoordinator;
    }

    public boolean isVoiceActive() {
        return voiceActive;
    }

    public boolean isReloadPending() {
        return reloadPending;
    }

    /**
     * Runs only with a main keyboard view, otherwise the engine is kept. After the keyboard
     * reloads, the first match wins: an engine config builds a new engine that also becomes the
     * key event listener; tone keys apply overrides to the current engine; a zh_CN locale gets the
     * simplified engine; zh_TW gets the fixer; anything else, or no state, clears it. For example
     * no config, no tone keys and locale zh_TW gives the fixer engine.
     */
    public void updateEngine() {
        if (keyboardManager.getMainKeyboardView() != null) {
            keyboardManager.getMainKeyboardView().resetKeyboardState();
            keyboardManager.loadKeyboard(ime.getCurrentInputEditorInfo(), getInputState(), getInputMode(), getSessionFlags());
            KeyboardState kbState = keyboardManager.getKeyboardState();
            if (kbState != null && kbState.hasEngineConfig()) {
                engine = ToneMarkFactory.fromConfig(kbState.data.toneConfig);
                keyboardManager.setKeyEventListener(engine);
                return;
            } else if (kbState != null && kbState.data.toneKeys != null) {
                engine = ToneMarkHelper.applyOverrides(engine, kbState.data.toneKeys);
                return;
            } else if (kbState != null && kbState.viewState.locale != null && TextUtils.equals(kbState.viewState.locale.toString(), "zh_CN")) {
                engine = new ToneMarkEngine(new ToneMarkSimplified());
                return;
            } else if (kbState != null && kbState.viewState.locale != null && TextUtils.equals(kbState.viewState.locale.toString(), "zh_TW")) {
                engine = new ToneMarkEngine(new ToneMarkFixer());
                return;
            }
            engine = null;
        }
    }

    /**
     * With an engine and enabled composer settings, the engine is reset and the method returns
     * before the keys are invalidated. Otherwise an engine is applied and the keys are
     * invalidated; without an engine only the invalidation runs.
     */
    public void flushEngine() {
        if (engine != null) {
            if (composer.getSettings() != null && composer.getSettings().isEnabled()) {
                engine.reset();
                return;
            }
            engine.apply();
        }
        keyboardManager.invalidateKeys();
    }

    /**
     * Clears the candidates, cancels the handler's delayed update and stops composing, in that
     * order.
     */
    private void resetSuggestions() {
        keyboardManager.resetCandidates();
        ime.handler.cancelDelayedUpdate();
        composer.stopComposing();
    }

    /**
     * The current engine, which is also where the locale for locale checks and dictionary reloads
     * is read.
     */
    private BaseLearner getSuggestions() {
        return suggestionHost.getCurrentEngine();
    }

    /**
     * The stored state is refreshed when the orientation differs or when needsReload no longer
     * matches landscape. For example needsReload true in landscape needs no refresh for that
     * reason, while needsReload false in landscape does. A new orientation also restarts the
     * composer session, clears the stored sizes and resets the theme.
     */
    public void onConfigurationChanged(Configuration config) {
        configChanged = true;
        InputAttributes state = getInputState();
        boolean orientationChanged = false;
        boolean stateReloadRequired = true;
        if (state.orientation != config.orientation) {
            orientationChanged = true;
        }
        if (state.needsReload == KeyboardStateProvider.isLandscape(config)) {
            stateReloadRequired = false;
        }
        if (orientationChanged || stateReloadRequired) {
            inputStateHolder.refreshAttributes(ime);
            state = getInputState();
        }
        if (orientationChanged) {
            ime.handler.onOrientationChanged();
            composer.onSessionStart(state.snapshot);
            KeyboardSizeManager.markNeedsRefresh();
            KeyboardSizeManager.clearWidthOverride();
            ThemeManager.getInstance().resetTheme(ime);
        }
        // Suggestions are dropped only when the refreshed state still needs a reload; the
        // candidate menu is refreshed on every configuration change.
        if (stateReloadRequired && state.needsReload) {
            resetSuggestions();
        }
        CandidateMenuNewView menu = keyboardManager.getCandidateMenu();
        if (menu != null) {
            menu.refreshAll();
        }
    }

    /**
     * With a service known to the switcher, the answer is its controller's cached voiceActive,
     * false when it has no controller; with no service, the voice manager is asked directly.
     */
    public static boolean isInputActive() {
        SimejiIME ime = InputViewSwitcher.getInstance().getIme();
        if (ime != null) {
            InputMediator controller = ime.getController();
            return controller != null && controller.isVoiceActive();
        } else {
            return VoiceManager.getInstance().isVoiceSdkUserEnabled();
        }
    }

    /**
     * Returns the insets as given, without consuming them; the view's own onApplyWindowInsets is
     * not called here.
     */
    private static WindowInsets applyWindowInsets(View view, WindowInsets windowInsets) {
        ThemeManager.getInstance().updateNavBarInset(view);
        return windowInsets;
    }
}
