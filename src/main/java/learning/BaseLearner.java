/*
 * Declares the contract for a learner that serves suggestions and candidates from loaded
 * dictionaries and learns or unlearns the words a user commits. Subclasses implement dictionary
 * loading, learning, undo, session saving and release. The base class adds only three things: a
 * default batch size of 5, a text hook that does nothing, and reloadDictionaries, which forwards
 * to loadDictionaries with an empty debug string.
 */
package learning;

import android.content.Context;

import com.android.inputmethod.latin.NgramContext;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.SuggestionDispatcher;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.EditorState;
import com.android.inputmethod.latin.utils.SuggestionResults;
import com.baidu.simeji.dictionary.engine.KeyStroke;

import java.util.Locale;

import suggestion.SuggestionContext;

public abstract class BaseLearner {

    public abstract void refreshConfig();

    public abstract void reset();

    public abstract int[] getSuggestionIds();

    public abstract String getSessionName();

    public abstract String getSuggestion(KeyStroke[] strokes, String mode);

    public abstract Locale getLocale();

    /**
     * Subclasses may return a limit taken from their dictionary; 5 applies when they don't
     * override it.
     */
    public int getBatchSize() {
        return 5;
    }

    /**
     * Does nothing by default, so callers may invoke it on any learner.
     */
    public void onInputText(String word) {
    }

    public abstract SuggestionResults getSuggestions(EditorState editorState, NgramContext ngramContext, SuggestionContext context, int limit, int flags);

    public abstract void fetchCandidates(String word, SuggestionDispatcher.OnGetCandidatesCallback listener);

    public abstract boolean hasDictionary();

    public abstract void saveSession();

    public abstract void release();

    public abstract void loadDictionaries(Context context, Locale locale,
                                          boolean useDynamicDictionary, boolean useStaticDictionary, boolean useBackupDictionary,
                                          ReloadCallback callback, String debugInfo, boolean flag);

    /**
     * Same as loadDictionaries with debugInfo set to ""; every other argument passes through
     * unchanged.
     */
    public void reloadDictionaries(Context context, Locale locale,
                                   boolean useDynamicDictionary, boolean useStaticDictionary, boolean useBackupDictionary,
                                   ReloadCallback callback, boolean flag) {
        loadDictionaries(context, locale, useDynamicDictionary, useStaticDictionary, useBackupDictionary, callback, "", flag);
    }

    public abstract void learnWords(String[] before, String[] selection, String[] after, boolean updateHistory);

    public abstract void learnInput(String prefix, String separator, boolean isBestSuggested, NgramContext ngramContext,
                                    int candidateIndex, boolean suggestionLimit, String[] before, String[] selection,
                                    boolean autoSpaceEnabled, boolean correctionEnabled, int updateAppearance, boolean appendSpace,
                                    boolean ignoreAutoSpace, RichInputConnection ic);

    public abstract boolean acceptCandidate(SuggestedWords.SuggestedWordInfo word, String lastSelection, float confidence);

    public abstract void undoLearn(String[] before, String[] selection, String[] after);

    /**
     * Receives whether dictionaries are available once a reload has been handled.
     */
    public interface ReloadCallback {
        void onReloaded(boolean success);
    }
}
