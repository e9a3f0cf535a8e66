/*
 * Runs the keyboard's translation panel. start() saves the current subtype, resets the temp layout
 * queue, restores the last target language and shows loading. translate() sends text one request
 * at a time along one of two paths: an emoji target goes through the keyboard's suggestion engine,
 * and any other target is a network request on a worker thread. Each result or error code is
 * posted to the main thread for the view. setLanguages() changes the language pair and drops any
 * pending network result. finishTranslate() restores the saved subtype, saves the target language
 * and dismisses the view. The name-to-code maps start from bundled resources and are replaced by a
 * list fetched from the server.
 */
package app.translate;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import util.AppUtils;
import util.Logger;

import com.android.inputmethod.latin.SuggestionDispatcher;
import com.android.inputmethod.latin.SuggestedWords;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.dictionary.engine.Candidate;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardViewUtils;
import com.facemoji.lite.indian.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.util2.WorkerThreadPool;
import app.network.NetworkUtils;
import app.locale.Subtype;
import app.locale.SubtypeManager;
import app.input2.InputController;
import com.android.inputmethod.latin.InputLogic;
import app.dictionary2.WordSource;
import app3.ApiUrls;
import data.loader.StringSource;
import prefs.MainProcessPrefs;
import prefs.UserPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语言翻译功能
 *
 * @see TranslatePresenter
 */
public class TranslateManager implements TranslatePresenter {

    private static final String TAG = "TranslateManager";

    /**
     * True from start() until finishTranslate(). Network results that arrive while it is false are
     * not shown.
     */
    private boolean translating;
    /**
     * Emoji-path result handler. It joins the text of every candidate into one string, so a null
     * array shows an empty result. The UI work is posted to the main thread, and busy is cleared
     * only when a view exists.
     */
    private SuggestionDispatcher.OnGetCandidatesCallback callback = new SuggestionDispatcher.OnGetCandidatesCallback() {
        @Override
        public void onGetCandidates(final Candidate[] result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        StringBuilder sb = new StringBuilder();
                        if (result != null) {
                            for (int i = 0; i < result.length; i++) {
                                sb.append(result[i].text);
                            }
                        }
                        view.showResult(sb.toString());
                        busy = false;
                    }
                }
            });
        }
    };
    /**
     * Display name of the source language and a key into sourceLangs, or autoLabel, which is sent
     * to the server as "auto".
     */
    private String sourceLocal;
    /**
     * Display name of the target language and a key into targetLangs, or emojiLabel, which selects
     * the suggestion-engine path instead of the network.
     */
    private String targetLocal;

    // 翻译视图接口
    private TranslateView view;
    /**
     * Set by updateTargetLanguage whenever the target is the emoji label.
     */
    private boolean emojiMode;
    /**
     * The latest network request, read and written under this manager's monitor. A worker posts
     * its result only if its own source is still stored here, and setLanguages sets it to null to
     * discard a pending result.
     */
    private StringSource currentRequest;
    /**
     * Subtype active when start() ran; finishTranslate() selects it again.
     */
    private Subtype session;
    /**
     * Display name to language code. Both maps are only ever replaced whole, never edited after
     * publication, so a reader on another thread sees either the old map or the new one.
     */
    private volatile Map<String, String> sourceLangs, targetLangs;
    /**
     * True while a translation is outstanding. translate() ignores calls while it is set, and
     * isTranslating() reports it.
     */
    private boolean busy;

    /**
     * Main-thread handler that every view update is posted through.
     */
    private Handler handler = AppUtils.getMainHandler();
    private final String autoLabel = App.requireInstance().getString(R.string.translate_auto);
    private String emojiLabel = App.requireInstance().getString(R.string.translate_emoji);

    /**
     * Packages of the foreground app for which isTranslateSupported() reports false.
     */
    private static final String[] browserPackages = {
            "com.android.chrome",
            "com.sec.android.app.sbrowser",
            "com.android.browser",
            "com.uc.browser.en",
            "com.UCMobile.intl",
            "com.opera.mini.native",
            "org.mozilla.firefox",
            "com.android.vending"
    };

    /**
     * Registers itself as the view's presenter. The bundled language maps are installed first so
     * the panel has lists at once, and the server list then replaces them asynchronously.
     */
    public TranslateManager(@NonNull TranslateView view) {
        this.view = view;
        view.setPresenter(this);

        initLanguageMaps();
        fetchLanguageList();
    }

    /**
     * Both new maps are built before either old one is replaced, so an entry that is not an object
     * throws before the swap and the previous lists stay.
     */
    private synchronized void parseLanguages(JSONArray src, JSONArray dst) {
        try {
            // A LinkedHashMap keeps the server's order for display. A repeated name keeps its
            // first position but takes the later code, and a missing field becomes "".
            Map sources = new LinkedHashMap();
            for (int i = 0; i < src.length(); i++) {
                JSONObject item = (JSONObject) src.getJSONObject(i);
                sources.put(item.optString("name"), item.optString("local"));
            }
            Map targets = new LinkedHashMap();
            for (int i = 0; i < dst.length(); i++) {
                JSONObject item = (JSONObject) dst.getJSONObject(i);
                targets.put(item.optString("name"), item.optString("local"));
            }
            sourceLangs = sources;
            targetLangs = targets;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each resource array holds pairs, code at the even index and display name at the odd one, so
     * a pair like "en","English" becomes the entry English→en. An array of odd length would index
     * past its end on the last pair.
     */
    private void initLanguageMaps() {
        sourceLangs = new LinkedHashMap<>();
        String[] values = App.requireInstance().getResources().getStringArray(R.array.translate_init_lang);
        for (int i = 0; i < values.length; i = i + 2) {
            sourceLangs.put(values[i + 1], values[i]);
        }

        targetLangs = new LinkedHashMap<>();
        values = App.requireInstance().getResources().getStringArray(R.array.translate_target_lang);
        for (int i = 0; i < values.length; i = i + 2) {
            targetLangs.put(values[i + 1], values[i]);
        }
    }

    /**
     * An empty or unknown package counts as supported; only an exact match with a listed browser
     * package returns false.
     */
    public static boolean isTranslateSupported() {
        String current = InputViewSwitcher.getInstance().getCurrentPackageName();
        if (!TextUtils.isEmpty(current)) {
            for (String bName : browserPackages) {
                if (TextUtils.equals(bName, current)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isTranslateModeEnabled() {
        // An unset preference counts as enabled.
        return UserPreference.getBoolean(App.requireInstance(), "translate_mode_enable", true);
    }

    /**
     * 开始翻译
     */
    public void start() {
        // Calls made while a session is already running are ignored, so the subtype saved on the
        // first call is not overwritten.
        if (!translating) {
            translating = true;

            session = SubtypeManager.getCurrentSubtype();
            SubtypeManager.resetTempQueue();

            // Every session starts with automatic source detection and with the target saved by
            // the last finishTranslate(). An empty saved value is replaced with English by
            // updateTargetLanguage.
            sourceLocal = autoLabel;
            targetLocal = MainProcessPrefs.getString(App.requireInstance(), "translate_target_lang_last_time", "");
            view.showLoading();
            // Passes the current locale so the emoji target is kept only when the layout is
            // English without mixed input.
            updateTargetLanguage(SubtypeManager.getCurrentSubtype().getLocaleTag());

            InputViewSwitcher.getInstance().getIme().resetInputState();

            // Cleared again in finishTranslate().
            KeyboardViewUtils.setPreKitkatFlag(true);
        }
    }

    /**
     * 翻译获取结果
     *
     * @param text 待翻译内容
     */
    @Override
    public void translate(@NonNull final String text) {
        // Only one translation at a time; empty text is ignored without changing any state.
        if (busy || TextUtils.isEmpty(text)) {
            return;
        }

        busy = true;
        if (TextUtils.equals(targetLocal, emojiLabel)) {
            // The emoji path needs the keyboard state to be an InputLogic. Without an IME, or with
            // another state type, it reports error -4, the same code used when there is no
            // network, and releases busy.
            InputController state = InputViewSwitcher.getInstance().getIme() == null ? null : InputViewSwitcher.getInstance().getIme().getKeyboardState();
            if (state instanceof InputLogic) {
                StatisticManager2.onEvent(100694);
                ((InputLogic) state).showSuggestionsInternal(text, false, false, callback);
            } else {
                if (view != null) {
                    view.showErrorCode(-4);
                }
                busy = false;
            }
        } else {
            //网络未连接
            if (!NetworkUtils.isNetworkAvailable()) {
                if (view != null) {
                    view.showErrorCode(-4);
                }
                busy = false;
                return;
            }

            WorkerThreadPool.getInstance().executeHighOrBackground(new Runnable() {

                @Override
                public void run() {
                    // The language names are resolved on the worker thread when it runs, not when
                    // translate() was called. A name that is not a key in its map yields null.
                    String src = TextUtils.equals(sourceLocal, autoLabel) ? "auto" : sourceLangs.get(sourceLocal);
                    String dst = targetLangs.get(targetLocal);

                    StringSource source = new StringSource(ApiUrls.TRANSLATE_URL);

                    // The lock here is the manager, shared with setLanguages.
                    synchronized (TranslateManager.this) {
                        // The request is recorded before it is sent, so setLanguages can supersede
                        // it while get() is still blocking.
                        currentRequest = source;
                    }

                    source.setMode(1);
                    source.setTimeout(10);
                    Map<String, String> params = new HashMap<>();

                    if (TextUtils.equals(sourceLocal, autoLabel)) {
                        StatisticManager2.onEvent(100513);
                    }

                    Logger.debugTag(TAG, "translate: " + text);
                    StatisticManager2.sendEvent(200366,
                            src + "/" + dst);
                    Logger.debugTag(TAG, "from [" + src + "] to [" + dst + "]");
                    StatisticManager2.onEventValue(200367, text.length());
                    params.put("query", text);
                    params.put("from", src);
                    params.put("to", dst);
                    source.setParams(params);

                    // Blocks the worker thread. A null return leaves errno at -2.
                    String result = source.get();
                    Logger.debugTag(TAG, "translate result : " + result);
                    boolean succ = false;
                    // Stays -2 when get returns null; a missing errno field gives -1, and a parse
                    // failure, including a missing data array, gives -3.
                    int errno = -2;
                    String translateResult = "";
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            errno = jsonObject.optInt("errno", -1);
                            if (errno == 0) {
                                JSONArray data = jsonObject.optJSONArray("data");
                                // Only the first element of the data array is used as the
                                // translation.
                                translateResult = data.optString(0);
                                Logger.debugTag(TAG, "translate result : " + translateResult);
                                succ = true;
                                StatisticManager2.onEvent(102007);
                            } else {
                                Logger.debugTag(TAG, "translate error: " + errno);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            errno = -3;
                        }
                    }

                    // Failures are counted by kind: -3 is a parse failure, -2 is a network
                    // failure, server codes 2000 to 2010 each have their own event, and every
                    // other value goes to the default event. For example, a reply with no errno
                    // field gives -1, which falls through the switch to the default.
                    if (!succ) {
                        StatisticManager2.onEvent(100522);
                        StatisticManager2.onEventValue(200400, errno);
                        if (errno == -3) { // json parse error
                            StatisticManager2.onEvent(102008);
                        } else if (errno == -2) { // network error
                            StatisticManager2.onEvent(102009);
                        } else {
                            switch (errno) {
                                case 2001:
                                    StatisticManager2.onEvent(100528);
                                    break;
                                case 2000:
                                    StatisticManager2.onEvent(102020);
                                    break;
                                case 2002:
                                    StatisticManager2.onEvent(102010);
                                    break;
                                case 2003:
                                    StatisticManager2.onEvent(102011);
                                    break;
                                case 2004:
                                    StatisticManager2.onEvent(102012);
                                    break;
                                case 2005:
                                    StatisticManager2.onEvent(102013);
                                    break;
                                case 2006:
                                    StatisticManager2.onEvent(102014);
                                    break;
                                case 2007:
                                    StatisticManager2.onEvent(102015);
                                    break;
                                case 2008:
                                    StatisticManager2.onEvent(102016);
                                    break;
                                case 2009:
                                    StatisticManager2.onEvent(102017);
                                    break;
                                case 2010:
                                    StatisticManager2.onEvent(102018);
                                    break;
                                default:
                                    StatisticManager2.onEvent(102019);
                            }
                        }
                    }

                    // Drops the result if setLanguages cleared or replaced currentRequest. In that
                    // case busy was already reset there.
                    synchronized (TranslateManager.this) {
                        if (currentRequest == source) {
                            // Copies are needed because succ, translateResult and errno are
                            // reassigned above and so cannot be captured by the anonymous
                            // Runnable.
                            final boolean succCopy = succ;
                            final String resultCopy = translateResult;
                            final int errnoCopy = errno;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Skipped after finishTranslate(), which has already set
                                    // translating and busy to false.
                                    if (view != null && translating) {
                                        if (succCopy) {
                                            view.showResult(resultCopy);
                                        } else {
                                            view.showErrorCode(errnoCopy);
                                        }
                                        busy = false;
                                    }
                                }
                            });
                        }
                    }
                }
            }, true);
        }
    }

    @Override
    public synchronized void setLanguages(@NonNull String src, @NonNull String dst) {
        // Choosing the same pair again does nothing, so a request in flight is not discarded.
        if (TextUtils.equals(src, this.sourceLocal) && TextUtils.equals(dst, this.targetLocal)) {
            return;
        }

        // Discards any pending network result and lets translate() run again immediately.
        currentRequest = null;
        busy = false;

        String oldLocal = this.sourceLocal;
        this.sourceLocal = src;
        this.targetLocal = dst;
        // Code of the new source language, or null when src is not a key in sourceLangs. With
        // null, updateTargetLanguage falls back to the current subtype's locale, and no layout or
        // dictionary is requested.
        String local = sourceLangs.get(src);

        updateTargetLanguage(local);

        Logger.debugTag(TAG, "old local: " + oldLocal + ", dst local: " + local);
        if (!TextUtils.isEmpty(local)) {
            // Registers a temporary layout for the new source language and requests its
            // dictionaries.
            SubtypeManager.addTempLayout(oldLocal, local);
            DictionaryUtils.downloadAllLanguages(local, DictionaryUtils.getLanguagePrefix(local));
        }
    }

    @Override
    public synchronized void openTranslatePanel() {
        // The dialog receives the current maps and names together with this presenter.
        LanguageSelectDialog dialog = new LanguageSelectDialog(App.requireInstance(),
                sourceLangs, targetLangs, sourceLocal, targetLocal, TranslateManager.this);
        try {
            // Any exception from showing the dialog is logged and swallowed, including the
            // NullPointerException thrown when there is no IME.
            InputViewSwitcher.getInstance().getIme().getStateHelper().showDialog(dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上屏翻译结果
     */
    @Override
    public void commitText(CharSequence text) {
        // Without an IME nothing is committed and no statistic is sent.
        SimejiIME ime = InputViewSwitcher.getInstance().getIme();
        if (ime != null) {
            if (TextUtils.equals(targetLocal, emojiLabel)) {
                StatisticManager2.onEvent(100695);
            }

            ime.enterSearchMode(null, null);
            if (text != null) {
                int code = ime.getRichInputConnection().getCodePointBeforeCursor();
                // A code point of -1, a newline (10) or a space (32) before the cursor sets
                // keyboard mode 0; any other character sets mode 1.
                if (code == -1 || code == 10 || code == 32) {
                    ime.getKeyboardState().setMode(0);
                } else {
                    ime.getKeyboardState().setMode(1);
                }

                // The text is committed by picking it as a suggestion with score
                // Integer.MAX_VALUE.
                SuggestedWords.SuggestedWordInfo sw = new SuggestedWords.SuggestedWordInfo(text.toString(), Integer.MAX_VALUE, 2, WordSource.HARDCODED, -1, -1, 0);
                ime.getInputSettings().pickSuggestion(sw);
            }
        }
    }

    @Override
    public void finishTranslate(boolean restoreUi) {
        Logger.debugTag(TAG, "finishTranslate: " + restoreUi);

        // Only the first call after start() restores state, while the pre-KitKat flag is cleared
        // on every call.
        if (translating) {
            translating = false;
            busy = false;

            SubtypeManager.selectSubtype(session);

            view.dismiss();
            // Saved so the next start() opens with the same target language.
            MainProcessPrefs.putString(App.requireInstance(), "translate_target_lang_last_time", targetLocal);

            SimejiIME ime = InputViewSwitcher.getInstance().getIme();
            if (ime != null) {
                // The keyboard view is reset when the caller asks for it, or when the current page
                // is not showing.
                if (restoreUi || !ime.getController().getCurrentPage().isShowing()) {
                    ime.controller.resetView(true);
                }
                ime.enterSearchMode(null, null);
                ime.resetInputState();
            }
        }

        KeyboardViewUtils.setPreKitkatFlag(false);
    }

    @Override
    public boolean isTranslating() {
        // Reports an outstanding request (busy); isRunning() reports whether a session is open.
        return busy;
    }

    @Override
    public void showSourceLanguage(String src) {
        view.showSourceText(src);
    }

    public boolean isRunning() {
        return translating;
    }

    public void fetchLanguageList() {
        // The maps are replaced only when the reply has errno 0 and both arrays are non-empty. Any
        // other reply, a null body or a JSONException leaves the current maps in place.
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StringSource source = new StringSource(ApiUrls.TRANSLATE_LANG_LIST_URL);
                String result = source.get();
                Logger.debugTag(TAG, "translate result : " + result);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int errno = jsonObject.optInt("errno", -1);
                        if (errno == 0) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data  != null) {
                                // getJSONArray throws if "from" is missing, and the catch below
                                // handles it. "to" is read with opt and is null-checked instead.
                                JSONArray from = data.getJSONArray("from");
                                JSONArray to = data.optJSONArray("to");
                                if (from != null && from.length() > 0 && to != null && to.length() > 0) {
                                    parseLanguages(from, to);
                                }
                            }
                        } else {
                            Logger.debugTag(TAG, "translate error: " + errno);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void updateTargetLanguage(String local) {
        // A null locale falls back to the current subtype's locale tag.
        if (local == null) {
            local = SubtypeManager.getCurrentSubtype().getLocaleTag();
        }

        boolean support = false;
        if (local != null) {
            // The emoji target is supported only for a locale starting with "en" whose subtype has
            // mixed input off. For example, "en_US" with mixed input off keeps emoji, while "hi"
            // turns an emoji target into English.
            if (local.startsWith("en") && !SubtypeManager.isMixedInputEnabled(SubtypeManager.getSubtype(local))) {
                support = true;
            }
        }

        // An empty target becomes English, so the view always has a target name.
        if (TextUtils.isEmpty(targetLocal)) {
            targetLocal = App.requireInstance().getString(R.string.translate_english);
        } else {
            if (TextUtils.equals(targetLocal, emojiLabel)) {
                if (!support) {
                    targetLocal = App.requireInstance().getString(R.string.translate_english);
                }
            }
        }

        if (TextUtils.equals(targetLocal, emojiLabel)) {
            emojiMode = true;
        }

        // The third argument is the source's code, which is null when the source name is not a key
        // in sourceLangs.
        view.showLanguages(sourceLocal, targetLocal, sourceLangs.get(sourceLocal));
    }
}
