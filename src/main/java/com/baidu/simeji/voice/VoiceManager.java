/*
 * Runs voice typing for the keyboard as a single shared instance. startVoiceInput picks either a
 * recognizer session through VoiceSdk or the path that startGoogleVoice hands to
 * VoiceInputSwitcher, and asks for the microphone permission when it is missing. For a recognizer
 * session, startVoiceSdkInput prepares a VoiceController, builds the realtime parameters and
 * starts VoiceSdk with this object as RecognitionListener. The recognizer callbacks fill
 * composingState and post messages to a main-looper Handler, which commits the text and returns
 * the panel. The engine settings (pid, url, model) are reloaded lazily from preferences by
 * checkConfigChanged. onLoadingChanged tears a session down and drops the controller, so the next
 * start builds a new one.
 */
package com.baidu.simeji.voice;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.inputmethod.latin.RichInputConnection;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.debug.input.TimeManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.logsaver.LogOptionsBuilder;
import com.baidu.simeji.logsaver.Logcat;
import com.facemoji.lite.indian.R;

import action.ActionDispatcher;
import app.input2.ComposingState;
import app.dictionary2.SimejiDictionary;
import inputselection.VoiceWordLogManager;
import app.locale.Subtype;
import app.locale.SubtypeManager;
import app.network.NetworkUtils;
import app.permission.PermissionCallback;
import app.permission.PermissionManager;
import app.permission.PermissionUtils;
import prefs.MainProcessPrefs;
import prefs.UserPreference;
import app.text2.VoiceInputTextHandler;
import util.Logger;
import util.ToastHelper;
import app.util2.ErrorReporter;
import app.util2.FileUtils;
import app.util2.WorkerThreadPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import speech.VoiceSdk;

/**
 * Receives both the panel's VoiceStateListener2 callbacks and the recognizer's RecognitionListener
 * callbacks, and both sets act on the same plain fields without locking. The handler below runs
 * its messages on the main looper's thread, whichever thread posts them.
 */
public class VoiceManager implements VoiceStateListener2, RecognitionListener {

    private static final String TAG = "VoiceSDKManager";
    /**
     * Private message codes for the handler below; their values only need to differ from one
     * another.
     */
    private static final int MSG_END_VOICE_INPUT = 960;
    private static final int MSG_RESET_PAUSE_COMPOSING = 961;
    private static final int MSG_START_VOICE_INPUT = 962;
    private static final int MSG_RESET_COMPOSING = 963;
    private static final boolean debugLog = Logger.enabled;
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile VoiceManager instance = null;

    private VoiceController voiceController;
    private SimejiIME ime;
    private VoiceInputTracker inputTracker;
    /**
     * Set by onEndOfSpeech and cleared when startVoiceSdkInput prepares a new session; the end
     * message reads it to choose between cancel and hide.
     */
    private boolean endOfSpeechReceived;
    /**
     * Set by onEndOfSpeech and cleared by onResults, onError and startVoiceInput; while it is set,
     * handleStopIfEnded blocks new recognizer starts.
     */
    private boolean endOfSpeech;
    private RichInputConnection inputConnection;
    /**
     * Holds the editor's cursor position as taken at the beginning of speech, or as given to
     * updateInputType; -1 until then.
     */
    private int inputType = -1;
    /**
     * A copy of inputType made at the beginning of speech; recordAndReportCommit reports it as the
     * "from" position and inputType as the "to" position.
     */
    private int lastInputType = -1;
    public boolean returningText = false;
    public boolean returningEmoji = false;
    /**
     * Cleared at every beginning of speech; onEndOfSpeech shows the controller only while this is
     * true.
     */
    private boolean partialEnabled = false;

    /**
     * Filled together by loadVoiceConfigItem, or directly by applyConfigItem; VoiceSdk.start
     * receives url and pid.
     */
    private String pid, url, model;
    /**
     * validConfig is true only after a parsed item had both pid and url. voiceEnabled starts true,
     * but the first readiness check reloads it from the pid's preference.
     */
    private boolean validConfig, voiceEnabled = true;
    /**
     * The JSON string from buildRealtimeParams, passed to VoiceSdk.start.
     */
    private String realtimeParams;
    /**
     * Both start as null, so the first checkConfigChanged always sees a change and loads the
     * config.
     */
    private String lastMiniDictName;
    private String lastLocaleLanguage;
    private String savedText;
    /**
     * Set by onResults and onError, and cleared by onImmediateStart. A queued
     * MSG_START_VOICE_INPUT waits until it is true.
     */
    private boolean receivedFinish = false;
    private boolean idleFlag = false;
    /**
     * Time of the previous onReadyForSpeech; 0 means none yet, so no interval is reported.
     */
    private long lastReadyTime = 0;
    private long speechStartTime = 0;
    private long lastEventTime = 0;
    private boolean speechFlag;
    private boolean stopHandled;
    public String sn = "";
    public CharSequence commitText = "";
    private String defaultStatus = "0";
    private long lastStartTime = -1;
    /**
     * A cached preference; null means it is read again on next use. releaseIme and
     * onLoadingChanged clear it, so a change takes effect at the next session.
     */
    private Boolean logcatSwitch;
    /**
     * Cached copies of preferences, where null means not read yet; they are volatile because the
     * setters and getters may run on different threads.
     */
    private volatile String voiceConfigItemCache;
    private volatile Boolean speechConfigChanged, dynamicConfigChanged;
    /**
     * Set by applyConfigItem to force one reload in checkConfigChanged even when nothing else
     * changed.
     */
    private boolean configChanged = false;
    /**
     * Set by markVoiceFinished and onLoadingChanged; the last branch of onListeningStart commits
     * only while it is still false.
     */
    private boolean exited = false;

    private VoiceResultListener resultListener;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Starts the recognizer only once the previous session has reported results or an
                // error. Otherwise it checks again every 500 ms. Example: if onResults comes 1.2 s
                // after the request, the checks run at 0, 0.5 and 1.0 s, and the start happens at
                // 1.5 s.
                case MSG_START_VOICE_INPUT:
                    if (debugLog) {
                        Logger.debugTag(TAG, "MSG_START_VOICE_INPUT mIsReceivedFinish = " + receivedFinish);
                    }
                    if (receivedFinish) {
                        onImmediateStart();
                        break;
                    }
                    // Removing first keeps at most one start message in the queue.
                    handler.removeMessages(MSG_START_VOICE_INPUT);
                    handler.sendEmptyMessageDelayed(MSG_START_VOICE_INPUT, 500);
                    break;
                case MSG_END_VOICE_INPUT:
                    if (debugLog) {
                        Logger.debugTag(TAG, " Handler : pause");
                    }
                    // Commits and resets any pending composing text first, so it reaches the
                    // editor before the controller is cancelled or hidden.
                    onPreparedChanged(true);
                    // Cancel only when the recognizer has not yet reported end of speech. Once it
                    // has, the session ended with its results: the panel goes back to idle.
                    if (!endOfSpeechReceived && voiceController != null) {
                        voiceController.cancel();
                    } else if (voiceController != null) {
                        voiceController.hide();
                    }
                    break;
                // Commits only when an IME is attached, but resets the composing state in every
                // case.
                case MSG_RESET_COMPOSING:
                    if (ime != null) {
                        commitVoiceText();
                    }
                    composingState.reset();
                    break;
                // Posted by onPreparedChanged with a 2 s delay while the composing state is
                // paused.
                case MSG_RESET_PAUSE_COMPOSING:
                    if (debugLog) {
                        Logger.debugTag(TAG, " Handler : pause delayed");
                    }
                    if (ime != null) {
                        commitVoiceText();
                        composingState.reset();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * hasSupportedLocale compares these entries with the locale tags of the enabled subtypes.
     */
    private List<String> supportedLocales = new ArrayList<>();
    /**
     * The text being composed: the recognized input plus the text before and after the cursor.
     * onBeginningOfSpeech replaces it with a new instance, and many paths reset it after
     * committing.
     */
    private ComposingState composingState = new ComposingState();
    private VoiceInputStatistics statistics = new VoiceInputStatistics();

    private VoiceManager() {
    }

    /**
     * Reloads the config when the speech or dynamic flag is set, when the locale language or mini
     * dictionary name has changed, or when applyConfigItem asked for it. The reload is skipped
     * while a controller exists, so a running session keeps its pid and url. The flags then stay
     * set, and the reload happens at the first check after onLoadingChanged drops the controller.
     */
    private void checkConfigChanged() {
        String language = VoiceLanguageEngineUtil.getLocaleLanguage();
        String name = SimejiDictionary.getMiniDictName();
        boolean speechChanged = isSpeechConfigChanged();
        boolean dynamicChanged = isDynamicConfigChanged();
        boolean localeChanged = !language.equals(lastLocaleLanguage);
        boolean dictChanged = !name.equals(lastMiniDictName);
        boolean anyChanged = speechChanged || dynamicChanged || localeChanged || dictChanged;
        if (anyChanged || this.configChanged) {
            if (!isControllerReady()) {
                // Must run before loadSpeechFlag, because loadSpeechFlag builds its preference key
                // from the pid loaded here.
                loadVoiceConfigItem();
                loadSpeechFlag();
                lastMiniDictName = name;
                lastLocaleLanguage = language;
                this.configChanged = false;
                setSpeechConfigChanged(false);
                setDynamicConfigChanged(false);
            }
        }
    }

    /**
     * Builds a VoiceSdkInputView only when no controller exists and none is passed in; an existing
     * controller is kept and the passed view is ignored. The tracker is created once per
     * controller. Returns false and records a permission request when RECORD_AUDIO is not granted,
     * and startVoiceSdkInput then does not start.
     */
    private boolean prepareController(VoiceController view) {
        if (voiceController == null) {
            if (view == null) {
                voiceController = new VoiceSdkInputView(App.requireInstance());
            } else {
                voiceController = view;
            }
            voiceController.setVoiceListener(this);
        }
        // Left disabled until restore turns it back on.
        voiceController.setEnabled(false);

        if (inputTracker == null) {
            inputTracker = new VoiceInputTracker(voiceController);
        }

        if (ContextCompat.checkSelfPermission(App.requireInstance(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            recordPermissionRequest();
            return false;
        }
        return true;
    }

    /**
     * Does nothing unless the logcat switch preference is on; the end character differs between
     * debug and release builds.
     */
    private void configureLogcat() {
        if (isLogcatEnabled()) {
            LogOptionsBuilder ob = Logcat.newOptions();
            ob.setFile(FileUtils.ensureDir(VoiceConstants.voiceRecordDir));
            ob.setMessage("voicelogcat");
            if (debugLog) {
                ob.setEndChar(63);
            } else {
                ob.setEndChar(16);
            }
            ob.setStartChar(63);
            Logcat.init(App.requireInstance(), ob.build());
        }
    }

    private boolean isLegacyAndroid() {
        // Android 12 is API level 31 (VERSION_CODES.S), so this is true only below it.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
    }

    private boolean isLogcatEnabled() {
        if (logcatSwitch == null) {
            logcatSwitch = UserPreference.getBoolean(App.requireInstance(), "key_voice_logcat_switch", false);
        }
        return logcatSwitch;
    }

    /**
     * Clears validConfig first, so each early return leaves the config marked invalid. The key
     * "default_voice_cache" counts as no config. On success model, pid and url are replaced
     * together; model may be empty, since only pid and url are checked.
     */
    private void loadVoiceConfigItem() {
        String key = VoiceLanguageEngineUtil.getVoiceConfigKey();
        validConfig = false;
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if ("default_voice_cache".equals(key)) {
            return;
        }
        VoiceConfigItem item = VoiceConfigItem.parse(key);
        if (item == null) {
            return;
        }
        if (TextUtils.isEmpty(item.pid) || TextUtils.isEmpty(item.url)) {
            return;
        }
        model = item.model;
        pid = item.pid;
        url = item.url;
        validConfig = true;
    }

    /**
     * Disabled unless a preference keyed by the current pid is true; with no pid, voice stays
     * disabled.
     */
    private void loadSpeechFlag() {
        voiceEnabled = false;
        if (TextUtils.isEmpty(pid)) {
            return;
        }
        String key = VoiceLanguageEngineUtil.getSpeechConfigKey(pid);
        voiceEnabled = UserPreference.getBoolean(App.requireInstance(), key, false);
    }

    private void logVoiceEvent(String message, boolean show) {
        if (isLogcatEnabled()) {
            // The current time in milliseconds is appended to every message.
            Logcat.get().newEntry().tag(TAG).message(message + System.currentTimeMillis()).print(show);
        }
    }

    private void notifyResultListener(ComposingState composingState) {
        // Reads the field once, so the null check and the call use the same listener.
        VoiceResultListener listener = resultListener;
        if (listener != null) {
            listener.onResult(composingState);
        }
    }

    /**
     * Records that the prompt was shown, moves the previous timestamp into the "prev" key, stores
     * the current time, and then counts one more denial.
     */
    private void recordPermissionRequest() {
        StatisticManager2.onEvent(100480);
        MainProcessPrefs.putBoolean(App.requireInstance(), "key_voice_audio_permission_showed", true);
        long last = MainProcessPrefs.getLong(App.requireInstance(), "key_voice_audio_permission_timestamp", 0);
        MainProcessPrefs.putLong(App.requireInstance(), "key_voice_audio_permission_prev_timestamp", last);
        MainProcessPrefs.putLong(App.requireInstance(), "key_voice_audio_permission_timestamp", System.currentTimeMillis());
        updatePermissionDenyCount();
    }

    // Counts consecutive denials downwards; after five the permission prompt is no longer shown
    private void updatePermissionDenyCount() {
        if (MainProcessPrefs.getBoolean(App.requireInstance(), "key_voice_audio_should_shown", true)) {
            int count = MainProcessPrefs.getInt(App.requireInstance(), "key_voice_audio_permission_status_count", 0);
            // Any grant streak restarts at -1; otherwise the count goes one lower. Example: 3
            // becomes -1, and -4 becomes -5, which reaches the limit and hides the prompt. Once
            // the prompt is hidden, the else branch keeps the counter at 0.
            count = count > 0 ? -1 : count - 1;
            if (count <= -5) {
                MainProcessPrefs.putBoolean(App.requireInstance(), "key_voice_audio_should_shown", false);
            }
            MainProcessPrefs.putInt(App.requireInstance(), "key_voice_audio_permission_status_count", count);
        } else {
            MainProcessPrefs.putInt(App.requireInstance(), "key_voice_audio_permission_status_count", 0);
        }
    }

    // Counts consecutive grants upwards; after five the permission prompt is shown again
    private void updatePermissionGrantCount() {
        if (!MainProcessPrefs.getBoolean(App.requireInstance(), "key_voice_audio_should_shown", true)) {
            int count = MainProcessPrefs.getInt(App.requireInstance(), "key_voice_audio_permission_status_count", 0);
            // The mirror of the denial counter. Example: -2 becomes 1, and 4 becomes 5, which
            // shows the prompt again. onReadyForSpeech calls this on every ready callback, so five
            // sessions that reach "ready" restore the prompt.
            count = count < 0 ? 1 : count + 1;
            if (count >= 5) {
                MainProcessPrefs.putBoolean(App.requireInstance(), "key_voice_audio_should_shown", true);
            }
            MainProcessPrefs.putInt(App.requireInstance(), "key_voice_audio_permission_status_count", count);
        } else {
            MainProcessPrefs.putInt(App.requireInstance(), "key_voice_audio_permission_status_count", 0);
        }
    }

    /**
     * Setting exited stops the final branch of onListeningStart from committing the same session
     * again.
     */
    private void markVoiceFinished() {
        if (composingState != null) {
            composingState.reset();
        }
        voiceInputting = false;
        returningText = false;
        exited = true;
    }

    /**
     * True from a successful prepareController until a pause, teardown or restore clears it;
     * isVoiceActive, isListening and isVoiceInputting all return it.
     */
    private boolean voiceInputting;

    private void sendPauseMessage() {
        // Sent with no delay; cancelPauseMessage at the beginning of speech can still remove it if
        // it has not run yet.
        handler.sendEmptyMessage(MSG_END_VOICE_INPUT);
    }

    private void cancelPauseMessage() {
        handler.removeMessages(MSG_END_VOICE_INPUT);
    }

    /**
     * endOfSpeech is set by onEndOfSpeech and cleared by startVoiceInput or the session's end.
     */
    private boolean handleStopIfEnded() {
        if (endOfSpeech) {
            onStopRequested();
            stopHandled = true;
            return true;
        }
        return false;
    }

    /**
     * Fetches the engine config first, then refuses with a toast while in search or the app store.
     * When immediate is set, it finishes the keyboard's composing text before switching, so that
     * text is not lost. Trigger values 0, 1 and 2 each log their own event; any other value logs
     * none.
     */
    private void startGoogleVoice(int trigger, boolean immediate, boolean fallback) {
        if (debugLog) {
            Logger.debugTag(TAG, "use google voice");
        }
        VoiceConfigFetcher.fetchEngineConfig();
        if (VoiceInputSwitcher.isInGoogleSearch() || VoiceInputSwitcher.isInAppStore()) {
            ToastHelper.getInstance().showResourceWithDuration(R.string.txt_voice_typing_cannot_be_useed, Toast.LENGTH_LONG);
            return;
        }
        if (ime != null && immediate) {
            ime.getKeyboardState().finishComposing(ime.getController().getInputStateSnapshot());
        }
        VoiceInputSwitcher.startVoiceInput(ime, fallback);
        switch (trigger) {
            case 0:
                StatisticManager2.onEvent(100711);
                break;
            case 1:
                StatisticManager2.onEvent(100713);
                break;
            case 2:
                StatisticManager2.onEvent(100715);
                break;
        }
    }

    /**
     * Commits only non-empty input, then finishes composing on the connection and notifies the
     * result listener. It does not reset composingState; each caller does that afterwards.
     */
    private void commitVoiceText() {
        if (ime == null) {
            return;
        }
        if (composingState == null) {
            return;
        }
        if (!TextUtils.isEmpty(composingState.input)) {
            ime.getInputSettings().commitComposing(composingState);
            if (inputConnection != null) {
                inputConnection.finishComposingText();
            }
            notifyResultListener(composingState);
        }
    }

    /**
     * With a network it switches to the keyboard view and starts the recognizer with restart set
     * to true, so the start is immediate rather than queued; the immediate flag is used only on
     * the path without a network. Without a network it falls back to startGoogleVoice with
     * fallback set to true.
     */
    private void startVoiceSdk(int trigger, VoiceController view, boolean immediate) {
        if (NetworkUtils.isNetworkAvailable()) {
            StatisticManager2.onEvent(102045);
            StatisticManager2.onEvent(102051);
            if (debugLog) {
                Logger.debugTag(TAG, "use voice sdk");
            }
            InputViewSwitcher.getInstance().switchViewType(InputViewSwitcher.VIEW_KEYBOARD);
            startVoiceSdkInput(view, true);
            VoiceInputSwitcher.logVoiceStart();
            StatisticManager2.onEvent(100423);
            reportVoiceInputStart();
            switch (trigger) {
                case 0:
                    StatisticManager2.onEvent(100710);
                    break;
                case 1:
                    StatisticManager2.onEvent(100712);
                    break;
                case 2:
                    StatisticManager2.onEvent(100714);
                    break;
            }
        } else {
            StatisticManager2.onEvent(102046);
            startGoogleVoice(trigger, immediate, true);
        }
    }

    public void reportVoiceInputStart() {
        StatisticManager2.sendEvent(200602, getVoiceSessionKey());
    }

    /**
     * Double-checked locking: only the first calls pay for the lock, and the volatile field makes
     * the constructed instance visible to other threads.
     */
    public static VoiceManager getInstance() {
        if (instance == null) {
            synchronized (VoiceManager.class) {
                if (instance == null) {
                    instance = new VoiceManager();
                }
            }
        }
        return instance;
    }

    public boolean isSpeechFlagSet() {
        return speechFlag;
    }

    /**
     * Debug builds also ask for the audio data and an output file. A missing pid or url hands the
     * input to VoiceInputSwitcher and reports the error, yet the parameters are still built.
     */
    public void buildRealtimeParams() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        if (debugLog) {
            paramsMap.put("accept-audio-data", true);
            paramsMap.put("outfile", "/sdcard/out.pcm");
        }

        if (TextUtils.isEmpty(pid) || TextUtils.isEmpty(url)) {
            VoiceInputSwitcher.startVoiceInputOrToast(ime);
            ErrorReporter.report(TAG + " initMap()...url or pid is null. mPid = " + pid + " mUrl = " + url);
        }

        try {
            if (ime != null) {
                EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
                // The action is cleared only when MULTI_LINE is the only flag bit set. Example: a
                // single-line field with IME_ACTION_SEARCH sends 3, and the same field as a plain
                // multi-line field sends 0; a multi-line field that also has a caps flag keeps its
                // action.
                int inputAction = editorInfo.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                if ((editorInfo.inputType & InputType.TYPE_MASK_FLAGS) == InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
                    inputAction = 0;
                }
                JSONObject subObj = new JSONObject();
                subObj.put("app_version", 487);
                subObj.put("system_version", Build.VERSION.SDK_INT);
                subObj.put("os", "facemoji-android");
                subObj.put("app", editorInfo.packageName);
                subObj.put("input_type", editorInfo.inputType);
                subObj.put("input_action", inputAction);
                // Stored as a JSON string, so the outer object carries it as a string value, not a
                // nested object.
                paramsMap.put("realtime-data", subObj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        realtimeParams = new JSONObject(paramsMap).toString();
    }

    /**
     * Reloads the config first and returns false without a valid one. It returns true as soon as
     * any supported locale equals an enabled subtype's locale tag; an empty list gives false.
     */
    public boolean hasSupportedLocale() {
        checkConfigChanged();
        if (!validConfig) {
            return false;
        }
        boolean has = false;

        List<Subtype> subtypes = SubtypeManager.getEnabledSubtypes();
        List<String> languages = new ArrayList<>();
        for (Subtype subtype : subtypes) {
            languages.add(subtype.getLocaleTag());
        }

        for (String language : supportedLocales) {
            if (languages.contains(language)) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Gives the same result as isVoiceSdkReady; both reload the config first.
     */
    public boolean isVoiceReady() {
        checkConfigChanged();
        return validConfig && voiceEnabled;
    }

    public boolean isEndOfSpeech() {
        return endOfSpeech;
    }

    /**
     * True only when the cursor is still at the position recorded when speech began and some text
     * has been committed. With inputType still -1, it is true only if the connection also reports
     * -1.
     */
    public boolean canReuseInput() {
        if (inputConnection == null) {
            return false;
        }

        return inputConnection.getCursorPosition() == inputType && !TextUtils.isEmpty(commitText);
    }

    /**
     * The user switch defaults to true, so it needs the network and a ready config.
     */
    public boolean isVoiceSdkUserEnabled() {
        boolean enabled = UserPreference.getBoolean(App.requireInstance(), "key_voice_sdk_user_enable", true);
        return NetworkUtils.isNetworkAvailable() && enabled && isVoiceSdkReady();
    }

    public boolean isControllerReady() {
        return voiceController != null;
    }

    /**
     * Reads the flag that the deny and grant counters keep.
     */
    public boolean shouldShowPermissionDialog() {
        return MainProcessPrefs.getBoolean(App.requireInstance(), "key_voice_audio_should_shown", true);
    }

    public boolean isVoiceSdkAvailable() {
        boolean available = NetworkUtils.isNetworkAvailable() && isVoiceSdkReady();
        return available;
    }

    public boolean isVoiceSdkReady() {
        checkConfigChanged();
        return voiceEnabled && validConfig;
    }

    public void setIme(SimejiIME ime) {
        this.ime = ime;
    }

    /**
     * Also drops the connection and the logcat switch cache, so the next IME reads them again.
     */
    public void releaseIme() {
        ime = null;
        inputConnection = null;
        logcatSwitch = null;
    }

    /**
     * Commits pending text first, because onLoadingChanged(true) discards it. That call then
     * clears voiceInputting again, mutes and drops the controller, and ends the session.
     */
    public void onOrientationChanged() {
        if (debugLog) {
            Logger.debugTag(TAG, "onOrientationChanged: ");
        }
        returningText = false;
        if (ime != null) {
            commitVoiceText();
        }
        composingState.reset();
        this.voiceInputting = true;
        onLoadingChanged(true);
    }

    public void setResultListener(VoiceResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Does nothing without a controller. It re-enables the controller that prepareController
     * disabled, and when reset is set it clears the composing state without committing it. A
     * session still taking speech is closed: flags cleared, onRestored called, panel hidden.
     */
    public void restore(boolean reset) {
        if (!isControllerReady()) return;
        Logger.debugTag(TAG, "restore: ");
        if (voiceController != null) {
            voiceController.setEnabled(true);
        }
        if (reset && composingState != null) {
            composingState.reset();
        }
        if (voiceInputting) {
            returningText = false;
            voiceInputting = false;
            onRestored();
            if (voiceController != null) {
                voiceController.hide();
            }
        }
    }

    @Override
    public void onPlayingChanged(boolean immediate) {
        startVoiceSdkInput(null, immediate);
    }

    @Override
    public void onPreparedChanged(boolean pause) {
        if (debugLog) {
            Logger.debugTag(TAG, " VoiceSDKManager pauseVoiceSDKInput ----> " +
                    " ,mIsVoiceInputting: " + voiceInputting +
                    " ,mIsReturningText: " + returningText +
                    " ,isPaused: " + composingState.paused +
                    " ,mIsExited: " + exited +
                    " ,immediately: " + pause);
        }

        // Acts only while a session is taking speech. A paused state defers the commit by 2 s,
        // replacing any deferred commit already queued. Otherwise pause commits and resets at
        // once, and without pause the text stays for a later commit.
        if (voiceInputting) {
            if (debugLog) {
                Logger.debugTag(TAG, "pauseVoiceSDKInput: ");
            }
            logVoiceEvent("pauseVoiceSDKInput: ", false);
            voiceInputting = false;
            if (composingState.paused) {
                handler.removeMessages(MSG_RESET_PAUSE_COMPOSING);
                handler.sendEmptyMessageDelayed(MSG_RESET_PAUSE_COMPOSING, 2000);
            } else {
                returningText = false;
                if (pause) {
                    if (ime != null) {
                        commitVoiceText();
                    }
                    if (composingState != null) {
                        composingState.reset();
                    }
                }
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean immediate) {
        if (debugLog) {
            Logger.debugTag(TAG, "finishVoiceSDKInput: " + immediate);
        }

        // Clears every session flag before anything else, so callbacks that come during teardown
        // see the session as ended.
        voiceInputting = false;
        active = false;
        returningText = false;
        exited = true;

        if (ime != null) {
            ime.getKeyboardState().resume();
        }
        if (statistics.hasRecordedWords()) {
            statistics.reportVoiceResult();
        }
        statistics.reset();

        // Posted rather than run here, so the handler processes it after this method has returned.
        sendPauseMessage();
        // When immediate is false the pending text is committed, taking savedText if paused; when
        // true it is discarded by the reset below.
        if (!immediate) {
            if (composingState.paused) {
                composingState.input = savedText;
            }
            if (ime != null) {
                commitVoiceText();
            }
        }
        composingState.reset();

        // Dropping the controller and tracker makes the next prepareController build new ones;
        // queued start messages are removed, so none runs against a missing controller.
        if (voiceController != null) {
            voiceController.setMuted(immediate);
            voiceController = null;
        }
        if (inputTracker != null) {
            inputTracker.reset();
            inputTracker = null;
        }
        logcatSwitch = null;
        if (handler != null) {
            handler.removeMessages(MSG_START_VOICE_INPUT);
        }
    }

    @Override
    public void onListeningStart() {
        if (debugLog) {
            Logger.debugTag(TAG, "commitBeforePerformActionIfWaitingForResult ----> " + "mIsVoiceInputting: " + voiceInputting + " ,mIsReturningEmoji: " + returningEmoji +
                    " ,mIsReturningText: " + returningText + " ,isPaused: " + composingState.paused + " ,mIsExited: " + exited);
        }

        // While text or emoji is on its way back, pending text is committed and the session is
        // marked finished. This happens when it is still inputting, or when it is paused.
        if (returningText || returningEmoji) {
            if (voiceInputting) {
                commitVoiceText();
                markVoiceFinished();
                return;
            } else if (composingState != null && composingState.paused) {
                commitVoiceText();
                composingState.input = savedText;
                markVoiceFinished();
                return;
            }
        }

        // Otherwise it commits once, the first time while exited is false and input is non-null.
        if (!exited) {
            exited = true;
            if (composingState != null && composingState.input != null) {
                commitVoiceText();
                markVoiceFinished();
            }
        }
    }

    @Override
    public void onListeningStop() {
        // Only debug builds do anything: they write sn and commitText to a timestamped file and
        // show a toast, or show "empty !!" when either is empty.
        if (debugLog) {
            if (!TextUtils.isEmpty(sn) && !TextUtils.isEmpty(commitText)) {
                StringBuilder sb = new StringBuilder();
                sb.append("sn : ").append(sn);
                sb.append("\n commitText : ").append(commitText);
                String output = null;
                try {
                    String fileName = VoiceConstants.snAndVoiceDir + System.currentTimeMillis() + ".txt";
                    output = sb.toString();
                    boolean saved = FileUtils.writeFile(fileName, output);
                    if (saved) {
                        ToastHelper.getInstance().show2("saved success !! sn : " + sn + "， commitText : " + commitText);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                ToastHelper.getInstance().show2("empty !!");
            }
        }
    }

    public void setSpeechFlag(boolean enable) {
        speechFlag = enable;
    }

    /**
     * Stores the cursor position reported by the caller, then calls the onStopRequested hook.
     */
    public void updateInputType(int inputType) {
        this.inputType = inputType;
        onStopRequested();
    }

    /**
     * Kept both in memory and in preferences; in the skin process the getter reads the preference
     * again on every call.
     */
    public void setSpeechConfigChanged(boolean value) {
        this.speechConfigChanged = value;
        UserPreference.putBoolean(App.requireInstance(), "key_speech_config_changed", value);
    }

    public void setDynamicConfigChanged(boolean value) {
        this.dynamicConfigChanged = value;
        UserPreference.putBoolean(App.requireInstance(), "key_voice_dynamic_config_changed", value);
    }

    public void setVoiceConfigItem(String config) {
        voiceConfigItemCache = config;
        UserPreference.putString(App.requireInstance(), "voice_config_item", config);
    }

    public boolean isCjkModel() {
        // Case-insensitive match against three model names; a null model gives false.
        return model != null && (model.toLowerCase().equals("cantonese") || model.toLowerCase().equals("chinese") || model.toLowerCase().equals("japanese"));
    }

    public void reportTrigger() {
        statistics.reportVoiceTrigger(inputConnection, sn, inputType);
    }

    public void onStopRequested() {
    }

    public void reportVoiceSessionStart() {
        StatisticManager2.sendEvent(200603, getVoiceSessionKey());
    }

    @Override
    public void onBeginningOfSpeech() {
        if (Logger.enabled) {
            Logger.debugTag(TAG, "onBeginningOfSpeech");
        }

        // Reports and clears the previous utterance's statistics before the new one starts.
        if (statistics.hasRecordedWords()) {
            statistics.reportVoiceResult();
        }
        statistics.reset();

        speechFlag = false;

        // While paused it returns here, so the paused composing state and its text are kept.
        if (composingState.paused) {
            return;
        }

        TimeManager.getInstance().startVoiceTotal();
        speechStartTime = System.currentTimeMillis();
        StatisticManager2.onEvent(100635);
        speechStarted = true;
        // Removes a queued end message, so the panel is not returned while the user is speaking.
        cancelPauseMessage();
        if (ime != null) {
            inputConnection = ime.getRichInputConnection();
            if (returningEmoji) {
                commitVoiceText();
                returningText = false;
            }
            // The cursor position here is the start position that canReuseInput and the reports
            // compare against later.
            inputType = inputConnection.getCursorPosition();
            lastInputType = inputType;
            // A new state holds the word before the cursor and the current text, which give the
            // recognized text its context.
            composingState = new ComposingState();
            String beforeText = VoiceInputTextHandler.getLastWordBeforeCursor(inputConnection);
            composingState.before = beforeText;
            String afterText = VoiceInputTextHandler.getCurrentInputText(inputConnection);
            composingState.after = afterText;
            if (voiceController != null) {
                voiceController.reset();
            }
            partialEnabled = false;
        }
    }

    private boolean speechStarted;

    public void startVoiceInput(VoiceController view, boolean immediate, int trigger) {
        ActionDispatcher.getInstance().reset();
        VoiceWordLogManager.getInstance().finishEditing(false);
        // Cleared first, so an end of speech left over from the previous session cannot block this
        // start.
        endOfSpeech = false;
        if (!VoiceInputSwitcher.supportsVoiceInput(ime)) {
            ToastHelper.getInstance().showResource(R.string.password_deny_voice_input);
            return;
        }
        if (shouldUseVoiceSdk()) {
            StatisticManager2.onEvent(100690);
        }
        boolean permit = new PermissionUtils(App.requireInstance()).hasPermission(App.requireInstance(), Manifest.permission.RECORD_AUDIO);
        if (permit) {
            StatisticManager2.onEvent(102038);
            // With the permission granted, the other path wins whenever the SDK is not ready and
            // that path is available. The SDK is used when it is ready, and the other path is used
            // anyway as a last resort.
            if (ime != null
                    && !isVoiceSdkReady()
                    && VoiceInputSwitcher.isVoiceInputAvailable(ime)) {
                startGoogleVoice(trigger, immediate, false);
                return;
            }
            if (isVoiceSdkReady()) {
                startVoiceSdk(trigger, view, immediate);
            } else {
                StatisticManager2.onEvent(102042);
                startGoogleVoice(trigger, immediate, false);
            }
            return;
        }

        // Counts attempts made without the permission, starting at 1 and capped at 5. Example: the
        // first attempt reads 1 and stores 2. The fourth reads 4, which is above 3, so it uses the
        // other path if available instead of asking again.
        int count = MainProcessPrefs.getInt(App.requireInstance(), "permission_tag", 1);
        if (count > 3) {
            if (ime != null && VoiceInputSwitcher.isVoiceInputAvailable(ime)) {
                startGoogleVoice(trigger, immediate, false);
                StatisticManager2.onEvent(102058);
                return;
            }
            StatisticManager2.onEvent(102059);
        }
        if (count <= 4) {
            count++;
        }
        MainProcessPrefs.putInt(App.requireInstance(), "permission_tag", count);

        // Without a rationale it requests the permission directly. With one it hides the keyboard
        // window and opens PermissionActivity.
        boolean should = PermissionManager.getInstance().shouldShowRationale(new String[]{Manifest.permission.RECORD_AUDIO}, "permission_voice_denied");
        if (!should) {
            requestPermissionAndStart(trigger, view, immediate);
        } else {
            if (InputViewSwitcher.getInstance() != null && InputViewSwitcher.getInstance().getIme() != null) {
                InputViewSwitcher.getInstance().getIme().hideImeWindow();
            }
            PermissionActivity.start(App.requireInstance(), new String[]{Manifest.permission.RECORD_AUDIO});
        }
    }

    /**
     * onGranted repeats the choice made for an already granted permission. onDenied hands the
     * denial to VoicePermissionResultHandler with request code 103.
     */
    private void requestPermissionAndStart(int trigger, final VoiceController view, final boolean immediate) {
        PermissionManager.getInstance().checkPermission(App.requireInstance(), new PermissionCallback() {
            @Override
            public void onGranted() {
                StatisticManager2.onEvent(102038);
                if (ime != null
                        && !isVoiceSdkReady()
                        && VoiceInputSwitcher.isVoiceInputAvailable(ime)) {
                    startGoogleVoice(trigger, immediate, false);
                    return;
                }
                if (isVoiceSdkReady()) {
                    startVoiceSdk(trigger, view, immediate);
                } else {
                    StatisticManager2.onEvent(102042);
                    startGoogleVoice(trigger, immediate, false);
                }
            }

            @Override
            public void onDenied() {
                StatisticManager2.onEvent(102039);
                new VoicePermissionResultHandler().handlePermissionRequest(App.requireInstance(), PermissionUtils.audioPermissions, 103, true);
            }
        }, PermissionUtils.audioPermissions);
    }

    /**
     * Skips the start while end of speech has been received and the session has not ended.
     * voiceInputting becomes true only after prepareController confirms the microphone permission.
     */
    public void startVoiceSdkInput(VoiceController view, boolean restart) {
        if (debugLog) {
            Logger.debugTag(TAG, "startVoiceSDKInput: " + "view = " + view + " ,immediately = " + restart);
        }
        // A blocked start still runs onStopRequested and marks the stop as handled.
        if (handleStopIfEnded()) {
            return;
        }

        VoiceWordLogManager.getInstance().finishEditing(false);
        reportVoiceSessionStart();
        logVoiceEvent("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550", false);
        logVoiceEvent("startVoiceSDKInput: ", false);
        // Set before the permission check, so isLoading reports true even when prepareController
        // then refuses.
        active = true;
        if (prepareController(view)) {
            voiceInputting = true;
            speechStarted = false;
            // Pauses the controller before the parameters and logcat are prepared. restart starts
            // the recognizer now; otherwise the start is queued and waits for receivedFinish.
            voiceController.pause();
            buildRealtimeParams();
            configureLogcat();
            if (restart) {
                onImmediateStart();
            } else {
                handler.sendEmptyMessage(MSG_START_VOICE_INPUT);
            }
            // Until this session reports its end of speech, the end message cancels the controller
            // instead of hiding it.
            endOfSpeechReceived = false;
            if (ime != null) {
                ime.getInputSettings().onVoiceInputStart();
            }
        }
    }

    public void onRestored() {
    }

    /**
     * Runs once, the next time the calling thread's queue goes idle, because returning false
     * removes the handler. The calling thread must have a Looper. The availability check runs on
     * the calling thread, and the event is sent from a worker thread.
     */
    public void scheduleVoiceIdleReport() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // Both the check and the key are taken on the calling thread; the worker thread
                // only sends the event.
                final boolean available = isVoiceSdkAvailable();
                final String voiceSessionKey = available ? getVoiceSessionKey() : null;
                WorkerThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (available) {
                            StatisticManager2.sendEvent(200621, voiceSessionKey);
                        }
                    }
                });
                return false;
            }
        });
    }

    public void onImmediateStart() {
        // Cleared so a later queued start waits for this session's results or error. Needs a
        // controller, so it may only run after prepareController has succeeded.
        receivedFinish = false;
        voiceController.showVoiceView(true);
        VoiceSdk.start(App.requireInstance(), url, pid, realtimeParams, this);
    }

    // The voice SDK is only used below Android 12
    public boolean shouldUseVoiceSdk() {
        // Reads as ((fallback unavailable and voice ready) or user-enabled SDK) and legacy
        // Android. Example: with the fallback available and the user switch off it is false. On
        // Android 12 and above it is false in every case.
        return (!VoiceInputSwitcher.isVoiceInputAvailable(ime) && isVoiceReady() || isVoiceSdkUserEnabled()) && isLegacyAndroid();
    }

    /**
     * Records the committed text, then reports it with the joined subtype languages as flag and
     * "model/pid/url" as the model string. Example: model "english", pid "p" and url "u" give
     * "english/p/u".
     */
    public void recordAndReportCommit() {
        statistics.recordInput(commitText, inputConnection, lastInputType, inputType);
        StringBuilder flagBuilder = new StringBuilder();
        flagBuilder.append(model).append("/");
        flagBuilder.append(pid).append("/");
        flagBuilder.append(url);
        String modelUrl = flagBuilder.toString();
        String combinedLanguages = VoiceLanguageEngineUtil.joinSubtypeLanguages("&");
        String flag = combinedLanguages;
        int from = lastInputType;
        int to = inputType;
        statistics.reportVoiceCommit(sn, inputConnection, from, to, flag, modelUrl);
    }

    public void applyConfigItem(VoiceConfigItem item) {
        // Sets the fields without checking them and leaves validConfig alone. The forced reload in
        // the next checkConfigChanged, once no controller exists, may then overwrite them from the
        // stored key.
        if (item == null) return;
        model = item.model;
        url = item.url;
        pid = item.pid;
        configChanged = true;
        if (voiceInputting) {
            VoiceWordLogManager.getInstance().finishEditing(false);
        }
    }

    public String getVoiceSessionKey() {
        // The local "model" holds the joined subtype languages, while this.model is the engine
        // model. The key is "engine model/languages/dictionary language", and a null engine model
        // appears as "null".
        String model = VoiceLanguageEngineUtil.joinSubtypeLanguages("&");
        String language = VoiceLanguageEngineUtil.getDictLanguage();
        StringBuilder sb = new StringBuilder();
        sb.append(this.model).append("/");
        sb.append(model).append("/");
        sb.append(language);
        return sb.toString();
    }

    public boolean isDynamicConfigChanged() {
        // Read lazily from preferences; in the skin process it is read again on every call instead
        // of trusting the cached copy.
        if (dynamicConfigChanged == null || App.requireInstance().isSkinProcess()) {
            dynamicConfigChanged = UserPreference.getBoolean(App.requireInstance(), "key_voice_dynamic_config_changed", false);
        }
        return dynamicConfigChanged;
    }

    public boolean isSpeechConfigChanged() {
        if (speechConfigChanged == null || App.requireInstance().isSkinProcess()) {
            speechConfigChanged = UserPreference.getBoolean(App.requireInstance(), "key_speech_config_changed", false);
        }
        return speechConfigChanged;
    }

    public String getVoiceConfigItem() {
        //语音配置未初始化，则查询
        if (TextUtils.isEmpty(voiceConfigItemCache)) {
            voiceConfigItemCache = UserPreference.getString(App.requireInstance(), "voice_config_item", "");
        }
        return voiceConfigItemCache;
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        if (Logger.enabled) {
            Logger.debugTag(TAG, "onEndOfSpeech");
        }

        // From now on, the end message hides the controller instead of cancelling it.
        endOfSpeechReceived = true;
        if (voiceController != null && partialEnabled) {
            voiceController.show();
        }

        // Blocks further startVoiceSdkInput calls until the session ends or startVoiceInput clears it.
        endOfSpeech = true;
    }

    @Override
    public void onError(int error) {
        // Setting receivedFinish releases a waiting start. No text is committed here; the end
        // message's onPreparedChanged(true) commits whatever is pending.
        receivedFinish = true;
        endOfSpeech = false;
        sendPauseMessage();
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        Logger.debugTag(TAG, "onEvent");
    }

    @Override
    public void onPartialResults(Bundle partialResults) {

    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        if (Logger.enabled) {
            Logger.debugTag(TAG, "onReadyForSpeech");
        }
        // Measures the time between successive ready callbacks and reports only gaps of at most
        // 1800 ms. Example: 1200 ms is reported, while 2500 ms is only logged. The first callback
        // only stores the time.
        long now = System.currentTimeMillis();
        if (lastReadyTime != 0) {
            int partial = (int) (now - lastReadyTime);
            if (Logger.enabled) {
                Logger.debugTag(TAG, "ready interval : " + partial);
            }
            logVoiceEvent("ready partial : " + partial + ",time: ", false);
            if (partial <= 1800) {
                StatisticManager2.onEventValue(200515, partial);
            }
        }
        lastReadyTime = now;

        // Each ready callback counts as a grant, since the microphone opened.
        updatePermissionGrantCount();
        if (inputTracker != null) {
            inputTracker.reset();
        }
    }

    @Override
    public void onResults(Bundle results) {
        receivedFinish = true;
        endOfSpeech = false;
        // Only the first candidate is used; it is also kept in commitText for canReuseInput and
        // the reports. The end message is posted even when there is no text.
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (texts != null && !texts.isEmpty()) {
            composingState.input = texts.get(0);
            commitText = texts.get(0);
            commitVoiceText();
            composingState.reset();
        }
        sendPauseMessage();
    }

    @Override //实时录音音量
    public void onRmsChanged(float rmsdB) {
        // Maps the level to 0..1: below 8 gives 0, from 8 up to 2000 it is divided by 2000, and
        // 2000 or more gives 1. Example: 500 gives 0.25, and 8 gives 0.004.
        float volume;
        if (rmsdB >= 2000) {
            volume = 1.0f;
        } else if (rmsdB >= 8) {
            volume = rmsdB / 2000;
        } else {
            volume = 0;
        }

        if (voiceController != null) {
            voiceController.setVolume(volume);
        }
    }

    // State the IME, the dialogs, the translate bar and the voice panel read.
    public boolean active;
    /**
     * prepareInput clears both for each new editor; their setters set them.
     */
    private boolean inputStarted;
    private boolean reported;

    /** The voice panel is up: set when a session starts, cleared when it is left. */
    public boolean isActive() {
        return active;
    }

    /** Clearing it closes the voice session, as when the translate bar takes the panel's place. */
    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            restore(true);
        }
    }

    /** Voice text is being composed into the editor. */
    public boolean isVoiceActive() {
        return voiceInputting;
    }

    public boolean isVoiceInputting() {
        return voiceInputting;
    }

    public boolean isVoiceInputShowing() {
        // False after onLoadingChanged, which drops the controller even if active is still set.
        return active && voiceController != null;
    }

    /** Voice typing through the recognizer can be used now (network and a valid config). */
    public boolean isVoiceEnabled() {
        return isVoiceSdkAvailable();
    }

    /** A session is taking speech: keys are not repeated meanwhile. */
    public boolean isListening() {
        return voiceInputting;
    }

    /** The recognizer has heard the beginning of speech in this session. */
    public boolean isPlaying() {
        return voiceInputting && speechStarted;
    }

    public boolean isSpeaking() {
        // Set through setSpeechFlag and cleared at every beginning of speech.
        return speechFlag;
    }

    /** The panel is up but the recognizer has not started taking speech yet. */
    public boolean isLoading() {
        return active && !voiceInputting;
    }

    /** A new editor: take its connection and allow one trigger report for it. */
    public void prepareInput() {
        inputStarted = false;
        reported = false;
        if (ime != null) {
            inputConnection = ime.getRichInputConnection();
        }
    }

    public void setInputStarted(boolean started) {
        inputStarted = started;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    /** The engine model of the last session; empty before any. */
    public String getLastModel() {
        // Stays null until loadVoiceConfigItem or applyConfigItem sets the model, so callers can
        // receive null.
        return model;
    }

    /** The model the user picked in the language popup, or empty for the default. */
    public String getSavedLanguage() {
        return UserPreference.getString(App.requireInstance(), "key_voice_saved_model", "");
    }

    public void setModel(String model) {
        // Stored in the same preference that getSavedLanguage reads.
        UserPreference.putString(App.requireInstance(), "key_voice_saved_model", model);
    }

    /** Forgets the composing session: nothing of it is committed later. */
    public void clearSession() {
        if (composingState != null) {
            composingState.reset();
        }
        // Removes a queued composing reset, so the cleared session is not committed later.
        handler.removeMessages(MSG_RESET_COMPOSING);
        returningText = false;
        active = false;
    }
}
