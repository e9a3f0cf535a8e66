/*
 * Keeps one dictionary session for the current locale and routes learning, undo, history and
 * reload requests through a Handler on the given Looper. The session is therefore created, changed
 * and released on that looper's thread, in the order the requests were posted. Read methods such
 * as getSuggestions, getSuggestion and fetchCandidates instead call the current session directly
 * on the caller's thread. loadDictionaries records the locale and queues a reload. The reload
 * first moves downloaded dictionary files into place and then builds a new session through
 * PageFactory. learnInput turns the editor's word context into filtered learn and undo requests.
 */
package learning;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import util.Logger;

import com.android.inputmethod.latin.NgramContext;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.SuggestionDispatcher;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.EditorState;
import com.android.inputmethod.latin.utils.SuggestionResults;
import com.baidu.simeji.common.statistic.KeyboardTracker;
import com.baidu.simeji.dictionary.engine.Candidate;
import com.baidu.simeji.dictionary.engine.KeyStroke;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import app.dictionary2.SimejiDictionary;
import app.factory.PageFactory;
import app.input2.ImeContextManager;
import app.locale.SubtypeManager;
import app.util2.FileUtils;

import prefs.UserPreference;

import appcontext.AppContextHolder;

import symbol.SymbolUtils;

import suggestion.SuggestionContext;

public class LearningManager extends BaseLearner {
    // Message codes handled by LearningHandler
    private static final int MSG_INIT = 1;
    private static final int MSG_LEARN = 2;
    private static final int MSG_FLUSH = 3;
    private static final int MSG_RELOAD = 4;
    private static final int MSG_RELEASE = 5;
    /**
     * Carries a CharSequence in obj, which the handler pushes into the session history.
     */
    private static final int MSG_RESET = 6;
    /**
     * Handled by calling setKeys on the session.
     */
    private static final int MSG_REFRESH = 7;
    private static final int MSG_UNDO = 8;
    private static final int MSG_CLEAR_HISTORY = 9;
    private static final int MSG_FINALIZE = 11;
    private static final int MSG_CLEAR_LEARN = 13;

    /**
     * Every queued request passes through this helper and its Handler.
     */
    private final LearningHandler worker;
    /**
     * Assigned only inside handleMessage, during reload and release. The other methods copy it
     * into a local before use.
     */
    private SimejiDictionary session;
    /**
     * Stored by sendReload and invoked once per handled reload with the result of hasDictionary().
     * A later sendReload replaces it before an earlier queued reload runs.
     */
    private ReloadCallback reloadCallback;
    /**
     * Last locale passed to loadDictionaries. It is used for suggestions and hasDictionary, and
     * compared on the next load to decide whether a reload is needed.
     */
    private Locale locale;

    /**
     * Messages are posted to this looper, so every session change happens on its thread.
     */
    public LearningManager(Looper looper) {
        worker = new LearningHandler(looper);
    }

    /**
     * Moves downloaded dictionary files for the locale into their live paths before a session is
     * rebuilt. Each of the first three renames runs only when its check passes: the temporary main
     * dictionary, the temporary emoji file, and a cloud file that applies only while no system
     * dictionary exists. The EMOJIT resource is refreshed when it has a system dictionary. English
     * locales also refresh miniIN and superminiIN, then repeat the main and emoji renames without
     * checking the files first.
     */
    public static void reloadUserDictionaries(String targetLocale) {
        if (hasLocalDictFile(targetLocale)) {
            String srcPath = DictionaryUtils.getSysTmpPath(targetLocale);
            String dstPath = DictionaryUtils.getSysDicPath(targetLocale);
            FileUtils.rename(srcPath, dstPath);
        }
        if (DictionaryUtils.hasEmojiTmpFile(targetLocale)) {
            String srcPath = DictionaryUtils.getEmojiTmpFile(targetLocale);
            String dstPath = DictionaryUtils.getEmojiFile(targetLocale);
            FileUtils.rename(srcPath, dstPath);
        }
        if (hasCloudDictFile(targetLocale)) {
            String srcPath = DictionaryUtils.getSysTmpFile(targetLocale);
            String dstPath = DictionaryUtils.getSysDicFile(targetLocale);
            FileUtils.rename(srcPath, dstPath);
        }
        if (DictionaryUtils.hasSysDic("EMOJIT")) {
            reloadDictFile("EMOJIT");
        }
        if (DictionaryUtils.isEnglishLocale(targetLocale)) {
            reloadDictFile("miniIN");
            reloadDictFile("superminiIN");
            reloadMainDictionaries(targetLocale);
        }
    }

    /**
     * A null locale is ignored; otherwise both renames run without an existence check.
     */
    private static void reloadMainDictionaries(String targetLocale) {
        if (targetLocale == null) {
            return;
        }
        String mainDictPath = DictionaryUtils.getSysTmpPath(targetLocale);
        String mainDictFile = DictionaryUtils.getSysDicPath(targetLocale);
        FileUtils.rename(mainDictPath, mainDictFile);
        FileUtils.rename(DictionaryUtils.getEmojiTmpFile(targetLocale), DictionaryUtils.getEmojiFile(targetLocale));
    }

    /**
     * True only when the locale is non-empty, DictionaryUtils reports a temporary system
     * dictionary, and the file at the temporary path exists on disk.
     */
    private static boolean hasLocalDictFile(String targetLocale) {
        if (TextUtils.isEmpty(targetLocale)) {
            return false;
        }
        if (DictionaryUtils.hasSysTmpDic(targetLocale)) {
            String downloadedFilePath = DictionaryUtils.getSysTmpPath(targetLocale);
            return new File(downloadedFilePath).exists();
        }
        return false;
    }

    /**
     * Applies only when the locale has no system dictionary yet but has a mini temporary
     * dictionary. In that case the downloaded file must also exist on disk.
     */
    private static boolean hasCloudDictFile(String targetLocale) {
        if (TextUtils.isEmpty(targetLocale)) {
            return false;
        }
        if (!DictionaryUtils.hasSysDic(targetLocale) && DictionaryUtils.hasMiniTmpDic(targetLocale)) {
            String downloadedFilePath = DictionaryUtils.getSysTmpFile(targetLocale);
            return new File(downloadedFilePath).exists();
        }
        return false;
    }

    /**
     * Renames the resource's temporary file to its dictionary path only when the temporary file
     * exists; an empty name or a missing file changes nothing.
     */
    private static void reloadDictFile(String resourceName) {
        if (TextUtils.isEmpty(resourceName)) {
            return;
        }
        String downloadedFilePath = DictionaryUtils.getSysTmpPath(resourceName);
        File file = new File(downloadedFilePath);
        if (file.exists()) {
            String targetFilePath = DictionaryUtils.getSysDicPath(resourceName);
            FileUtils.rename(downloadedFilePath, targetFilePath);
        }
    }

    /**
     * Only the third array is checked. It is rejected when it has at least two entries, the first
     * empty and the second not; for example {"", "world"} returns true.
     */
    private boolean isUnsupportedContext(String[] before, String[] selection, String[] after) {
        return after.length > 1 && TextUtils.isEmpty(after[0]) && !TextUtils.isEmpty(after[1]);
    }

    /**
     * Queues MSG_CLEAR_HISTORY, which clears the session's history on the looper thread.
     */
    public void prepareLearning() {
        worker.sendRefresh();
    }

    /**
     * Queues flushLearn on the session; its result is only logged.
     */
    public void flushLearning() {
        worker.sendFlush();
    }

    /**
     * Each call queues one history push, so texts reach the session in the order they were added.
     */
    public void addLearnedText(CharSequence text) {
        worker.sendInput(text);
    }

    /**
     * Queues a single setKeys call, first dropping any MSG_REFRESH still pending.
     */
    public void commitLearning() {
        worker.sendFinish();
    }

    /**
     * Queues resetSession on whichever session exists when the message is handled.
     */
    public void startSession() {
        worker.sendStart();
    }

    /**
     * Returns true only when every entry of all three arrays is null or empty. A single non-empty
     * word anywhere lets the request through.
     */
    private boolean areAllWordsEmpty(String[] before, String[] selection, String[] after) {
        for (int i = 0; i < before.length; i++) {
            if (!TextUtils.isEmpty(before[i]) && !before[i].equals("")) {
                return false;
            }
        }
        for (int i = 0; i < selection.length; i++) {
            if (!TextUtils.isEmpty(selection[i]) && !selection[i].equals("")) {
                return false;
            }
        }
        for (int i = 0; i < after.length; i++) {
            if (!TextUtils.isEmpty(after[i]) && !after[i].equals("")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void learnInput(String prefix, String separator, boolean isBestSuggested, NgramContext ngramContext, int candidateIndex, boolean suggestionLimit, String[] before, String[] selection, boolean autoSpaceEnabled, boolean correctionEnabled, int updateAppearance, boolean appendSpace, boolean ignoreAutoSpace, RichInputConnection ic) {
        // Reads the words the NgramContext marks for learning. Without a context or word list, the
        // context defaults to four empty strings.
        NgramContext.WordInfo[] words = null;
        if (ngramContext != null) {
            words = ngramContext.learningWordsInfo;
        }
        String[] temp = words == null ? new String[]{"", "", "", ""} : new String[words.length];
        // Null WordInfo entries and empty words become "", so later steps never see null context
        // words.
        for (int i = 0; (words != null) && i < words.length; i++) {
            temp[i] = "";
            NgramContext.WordInfo word = words[i];
            if (word != null) {
                temp[i] = TextUtils.isEmpty(word.word) ? "" : words[i].word.toString();
            }
        }
        // oldestFirst holds the context in the order returned by reverseArray and is what learn
        // requests send. temp keeps the original order for the undo step below.
        String[] oldestFirst = ImeContextManager.reverseArray(temp);
        // Text in the second or third selection slot is unlearned first. It is joined into one
        // string, for example "wor" + "ld" gives "world", and sent as the undo texts, with the
        // caller's before array as the after context.
        if (!TextUtils.isEmpty(selection[1]) || !TextUtils.isEmpty(selection[2])) {
            String removed = TextUtils.isEmpty(selection[1]) ? "" : selection[1];
            String removed2 = TextUtils.isEmpty(selection[2]) ? "" : selection[2];
            String[] after = new String[]{removed + removed2};
            String[] undoBefore;
            // When the second slot held text, dropFirstWord is applied to the context before it is
            // reversed for the undo request.
            if (!TextUtils.isEmpty(selection[1])) {
                undoBefore = ImeContextManager.dropFirstWord(temp);
            } else {
                undoBefore = temp;
            }
            undoBefore = ImeContextManager.reverseArray(undoBefore);
            worker.sendUndo(undoBefore, after, before);
        }
        // On update appearance 1 or an appended space, the trailing selection text is folded into
        // the neighbouring context or into the selection before learning.
        if (updateAppearance == 1 || appendSpace) {
            if (!TextUtils.isEmpty(separator)) {
                // A space separator shifts before right by one and moves selection[2] into
                // before[0]. For example, before {"a","b","c"} with selection[2] "x" becomes
                // {"x","a","b"}; before needs at least three slots.
                if (separator.equals(" ")) {
                    before[2] = before[1];
                    before[1] = before[0];
                    before[0] = selection[2];
                    selection[2] = "";
                } else {
                    // Any other non-empty separator ends the context, so before is cleared.
                    for (int i = 0; i < before.length; i++) {
                        before[i] = "";
                    }
                }
            } else {
                // With no separator, a selection of exactly two space-separated parts is split.
                // For "good morning" with selection[2] "s", selection[0] becomes "mornings" and
                // "good" moves into the last context slot, dropping the first one.
                String[] sps = selection[0].split(" ");
                if (sps.length == 2) {
                    selection[0] = sps[1] + selection[2];
                    selection[2] = "";
                    for (int i = 0; i < oldestFirst.length - 1; i++) {
                        oldestFirst[i] = oldestFirst[i + 1];
                    }
                    oldestFirst[oldestFirst.length - 1] = sps[0];
                } else {
                    // Otherwise the trailing text is simply appended to selection[0].
                    selection[0] = selection[0] + selection[2];
                    selection[2] = "";
                }
            }
        }
        // An empty first entry clears the whole array, so later entries are never sent without the
        // first.
        if (TextUtils.isEmpty(before[0])) {
            for (int i = 0; i < before.length; i++) {
                before[i] = "";
            }
        }
        // For a non-space separator, the first word of up to 30 trimmed characters after the
        // cursor replaces before as the after context.
        if (!TextUtils.isEmpty(separator) && !separator.equals(" ")) {
            CharSequence textAfter = ic.getTextAfterCursor(30, 0);
            textAfter = textAfter.toString().trim();
            String next = ic.getFirstWord(textAfter.toString());
            if (!TextUtils.isEmpty(next)) {
                // After learning with that word, the context shifted left by one, with
                // selection[0] in the fourth slot, is sent as an undo with empty texts and the
                // next word as after context. The method then returns without the auto-space step.
                // shiftedWords has four slots, matching the default context size.
                worker.sendLearn(oldestFirst, selection, new String[]{next}, false, ignoreAutoSpace);
                String[] shiftedWords = new String[]{"", "", "", ""};
                for (int i = 0; i < oldestFirst.length - 1; i++) {
                    shiftedWords[i] = oldestFirst[i + 1];
                }
                shiftedWords[3] = selection[0];
                worker.sendUndo(shiftedWords, new String[]{""}, new String[]{next});
                return;
            }
        }
        // ignoreAutoSpace is forwarded as updateHistory and reaches the session as the fourth
        // selectCandidates argument.
        worker.sendLearn(oldestFirst, selection, before, false, ignoreAutoSpace);
        // When auto space is on, the separator is empty and the prefix does not start with a
        // symbol, the history is cleared and refilled with each context word and then the prefix.
        // prefix must be non-empty for charAt(0).
        if (autoSpaceEnabled && !SymbolUtils.isSymbolChar(prefix.charAt(0)) && TextUtils.isEmpty(separator)) {
            prepareLearning();
            for (int i = 0; i < oldestFirst.length; i++) {
                addLearnedText(oldestFirst[i]);
            }
            addLearnedText(prefix);
        }
    }

    @Override
    public void refreshConfig() {
        // The flag is cleared before applySwitches, so switches apply once per flag set and only
        // while a session exists.
        SimejiDictionary current = session;
        if ((current != null) && UserPreference.getBoolean(AppContextHolder.getContext(), "key_ime_config_data_update", false)) {
            UserPreference.putBoolean(AppContextHolder.getContext(), "key_ime_config_data_update", false);
            current.applySwitches();
        }
    }

    @Override
    public void reset() {
        worker.sendReset();
    }

    @Override
    public int[] getSuggestionIds() {
        // Copying session into a local keeps the null check and the call on the same object even
        // if the looper thread replaces the field meanwhile. The same pattern recurs below, and
        // null is returned when no session is loaded.
        SimejiDictionary current = session;
        if (current == null) {
            return null;
        }
        return current.getLoadedDictIds();
    }

    @Override
    public String getSessionName() {
        SimejiDictionary current = session;
        if (current != null) {
            // "" is returned when no session is loaded.
            return current.getSysChecksum();
        }
        return "";
    }

    @Override
    public String getSuggestion(KeyStroke[] keys, String language) {
        SimejiDictionary current = session;
        if (current == null) {
            return null;
        }
        return current.getInputStroke(keys, language);
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public int getBatchSize() {
        SimejiDictionary current = session;
        if (current != null) {
            // Uses the session's suggestion limit; without a session it falls back to the base
            // value of 5.
            return current.getSuggestionLimit();
        }
        return super.getBatchSize();
    }

    @Override
    public SuggestionResults getSuggestions(EditorState editorState, NgramContext ngramContext, SuggestionContext context, int limit, int flags) {
        // ngramContext and its first prevWordsInfo entry must be non-null; the
        // beginning-of-sentence flag comes from that entry.
        SuggestionResults list = new SuggestionResults(locale, flags, ngramContext.prevWordsInfo[0].isBeginningOfSentence);
        // Passed to the session as a one-element array starting at -1.
        float[] threshold = {-1};
        SimejiDictionary current = session;
        if (current != null) {
            ArrayList<SuggestedWords.SuggestedWordInfo> words = current.getSuggestions(editorState, ngramContext, context, limit, threshold, flags);
            if (words != null) {
                list.addAll(words);
            }
            // Session words are also added to the raw list when the result keeps one. With no
            // session or null words, an empty result is returned.
            if (list.rawSuggestions != null && words != null) {
                list.rawSuggestions.addAll(words);
            }
        }
        return list;
    }

    @Override
    public void fetchCandidates(String stroke, SuggestionDispatcher.OnGetCandidatesCallback listener) {
        // Runs synchronously on the caller's thread, not through the handler. The listener
        // receives null when no session is loaded.
        listener.onGetCandidates(worker.queryCandidates(stroke));
    }

    @Override
    public boolean hasDictionary() {
        // False before any locale is loaded. Otherwise it is true when any current mixed input, or
        // failing that the recorded locale, has a system dictionary file; it does not look at the
        // session.
        if (locale == null) {
            return false;
        }
        String[] multiDict = SubtypeManager.getCurrentMixedInputs();
        if (multiDict != null) {
            for (int i = 0; i < multiDict.length; i++) {
                if (DictionaryUtils.hasSysDic(multiDict[i])) {
                    return true;
                }
            }
        }
        return DictionaryUtils.hasSysDic(locale.toString());
    }

    @Override
    public void saveSession() {
        worker.sendSave();
    }

    @Override
    public void release() {
        worker.onIdle();
    }

    @Override
    public void loadDictionaries(Context context, Locale locale,
                                 boolean useDynamicDictionary, boolean useStaticDictionary, boolean backupDictionary,
                                 ReloadCallback callback, String debugInfo, boolean flag) {
        // A null locale is ignored and leaves the previous locale in place.
        if (locale == null) {
            return;
        }
        // A reload is queued only when the locale changes or backupDictionary is set, so a
        // repeated call with the same locale does nothing. The new locale is recorded before the
        // reload runs, so getLocale reflects it at once.
        boolean sessionAvailable = locale.equals(this.locale);
        this.locale = locale;
        boolean reload = !sessionAvailable || backupDictionary;
        if (Logger.enabled) {
            Logger.debugTag("LearningTAG", "current reload " + reload);
        }
        if (reload) {
            // flag becomes the message's obj and reaches PageFactory.create as a Boolean.
            worker.sendReload(locale.toString(), flag, callback);
        }
    }

    @Override
    public void learnWords(String[] before, String[] selection, String[] after, boolean updateHistory) {
        // isSuggested is false here, so the selection is sent unchanged apart from the symbol
        // check in sendLearn.
        worker.sendLearn(before, selection, after, false, updateHistory);
    }

    @Override
    public boolean acceptCandidate(SuggestedWords.SuggestedWordInfo word, String lastSelection, float confidence) {
        // Returns true whatever the arguments are.
        return true;
    }

    @Override
    public void undoLearn(String[] before, String[] selection, String[] after) {
        // Passes the same empty and unsupported-context filters as learning before anything is
        // queued.
        worker.sendUndo(before, selection, after);
    }

    /**
     * Posts requests to the looper and applies them to the current session in handleMessage.
     * pendingWord carries the locale for the next reload.
     */
    private class LearningHandler implements Handler.Callback {
        private final boolean enabled = false;
        private final Handler handler;
        private String loadedWord;
        /**
         * Read when MSG_RELOAD is handled, not when it is posted, so the latest sendReload wins;
         * sendReset clears it.
         */
        private String pendingWord;

        LearningHandler(Looper looper) {
            handler = new Handler(looper, this);
        }

        void sendRefresh() {
            handler.obtainMessage(MSG_CLEAR_HISTORY).sendToTarget();
        }

        /**
         * Drops every queued message, including pending learns and reloads, then queues a release.
         * Clearing pendingWord means no later-handled reload picks up the old locale.
         */
        void sendReset() {
            pendingWord = null;
            handler.removeMessages(MSG_RELOAD);
            handler.removeCallbacksAndMessages(null);
            handler.obtainMessage(MSG_RELEASE).sendToTarget();
        }

        void sendFlush() {
            handler.obtainMessage(MSG_FINALIZE).sendToTarget();
        }

        /**
         * Removes a queued release so it cannot clear the session after this reload. The callback
         * goes into the outer field and is replaced by each call.
         */
        void sendReload(String targetLocale, boolean isTryNotifyCompress, ReloadCallback callback) {
            reloadCallback = callback;
            pendingWord = targetLocale;
            handler.removeMessages(MSG_RELEASE);
            Message msg = handler.obtainMessage(MSG_RELOAD);
            msg.obj = isTryNotifyCompress;
            msg.sendToTarget();
        }

        void onIdle() {
        }


        void sendSave() {
            handler.obtainMessage(MSG_FLUSH).sendToTarget();
        }


        void sendStart() {
            handler.obtainMessage(MSG_INIT).sendToTarget();
        }

        /**
         * Both filters run on the calling thread, so empty or unsupported requests are never
         * queued.
         */
        void sendLearn(final String[] before, final String[] after, final String[] temp, final boolean isSuggested, final boolean updateHistory) {
            if (areAllWordsEmpty(before, after, temp)) {
                Logger.debugTag("LearningTAG", "all words empty");
                return;
            }
            if (isUnsupportedContext(before, after, temp)) {
                if (Logger.enabled) {
                    Logger.debugTag("LearningTAG", "无效参数,不传给后端,"
                            + " select before : " + Arrays.toString(before) + ", select : "
                            + Arrays.toString(after) + ", after : " + Arrays.toString(temp));
                }
                return;
            }
            int type = MSG_LEARN;
            String cycle = null;
            // On the suggested path, selection[0] is joined with selection[2] and the other slots
            // are cleared. For example, {"hel","","lo"} becomes {"hello","",""}, and the caller's
            // array is modified.
            if (isSuggested) {
                cycle = after[0];
                after[0] = cycle.concat(after[2]);
                after[1] = "";
                after[2] = "";
            }
            String[] af = after;
            // A first entry that SymbolUtils reports as a symbol is replaced by {cycle, ""}. cycle
            // is the original first entry on the suggested path and null otherwise.
            if (!TextUtils.isEmpty(af[0]) && SymbolUtils.isSymbol(af[0])) {
                af = new String[]{cycle, ""};
            }
            Message msg = handler.obtainMessage();
            msg.what = type;
            Bundle b = new Bundle();
            // The third array is stored under "after" and the selection under "texts", which is
            // the layout handleMessage reads.
            b.putStringArray("before", before);
            b.putStringArray("after", temp);
            b.putStringArray("texts", af);
            b.putBoolean("learn", updateHistory);
            msg.setData(b);
            handler.sendMessage(msg);
        }

        @Override
        public boolean handleMessage(Message message) {
            // Every case runs on the looper thread and reads the session field once at dispatch.
            SimejiDictionary currentSession = session;
            switch (message.what) {
                case MSG_INIT:
                    if (currentSession != null) {
                        currentSession.resetSession();
                    }
                    break;
                case MSG_LEARN:
                    if (currentSession != null) {
                        Bundle args = message.getData();
                        String[] beforeStrings = args.getStringArray("before");
                        String[] selectionStrings = args.getStringArray("texts");
                        String[] afterStrings = args.getStringArray("after");
                        boolean autoSpace = args.getBoolean("learn");
                        currentSession.selectCandidates(beforeStrings, selectionStrings, afterStrings, autoSpace);
                    }
                    break;
                case MSG_FLUSH:
                    if (currentSession != null) {
                        currentSession.enterSession();
                    }
                    break;
                case MSG_RELOAD:
                    // Reading the locale now and removing other queued reloads collapses several
                    // quick reloads into one, for the latest locale.
                    String targetLocale = pendingWord;
                    if (TextUtils.isEmpty(targetLocale)) {
                        return true;
                    }
                    handler.removeMessages(MSG_RELOAD);
                    // An open session is applied before the dictionary files are renamed under it.
                    // The callback gets hasDictionary() before the new session is built.
                    if (currentSession != null && currentSession.isSessionOpen()) {
                        currentSession.apply();
                        long start = System.currentTimeMillis();
                        KeyboardTracker.startTiming("event_reload_dictionary");
                        reloadUserDictionaries(targetLocale);
                        if (Logger.enabled) {
                            Logger.debugTag("LearningTAG", "check need " + (System.currentTimeMillis() - start));
                        }
                        if (reloadCallback != null) {
                            reloadCallback.onReloaded(hasDictionary());
                        }
                    } else {
                        KeyboardTracker.startTiming("event_reload_dictionary");
                        reloadUserDictionaries(targetLocale);
                        if (reloadCallback != null) {
                            reloadCallback.onReloaded(hasDictionary());
                        }
                    }

                    // The new session is kept only when its library loaded; otherwise session
                    // stays null and lookups return empty or null results. message.obj must be the
                    // Boolean set by sendReload.
                    session = null;
                    session = PageFactory.create(targetLocale, (Boolean) message.obj);
                    if (!session.isLibraryLoaded()) {
                        session = null;
                    } else {
                        session.openSession();
                    }
                    loadedWord = targetLocale;
                    break;
                case MSG_RELEASE:
                    // Removes duplicate queued releases, applies any session, then clears the
                    // field.
                    handler.removeMessages(MSG_RELEASE);
                    if (currentSession != null) {
                        currentSession.apply();
                    }
                    currentSession = null;
                    session = currentSession;
                    loadedWord = null;
                    break;
                case MSG_RESET:
                    if (currentSession != null) {
                        // Pushes the CharSequence from obj into the session history.
                        currentSession.pushHistory((CharSequence) message.obj);
                    }
                    break;
                case MSG_REFRESH:
                    if (currentSession != null) {
                        currentSession.setKeys();
                    }
                    break;
                case MSG_UNDO:
                    if (currentSession != null) {
                        Bundle args = message.getData();
                        String[] beforeStrings = args.getStringArray("before");
                        String[] undoStrings = args.getStringArray("texts");
                        String[] afterStrings = args.getStringArray("after");
                        currentSession.undoSelect(beforeStrings, undoStrings, afterStrings);
                    }
                    break;
                case MSG_CLEAR_HISTORY:
                    if (currentSession != null) {
                        currentSession.clearHistory();
                    }
                    break;
                case MSG_FINALIZE:
                    if (currentSession != null) {
                        // flushLearn's result is only logged.
                        Logger.debugTag("LearningTAG", "flush Learn : " + currentSession.flushLearn());
                    }
                    break;
                case MSG_CLEAR_LEARN:
                    if (currentSession != null) {
                        currentSession.clearLearnData();
                        Logger.debugTag("LearningTAG", "clear Learn");
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * The undo texts travel under "texts" and the third array under "after", the same layout
         * as learn requests.
         */
        void sendUndo(String[] before, String[] after, String[] temp) {
            if (areAllWordsEmpty(before, after, temp)) {
                Logger.debugTag("LearningTAG", "all words empty");
                return;
            }
            if (isUnsupportedContext(before, after, temp)) {
                if (Logger.enabled) {
                    Logger.debugTag("LearningTAG", "无效参数,不传给后端,"
                            + " undoselect before : " + Arrays.toString(before)
                            + ", select : " + Arrays.toString(after)
                            + ", after : " + Arrays.toString(temp));
                }
                return;
            }
            Message msg = handler.obtainMessage();
            msg.what = MSG_UNDO;
            Bundle b = new Bundle();
            b.putStringArray("before", before);
            b.putStringArray("after", temp);
            b.putStringArray("texts", after);
            msg.setData(b);
            handler.sendMessage(msg);
        }

        void sendInput(CharSequence text) {
            handler.obtainMessage(MSG_RESET, text).sendToTarget();
        }

        void sendFinish() {
            // Removing the pending MSG_REFRESH first keeps at most one setKeys queued.
            handler.removeMessages(MSG_REFRESH);
            handler.obtainMessage(MSG_REFRESH).sendToTarget();
        }

        /**
         * Runs on the caller's thread, not through the handler, and returns null when no session
         * is loaded.
         */
        public Candidate[] queryCandidates(String stroke) {
            SimejiDictionary current = session;
            if (current == null) {
                return null;
            }
            return current.convertCandidates(stroke);
        }
    }

}
