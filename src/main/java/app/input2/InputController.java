/*
 * Declares the operations a text-input controller offers: composing, committing, inserting and
 * deleting text, building and applying suggestions, moving the cursor, and driving the session
 * through its pause, resume and release lifecycle. Most text operations take an InputSettings
 * argument for the current input context; listeners are added and removed as InputTransaction
 * instances, and the ImeListener the controller was built with can be read back.
 */
package app.input2;

import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.EditorState;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.InputTransaction;
import com.baidu.simeji.dictionary.engine.KeyStroke;

import app.locale.SubtypeGroup;
import composing.KeyEvent2;
import composing.SessionState;
import callback.ImeListener;
import app.keyboard.action.KeyboardState;
import language.LocaleFlags;
import settings.InputSettings;

public interface InputController {
    /**
     * The only method here that declares a checked exception; callers must catch or propagate
     * org.json.JSONException.
     */
    ComposingState transformResult(ComposingState state) throws org.json.JSONException;

    void rejectSuggestion(KeyEvent2 event, SessionState state);

    void clearAll();

    String normalizeText(String text);

    String keyStrokesToText(KeyStroke[] keyStrokes, String text);

    /**
     * Returns a SessionState built from one SuggestedWordInfo plus an index, an offset and a flag,
     * the same result type that suggest and suggestNext produce.
     */
    SessionState buildResult(InputSettings inputSettings, SuggestedWords.SuggestedWordInfo suggestedWord, int index, int offset, boolean flag);

    void updateComposing(InputSettings inputSettings, boolean flag, boolean otherFlag);

    void replaceText(String text, InputSettings inputSettings);

    EditorState getSettings();

    void moveCursor(InputSettings inputSettings, int from, int to);

    void destroy();

    void setKeyboard(SubtypeGroup subtypeGroup);

    LocaleFlags getDictionary();

    void sync();

    /**
     * Returns a raw int array; its length and layout are left to implementations.
     */
    int[] getCoordinates();

    void commitText(InputSettings inputSettings, String text);

    int getCapitalization(InputSettings inputSettings);

    boolean hasPending();

    void insertText(String text, InputSettings inputSettings);

    /**
     * Unlike the other text operations, this takes the InputConnection to send through directly
     * instead of InputSettings.
     */
    void sendKey(InputConnection inputConnection, int keyCode);

    int countWords(InputSettings inputSettings, int count);

    void resetSession();

    void setAutoCorrect(boolean enabled);

    void refreshView();

    void showSuggestions(SuggestedWords suggestedWords, InputSettings inputSettings);

    void startComposing(InputSettings inputSettings);

    void setPaused(boolean paused);

    KeyboardState getKeyboardState();

    boolean isReady();

    void beginSession(InputSettings inputSettings);

    boolean isSuggesting();

    void pause();

    void restart();

    void prepare();

    boolean isInputActive();

    void setMode(int mode);

    void endBatch(InputSettings inputSettings);

    SuggestedWords getSuggestions();

    void onSessionStart(InputSettings inputSettings);

    void finishComposing(InputSettings inputSettings);

    SessionState suggestNext(InputSettings inputSettings, KeyEvent2 event, int index, boolean flag, boolean otherFlag);

    void stopComposing();

    /**
     * Pairs with addListener; pass the same InputTransaction instance that was added.
     */
    void removeListener(InputTransaction listener);

    /**
     * Returns a RichInputConnection, the type SuggestionUtils.fillSuggestions reads previous words
     * and the text before the cursor from.
     */
    RichInputConnection getWordComposer();

    String getTextAt(int index);

    void init();

    boolean tryCommitKey(int code, int x, int y, int key, InputSettings settings, boolean composing);

    void applySuggestion(InputSettings inputSettings, SuggestedWords suggestedWords);

    void onSuggestionPicked(KeyEvent2 event, SessionState state);

    SessionState suggest(InputSettings inputSettings, KeyEvent2 event, int meta, int offset);

    int getCursorOffset();

    void deleteBackward(InputSettings inputSettings, int offset, int length, int count);

    void resume();

    String getLastWord();

    void addListener(InputTransaction listener);

    void flushBatch();

    void release();

    void flush();

    /** The input method's listener this controller was created with. */
    ImeListener getImeListener();
}
