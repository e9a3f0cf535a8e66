/*
 * Runs suggestion and emoji lookups on its own background thread and builds the dictionary
 * requests those lookups use. A request is built from a snapshot of the editor state, then passed
 * to showToast, which may first show a one-time notice and then queues it as a message;
 * handleMessage dispatches only the most recent queued request to the suggestion controller. Emoji
 * lookups use a second message kind that is replaced on each call and optionally delayed. begin()
 * must run before translateDeferred or translateImmediately do anything; the translating flag and
 * timestamp are shared with reset, release and the immediate-result callback.
 */
package dictionary;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.UiThread;

import util.Logger;
import util.ToastHelper;

import com.android.inputmethod.latin.NgramContext;
import com.android.inputmethod.latin.SuggestionDispatcher;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.EditorState;
import com.android.inputmethod.latin.InputTransaction;
import com.baidu.facemoji.input.R;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;

import java.util.List;

import app.dictionary2.DictionaryRequest;
import app.locale.SubtypeManager;
import app.network.NetworkUtils;
import appcontext.AppContextHolder;
import app.subs.SubRegistry;
import language.LocaleFlags;
import prefs.UserPreference;
import fuzzy.FuzzyManager;
import settings.InputSettings;
import app.input2.InputController;
import suggestion.SuggestionContext;

class DictionaryHandler implements Handler.Callback {
    /**
     * Guards translating and timestamp in begin, reset and translate; the read accessors and
     * release do not take it.
     */
    private final Object lock = new Object();
    /**
     * Bound to the background looper, so every message reaches handleMessage on that thread rather
     * than the caller's.
     */
    private final Handler handler;
    private final FuzzyManager manager;

    /**
     * Set by begin; cleared by reset, release and the callback of an immediate translation. While
     * false, translate returns without building a request.
     */
    private boolean translating;
    /**
     * Null means the preference has not been read yet; showToast loads it once and then keeps the
     * in-memory value.
     */
    private Boolean toastShown;

    /**
     * The latest request handed to showToast. A queued message whose request is no longer this one
     * is dropped in handleMessage.
     */
    private DictionaryRequest pendingRequest;

    /**
     * Wall-clock milliseconds of the last accepted translate call, or 0 after reset, release or a
     * finished immediate translation.
     */
    private long timestamp;

    /**
     * Emoji candidate callback from the latest translateEmoji call. It is read when message 2 is
     * handled, not when it is posted.
     */
    private SuggestionDispatcher.OnGetCandidatesCallback callback;

    DictionaryHandler(final FuzzyManager manager) {
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        HandlerThread thread = new HandlerThread(DictionaryHandler.class.getSimpleName());
        thread.start();

        this.handler = new Handler(thread.getLooper(), this);
        this.manager = manager;
    }

    boolean isTranslating() {
        return translating;
    }

    void reset() {
        synchronized (lock) {
            timestamp = 0;
            translating = false;
        }
    }

    void begin() {
        synchronized (lock) {
            translating = true;
        }
    }

    /**
     * Passes 2 as the request start index; the translation stays open after its result arrives.
     */
    void translateDeferred(final InputTransaction transaction, int count) {
        translate(transaction, count, false);
    }

    /**
     * Passes 3 as the start index; the result callback ends the translation and adds the word.
     */
    void translateImmediately(final InputTransaction transaction, int count) {
        translate(transaction, count, true);
    }

    /**
     * count becomes the request's end index. The request and the toast check are both done while
     * holding lock.
     */
    private void translate(final InputTransaction transaction, int count, boolean immediately) {
        synchronized (lock) {
            if (!isTranslating()) {
                return;
            }

            timestamp = System.currentTimeMillis();
            // Input pointers go onto the live editor state before createDefaultRequest copies that
            // state, so the request's owner includes them.
            manager.core.inputController.getSettings().setInputPointers(transaction);

            // Goes through createRequestWithLimit with action 0, so the request is not retryable
            // and its priority depends on the locale.
            DictionaryRequest request = createDefaultRequest(immediately ? 3 : 2, count, new SuggestionDispatcher.OnGetSuggestedWordsCallback() {
                @Override
                public void onGetSuggestedWords(DictionaryRequest request, SuggestedWords result) {
                    List<SuggestedWords.SuggestedWordInfo> list = result.getSuggestionList();
                    if (list != null) {
                        // Keeps only the first five suggestions. Walking from the end means a
                        // removal never shifts an index still to be visited; with 8 entries,
                        // indices 7, 6 and 5 go and 5 remain.
                        for (int i = list.size() -1; i >= 0; i--){
                            if (i >= 5){
                                list.remove(i);
                            }
                        }
                    }

                    // Trimming never empties a list, so this fires only when the engine itself
                    // returned no suggestions.
                    if (list != null && list.size() == 0) {
                        EditorState state = request.owner;
                        if (state != null) StatisticManager2.sendEvent(320005, state.getTypedWord());
                    }

                    // The result is stored on the request before onTextCommitted reads it.
                    request.setResult(result);
                    SubRegistry.getInstance().getSuggestionHandlerSub().onTextCommitted(request, immediately);
                    // Only the immediate path ends the translation here; a deferred result leaves
                    // translating true, so later translate calls still build requests.
                    if (immediately) {
                        translating = false;
                        timestamp = 0;
                        // finish request
                        SubRegistry.getInstance().getSuggestionHandlerSub().onAddWord(request);
                    }
                }
            });
            // Besides the toast check, this records the request as pending and queues it to the
            // background thread.
            showToast(request);
        }
    }

    /**
     * Returns a cancelled request when the keyboard is not open; handleMessage then gives its
     * scope SuggestedWords.EMPTY instead of dispatching it. An action of 1 makes the request
     * retryable, and priority is used as given.
     */
    public DictionaryRequest createRequest(int startIndex, int endIndex, int action, int priority, SuggestionDispatcher.OnGetSuggestedWordsCallback scope) {
        if (!SubRegistry.getInstance().getKeyboardSwitcherSub().isOpen()) {
            DictionaryRequest request = new DictionaryRequest.Builder()
                    .setScope(scope)
                    .build();
            request.cancel();
            return request;
        }

        InputSettings session = manager.core.getSession();
        InputController controller = manager.core.inputController;
        // With no typed word, composing is started first, so the state read below reflects it.
        if (TextUtils.isEmpty(controller.getSettings().getTypedWord())) {
            controller.startComposing(session);
        }

        EditorState control = controller.getSettings();
        // The word count is written onto the live state before the copy, so the request's owner
        // carries it.
        int wordCount = controller.countWords(session, SubRegistry.getInstance().getKeyboardSwitcherSub().getCurrentMode());
        control.setWordCount(wordCount);

        // The request owns the result of copy(), not the live state; a null copy also yields a
        // cancelled request.
        EditorState state = control.copy();
        if (state == null) {
            DictionaryRequest request = new DictionaryRequest.Builder()
                    .setScope(scope)
                    .build();
            request.cancel();
            return request;
        }

        // Every request built here uses the beginning-of-sentence n-gram context.
        NgramContext style = NgramContext.BEGINNING_OF_SENTENCE;
        SuggestionContext context = new SuggestionContext(session.text, session.source,
                session.config.flags, session.enabled, session.options
        );

        return new DictionaryRequest.Builder()
                .setScope(scope)
                .setOwner(state)
                .setStartIndex(startIndex)
                .setEndIndex(endIndex)
                .setKeyboard(style)
                .setContentSource(context)
                .setEnabled(session.enabled)
                .setRetryable(action == 1)
                .setPriority(priority)
                .build();
    }

    /**
     * Same steps as createRequest, but the priority comes from the session locale instead of a
     * parameter.
     */
    public DictionaryRequest createRequestWithLimit(int startIndex, int endIndex, int action, SuggestionDispatcher.OnGetSuggestedWordsCallback scope) {
        if (!SubRegistry.getInstance().getKeyboardSwitcherSub().isOpen()) {
            DictionaryRequest request = new DictionaryRequest.Builder()
                    .setScope(scope)
                    .build();
            request.cancel();
            return request;
        }

        InputSettings session = manager.core.getSession();
        InputController controller = manager.core.inputController;
        if (TextUtils.isEmpty(controller.getSettings().getTypedWord())) {
            controller.startComposing(session);
        }

        EditorState control = controller.getSettings();
        int wordCount = controller.countWords(session, SubRegistry.getInstance().getKeyboardSwitcherSub().getCurrentMode());
        control.setWordCount(wordCount);

        EditorState state = control.copy();
        if (state == null) {
            DictionaryRequest request = new DictionaryRequest.Builder()
                    .setScope(scope)
                    .build();
            request.cancel();
            return request;
        }

        NgramContext style = NgramContext.BEGINNING_OF_SENTENCE;
        SuggestionContext context = new SuggestionContext(session.text, session.source,
                session.config.flags, session.enabled, session.options
        );

        boolean special = LocaleFlags.isSpecialLocale(session.locale);
        // For example, a locale flagged special gets priority 64, and any other gets 5.
        int priority = special ? 64 : 5;

        return new DictionaryRequest.Builder()
                .setScope(scope)
                .setOwner(state)
                .setStartIndex(startIndex)
                .setEndIndex(endIndex)
                .setKeyboard(style)
                .setContentSource(context)
                .setEnabled(session.enabled)
                .setRetryable(action == 1)
                .setPriority(priority)
                .build();
    }

    /**
     * Action 0 means requests built here are never retryable.
     */
    public DictionaryRequest createDefaultRequest(int startIndex, int endIndex, SuggestionDispatcher.OnGetSuggestedWordsCallback scope) {
        return createRequestWithLimit(startIndex, endIndex, 0, scope);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Looper getLooper() {
        // This is the looper SuggestionController passes to LearningManager, so the learner shares
        // this background thread.
        return handler != null ? handler.getLooper() : null;
    }

    /**
     * Runs the one-time toast check, then queues the request; it is also the only place
     * pendingRequest is set.
     */
    @UiThread
    void showToast(final DictionaryRequest request) {
        if (toastShown == null) {
            toastShown = UserPreference.getBoolean(AppContextHolder.getContext(), "key_suggestion_toast_show", false);
        }

        // An exempt locale leaves the flag unset, so the check runs again on later calls.
        if (!toastShown) {
            if (!DictionaryUtils.isSuggestionToastExempt(DictionaryUtils.getCurrentLocaleTag())) {
                // A hidden locale skips the toast and event but still falls through to mark the
                // toast as shown.
                if (!DictionaryUtils.isSuggestionToastHidden(DictionaryUtils.getCurrentLocaleTag())) {
                    Logger.debugTag("DictionaryHandler", "check to show suggestion toast");
                    int tips;
                    // Picks between two message texts depending on whether a network connection is
                    // available.
                    if (NetworkUtils.isNetworkAvailable()) {
                        tips = R.string.toast_suggestion_update_with_network;
                    } else {
                        tips = R.string.toast_suggestion_update_without_network;
                    }

                    ToastHelper.getInstance().showResource(tips);

                    String family = SubtypeManager.getCurrentMixedFamily();
                    String name = SubtypeManager.getCurrentSubtype().getLocaleTag();
                    // Reports the mixed-input family, or the subtype's locale tag when there is no
                    // family.
                    StatisticManager2.sendEvent(320004, family == null ? name : family);
                }

                // Stored in preferences and in memory, so the toast is not shown again, even after
                // the cached Boolean is re-read.
                UserPreference.putBoolean(AppContextHolder.getContext(), "key_suggestion_toast_show", true);
                toastShown = true;
            }
        }

        if (handler != null) {
            // pendingRequest is set before the message is sent, so the message compares equal to
            // it unless a newer request replaces it first.
            pendingRequest = request;
            handler.obtainMessage(1, request).sendToTarget();
        }
    }

    /**
     * Runs on the background thread. It always returns true, marking every message as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            // Each request comes with its own message; one that is no longer the latest
            // pendingRequest is skipped, so a burst dispatches only the latest, once, after the work
            // queued before it (the learned words and history of the text typed).
            DictionaryRequest request = pendingRequest;
            if (request == null || request != msg.obj) {
                return true;
            }

            // A cancelled request still reaches its scope, with SuggestedWords.EMPTY, so its
            // result handling runs.
            if (request.isCancelled()) {
                request.scope.onGetSuggestedWords(request, SuggestedWords.EMPTY);
            } else {
                manager.core.suggestionController.dispatchRequest(request);
            }
        } else if (msg.what == 2) {
            // Drops any other emoji message queued meanwhile, so only this text is looked up.
            handler.removeMessages(2);

            SuggestionDispatcher.OnGetCandidatesCallback runnable = callback;
            // Results arrive through the engine's fetchCandidates with the most recently stored
            // callback.
            manager.core.suggestionController.fetchSuggestions((String) msg.obj, runnable);

            if (Logger.enabled) Logger.debugTag("DictionaryHandler", "============ Translate Emoji =============" + msg.obj);
        }

        return true;
    }

    /**
     * Replaces any queued emoji lookup. With delay, repeated calls push the lookup back: calls at
     * 0 ms and 300 ms leave a single lookup of the second text at about 800 ms.
     */
    public void translateEmoji(String text, boolean delay, SuggestionDispatcher.OnGetCandidatesCallback callback){
        if (handler != null) {
            this.callback = callback;
            handler.removeMessages(2);
            if (delay) {
                handler.sendMessageDelayed(handler.obtainMessage(2, text), 500);
                if (Logger.enabled) Logger.debugTag("DictionaryHandler", "Translate " + text + " Emoji after 500ms");
            } else {
                handler.sendMessage(handler.obtainMessage(2, text));
                if (Logger.enabled) Logger.debugTag("DictionaryHandler", "Translate " + text + " Emoji immediately");
            }
        }
    }

    /**
     * Removes only queued emoji lookups; suggestion requests (message 1) stay queued.
     */
    public void cancelTranslation(){
        if (handler != null) {
            handler.removeMessages(2);
            if (Logger.enabled) Logger.debugTag("DictionaryHandler", "cancel Translate Emoji");
        }
    }

    /**
     * Clears the translation state and every queued message of both kinds without taking lock; the
     * background thread keeps running.
     */
    public void release() {
        timestamp = 0;
        translating = false;
        handler.removeCallbacksAndMessages(null);
    }
}
