/*
 * Coordinates word suggestions and emoji candidates for the keyboard, using one learning engine
 * whose work runs on DictionaryHandler's background looper. updateSuggestions builds a request
 * through the handler and queues it via showToast; the handler thread calls dispatchRequest, and
 * the dispatcher delivers results to the request's callback. That callback filters unwanted emoji,
 * trims to the engine's batch size, substitutes fallback results, and passes the request to
 * onCandidatesReady. Emoji lookups go through handler message 2 to fetchSuggestions, and the
 * translation methods forward to the handler's translate, begin and reset calls.
 */
package dictionary;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.android.inputmethod.latin.SuggestionDispatcher;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.InputTransaction;
import com.baidu.simeji.common.statistic.KeyboardTracker;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.debug.input.TimeManager;
import com.baidu.simeji.dictionary.engine.Candidate;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;

import java.util.ArrayList;
import java.util.List;

import app.dictionary2.DictionaryRequest;
import app.locale.SubtypeManager;
import app.subs.SubRegistry;
import app.timing.TimeTracker;
import app.util2.FeatureFlags;
import fuzzy.FuzzyManager;
import settings.InputSettings;
import input.SettingsProvider;
import learning.BaseLearner;
import learning.LearningManager;
import emoji.EmojiUtils;

public class SuggestionController {
    /**
     * Owns the background thread; the engine is built on its looper, so it must exist before the
     * engine.
     */
    private final DictionaryHandler handler;
    /**
     * The only learner: selectEngine, getCurrentEngine and getDefaultEngine all return it.
     */
    private final BaseLearner engine;
    private final SuggestionDispatcher dispatcher;
    

    private final SettingsProvider settings;
    private final FuzzyManager service;

    /**
     * Volatile cache of detectLanguageSupport; null means not yet computed, and release resets it.
     */
    private volatile Boolean languageSupported;

    /**
     * Only affects whether selectEngine sends its statistic event.
     */
    private boolean enabled;
    /**
     * Holds the skipReportResponse of the last emoji request; when true, emoji lookups are not
     * delayed and cancelPending does nothing.
     */
    private boolean emojiDisabled;

    public SuggestionController(FuzzyManager service, SettingsProvider settings) {
        this.service = service;
        this.settings = settings;

        this.handler = new DictionaryHandler(service);

        this.engine = new LearningManager(handler.getLooper());
        this.dispatcher = new SuggestionDispatcher(this);
    }

    /**
     * The language is ignored; the event is sent only while a translation is open and the
     * controller is enabled.
     */
    private BaseLearner selectEngine(String language, boolean translating) {
        if (translating && enabled) {
            StatisticManager2.onEvent(100328);
        }

        return engine;
    }
    
    // Cached: whether any of the current input languages is supported
    private boolean detectLanguageSupport() {
        if(languageSupported == null){
            // With mixed inputs, one supported language makes the result true. Without them, the
            // current subtype's locale tag decides.
            String[] languages = SubtypeManager.getCurrentMixedInputs();
            if(languages != null){
                languageSupported = false;
                for (int i = 0; i < languages.length; i++) {
                    if(DictionaryUtils.isSupportedLanguage(languages[i])){
                        languageSupported = true;
                        break;
                    }
                }
            }else{
                languageSupported = DictionaryUtils.isSupportedLanguage(SubtypeManager.getCurrentSubtype().getLocaleTag());
            }
        }

        return languageSupported != null ? languageSupported : false;
    }

    /**
     * An empty result becomes the shared EMPTY instance before the typed word and previous
     * suggestions are merged; the input style of that result is kept.
     */
    private SuggestedWords wrapSuggestions(final String text, final SuggestedWords suggestions) {
        SuggestedWords result = suggestions;
        if (result.isEmpty()) result = SuggestedWords.EMPTY;

        ArrayList<SuggestedWords.SuggestedWordInfo> list = SuggestedWords.getTypedWordAndPreviousSuggestions(text, result);
        result = new SuggestedWords(list, null, false,
                false, true, result.inputStyle);
        return result;
    }

    public void translateEmoji(String text, boolean delay, final SuggestionDispatcher.OnGetCandidatesCallback callback) {
        translateEmojiWithOptions(text, delay, callback, false);
    }

    /**
     * The lookup is delayed only when the feature flag is on and skipReportResponse is false. The
     * wrapper prefers the caller's callback; without one, only a non-null, non-empty candidate
     * array is shown.
     */
    public void translateEmojiWithOptions(String text, boolean delay, final SuggestionDispatcher.OnGetCandidatesCallback callback, boolean skipReportResponse) {
        this.emojiDisabled = skipReportResponse;
        boolean emojiEnabled = FeatureFlags.isEnabled();
        handler.translateEmoji(text, emojiEnabled && !emojiDisabled, new SuggestionDispatcher.OnGetCandidatesCallback() {
            @Override
            public void onGetCandidates(Candidate[] candidates) {
                if(callback != null){
                    callback.onGetCandidates(candidates);
                } else if (candidates != null && candidates.length > 0){
                    SubRegistry.getInstance().getSuggestionHandlerSub().showCandidates(candidates);
                }
            }
        });
    }

    /**
     * Immediate translation ends the translation and resets the timestamp once its result is
     * handled.
     */
    public void translateNow(InputTransaction transaction, int topN) {
        handler.translateImmediately(transaction, topN);
    }

    public void cancelPending() {
        if (handler != null && !emojiDisabled) {
            handler.cancelTranslation();
        }
    }

    public void resetEngine() {
        if (engine != null) {
            engine.refreshConfig();
        }
    }

    /**
     * Drops queued handler work and clears the language cache, so the next filter check recomputes
     * support.
     */
    public void release() {
        handler.release();
        languageSupported = null;
    }

    public BaseLearner getEngine() {
        return engine;
    }

    public long getTimestamp() {
        return handler.getTimestamp();
    }

    /**
     * Wraps non-empty text as a one-entry result; null or empty text gives the shared EMPTY.
     */
    @NonNull
    public SuggestedWords createSuggestionResult(String text) {
        if (TextUtils.isEmpty(text)) {
            return SuggestedWords.EMPTY;
        }

        SuggestedWords.SuggestedWordInfo word = new SuggestedWords.SuggestedWordInfo(text, 1,
                0, null, 0, 0, -1
        );

        ArrayList<SuggestedWords.SuggestedWordInfo> words = new ArrayList<>();
        words.add(word);
        return new SuggestedWords(words, null, false, false, false, 0);
    }

    /**
     * Each call can send the translation statistic event through selectEngine.
     */
    @Deprecated
    public BaseLearner getCurrentEngine() {
        return selectEngine(DictionaryUtils.getCurrentLocaleTag(), handler.isTranslating());
    }

    @Deprecated
    public BaseLearner getDefaultEngine() {
        return engine;
    }

    /**
     * Called from handleMessage on the background thread with the latest pending request.
     */
    public void dispatchRequest(DictionaryRequest request) {
        dispatcher.getSuggestedWords(request.owner, request);
    }

    /**
     * Reached from handler message 2 with the text and callback stored by translateEmoji.
     */
    public void fetchSuggestions(String text, SuggestionDispatcher.OnGetCandidatesCallback callback) {
        engine.fetchCandidates(text, callback);
    }

    public void resetTranslation() {
        handler.reset();
    }

    public void clearEngine() {
        engine.reset();
    }

    public void beginTranslation() {
        handler.begin();
    }

    public void translateWithDelay(InputTransaction transaction, int topN) {
        handler.translateDeferred(transaction, topN);
    }

    @UiThread
    public void updateSuggestions(int index, int length) {
        // The typed word is read once here; the result callback later uses this value for timing
        // tags and for the fallback result.
        final String text = this.service.core.inputController.getSettings().getTypedWord();
        if (TimeTracker.enabled) {
            Bundle b = new Bundle();
            b.putString("typedword", text);
            TimeTracker.stop("event_update_suggestion_prepare", b);
            TimeTracker.start("event_update_suggestion_engine", b);
        }

        TimeManager.getInstance().startUpdateSuggestionEngine();
        TimeManager.getInstance().endSuggestionsPrepare();

        // index becomes the start index, with -1 as end index; length is passed as the action, so
        // a length of 1 makes the request retryable. Priority follows the locale.
        final DictionaryRequest request = handler.createRequestWithLimit(index, -1, length, new SuggestionDispatcher.OnGetSuggestedWordsCallback() {
            @Override
            public void onGetSuggestedWords(DictionaryRequest request, SuggestedWords result) {
                List<SuggestedWords.SuggestedWordInfo> list = result.getSuggestionList();
                if (list != null) {
                    // Only when an input language is supported: a candidate is removed when it is
                    // entirely emoji once U+FE0F is stripped and the matcher flags it. The i--
                    // makes the next entry, which shifted into slot i, get checked.
                    if(detectLanguageSupport()){
                        for (int i = 0; i < result.size(); i++) {
                            String candidate = result.getWord(i).replace("\ufe0f", "");
                            int emojiLength = EmojiUtils.getEmojiLength(candidate);
                            if(emojiLength > 0 && emojiLength == candidate.length() && service.getMatcher().shouldFilter(candidate)){
                                result.getSuggestionList().remove(i);
                                i--;
                            }
                        }
                    }

                    // Trims from the end to the engine's batch size; with a batch size of 3 and 5
                    // entries, indices 4 and 3 are removed.
                    int count = getCurrentEngine().getBatchSize();
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (i >= count) {
                            list.remove(i);
                        }
                    }
                }

                BaseLearner engine = getCurrentEngine();
                if (TimeTracker.enabled) {
                    Bundle b = new Bundle();
                    b.putString("typedword", text);
                    TimeTracker.stop("event_update_suggestion_engine", b);
                    TimeTracker.start("event_update_suggestion_show", b);
                    TimeTracker.start("event_update_suggestion_show_new", b);

                }

                KeyboardTracker.startTiming("event_show_suggestions");
                TimeManager.getInstance().endUpdateSuggestionEngine();

                if (engine != null && engine instanceof LearningManager) {
                    // An identity check: only the shared EMPTY instance is replaced by the
                    // typed-word result, not other empty results.
                    if (SuggestedWords.EMPTY == result) {
                        result = createSuggestionResult(text);
                    }

                    request.setResult(result);
                } else if (result.size() <= 1 && text.length() > 1) {
                    result = wrapSuggestions(text, service.core.inputController.getSuggestions());
                    request.setResult(result);
                } else {
                    request.setResult(result);
                }

                // The result has been set on the request before it is handed to the suggestion
                // handler.
                SubRegistry.getInstance().getSuggestionHandlerSub().onCandidatesReady(request);
            }
        });

        // Queues the request; if a newer request is queued before the background thread reaches
        // it, this one is skipped.
        handler.showToast(request);
    }

    /**
     * Same flow as updateSuggestions, but through createRequest with offset as the priority, and
     * without the extra show timer.
     */
    @UiThread
    public void updateSuggestionsWithOffset(int index, int length, int offset) {
        final String text = this.service.core.inputController.getSettings().getTypedWord();
        if (TimeTracker.enabled) {
            Bundle b = new Bundle();
            b.putString("typedword", text);
            TimeTracker.stop("event_update_suggestion_prepare", b);
            TimeTracker.start("event_update_suggestion_engine", b);
        }

        TimeManager.getInstance().startUpdateSuggestionEngine();
        TimeManager.getInstance().endSuggestionsPrepare();

        final DictionaryRequest request = handler.createRequest(
                index, -1, length, offset, new SuggestionDispatcher.OnGetSuggestedWordsCallback() {
                    @Override
                    public void onGetSuggestedWords(DictionaryRequest request, SuggestedWords result) {
                        List<SuggestedWords.SuggestedWordInfo> list = result.getSuggestionList();
                        if (list != null) {
                            if(detectLanguageSupport()){
                                for (int i = 0; i < result.size(); i++) {
                                    String candidate = result.getWord(i).replace("\ufe0f", "");
                                    int emojiLength = EmojiUtils.getEmojiLength(candidate);
                                    if(emojiLength > 0 && emojiLength == candidate.length() && service.getMatcher().shouldFilter(candidate)){
                                        result.getSuggestionList().remove(i);
                                        i--;
                                    }
                                }
                            }

                            int count = getCurrentEngine().getBatchSize();
                            for (int i = list.size() - 1; i >= 0; i--) {
                                if (i >= count) {
                                    list.remove(i);
                                }
                            }
                        }

                        BaseLearner engine = getCurrentEngine();
                        if (TimeTracker.enabled) {
                            Bundle b = new Bundle();
                            b.putString("typedword", text);
                            TimeTracker.stop("event_update_suggestion_engine", b);
                            TimeTracker.start("event_update_suggestion_show", b);
                        }

                        KeyboardTracker.startTiming("event_show_suggestions");
                        TimeManager.getInstance().endUpdateSuggestionEngine();

                        if (engine != null && engine instanceof LearningManager) {
                            if (SuggestedWords.EMPTY == result) {
                                result = createSuggestionResult(text);
                            }

                            request.setResult(result);
                        } else if (result.size() <= 1 && text.length() > 1) {
                            result = wrapSuggestions(text, service.core.inputController.getSuggestions());
                            request.setResult(result);
                        } else {
                            request.setResult(result);
                        }

                        SubRegistry.getInstance().getSuggestionHandlerSub().onCandidatesReady(request);
                    }
                });

        handler.showToast(request);
    }

    public void prefetchEnglish() {
        // Only for an English language base; the reload uses the current engine's locale and the
        // configured reload flag.
        if (DictionaryUtils.getCurrentLanguageBase().equals("en") && engine != null) {
            getDefaultEngine().reloadDictionaries(null, getCurrentEngine().getLocale(),
                    false, false, true, null, settings.getCurrent().config.reloadFlag
            );
        }
    }

    public void setSensitivity(float value) {
        if (dispatcher != null) {
            // The value is forwarded unchanged as the dispatcher's auto-correction threshold.
            dispatcher.setAutoCorrectionThreshold(value);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void reloadDictionary(InputSettings session) {
        // Clears the handler's state and queued requests before the downloads start, so nothing
        // queued earlier is dispatched.
        this.handler.release();
        DictionaryUtils.downloadAllLanguages(DictionaryUtils.getCurrentLocaleTag(), DictionaryUtils.getCurrentLanguageBase());
    }
}
