package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.baidu.simeji.dictionary.engine.KeyStroke;

import java.util.ArrayList;

import app.input2.ComposingState;
import app.input2.InputController;
import app.keyboard.action.KeyboardState;
import app.locale.SubtypeGroup;
import app.locale.SubtypeManager;
import app.text2.VoiceInputTextHandler;
import callback.ImeListener;
import composing.Composer;
import composing.KeyEvent2;
import composing.SessionState;
import imeapi.InputStateListener;
import language.LocaleFlags;
import learning.BaseLearner;
import learning.LearningManager;
import settings.InputSettings;
import span.SpanState;
import util.EmailSuffixSuggester;

/**
 * The input logic: turns the keyboard's events into edits of the editor through the
 * RichInputConnection. Letters and symbols are committed as typed, and the word being typed is
 * kept in the EditorState until a separator ends it; delete removes the composing letter or the
 * code point before the cursor; enter performs the editor's action when it has one. Shift and the
 * other negative key codes are the keyboard's own and commit nothing here.
 */
public class InputLogic implements InputController {
    /** Key codes (negative) the keyboard sends; see InputActionHandler.onCodeInput. */
    private static final int CODE_DELETE = -5;
    /** No recapitalization is going on (the cursor offset the keyboard reads). */
    private static final int NOT_RECAPITALIZING = -1;

    private final InputMethodService service;
    private final ImeListener imeListener;
    private final InputStateListener stateListener;
    private final RichInputConnection connection;
    private final EditorState editorState = new EditorState();
    private final LocaleFlags localeFlags;
    private final ArrayList<InputTransaction> listeners = new ArrayList<>();
    /** A phonetic word (pinyin/zhuyin) being composed, and its composing spans. */
    private final FullComposingWord fullComposingWord = new FullComposingWord();
    private final SpanState spans = new SpanState();
    private SuggestedWords suggestions = SuggestedWords.EMPTY;
    private String processorName;
    /** The subtype's composing processor (Telex) with the dead keys before it; null without one. */
    private Composer composer;
    private SubtypeGroup mixedInput;
    private KeyboardState keyboardState;
    private boolean paused;
    private boolean autoCorrect;
    private boolean specialLanguage;
    private boolean initialized;
    private int mode;

    public InputLogic(InputMethodService service, ImeListener imeListener, InputStateListener stateListener) {
        this.service = service;
        this.imeListener = imeListener;
        this.stateListener = stateListener;
        this.connection = new RichInputConnection(service);
        this.localeFlags = new LocaleFlags(this);
    }

    /** The input method this logic types for. */
    @Override
    public ImeListener getImeListener() {
        return imeListener;
    }

    /** Told by LocaleFlags whether a language with its own input (Indic, CJK, Vietnamese) is on. */
    public void setSpecialLanguage(boolean specialLanguage) {
        this.specialLanguage = specialLanguage;
    }

    public boolean isSpecialLanguage() {
        return specialLanguage;
    }

    /** The phonetic word being composed. */
    public FullComposingWord getFullComposingWord() {
        return fullComposingWord;
    }

    /** The composing spans of the phonetic word. */
    public SpanState getComposingSpans() {
        return spans;
    }

    /** Deletes length chars before the cursor (a composed word taken back). */
    public void deleteComposedText(int length) {
        connection.deleteSurroundingText(length, 0);
        editorState.reset();
    }

    // ---- Key events ----

    @Override
    public SessionState suggest(InputSettings inputSettings, KeyEvent2 event2, int meta, int offset) {
        final SessionState state = new SessionState(inputSettings, event2, System.currentTimeMillis(), 0, 0);
        if (paused) {
            return state;
        }
        if (event2.keyCode == CODE_DELETE) {
            deleteBackward();
        } else if (event2.codePoint == '\n') {
            finishWord();
            performEnter();
        } else if (event2.codePoint > 0) {
            commitCodePoint(event2, inputSettings);
        } else if (event2.getType() == 6 || event2.getType() == 5) {
            commitText(inputSettings, String.valueOf(event2.getOutputText()));
        } else {
            // The keyboard's own keys (shift, symbols, panels): the switcher handles them.
            return state;
        }
        // The text changed: the shift state is read again and the suggestions follow.
        state.updateMaxIndex(1);
        state.setCommitted(true);
        return state;
    }

    @Override
    public SessionState suggestNext(InputSettings inputSettings, KeyEvent2 event2, int index, boolean flag, boolean otherFlag) {
        final SessionState state = new SessionState(inputSettings, event2, System.currentTimeMillis(), 0, 0);
        final CharSequence text = event2.getOutputText();
        if (!TextUtils.isEmpty(text)) {
            commitText(inputSettings, text.toString());
            state.updateMaxIndex(1);
            state.setCommitted(true);
        }
        return state;
    }

    private void commitCodePoint(KeyEvent2 event, InputSettings settings) {
        final String text = new String(Character.toChars(event.codePoint));
        final boolean separator = settings != null ? settings.isSeparator(text.charAt(0))
                : !Character.isLetterOrDigit(event.codePoint);
        if (separator) {
            String word = editorState.getTypedWord();
            final String shown = editorState.getComposingText();
            if (autoCorrect && suggestions.willAutoCorrect && !suggestions.hasNoSuggestions() && TextUtils.equals(suggestions.typedWord, word) && shown != null) {
                // Auto-correction: the engine's correction of the word replaces it as it ends.
                word = suggestions.getWord(0);
                connection.finishComposingText();
                connection.deleteSurroundingText(shown.length(), 0);
                connection.commitText(word, 1);
            }
            if (settings == null || settings.config.learnable) {
                learn(word, connection.getPreviousWords(2, null));
            }
            finishWord();
        } else {
            editorState.add(event, event.x, event.y);
            if (composer != null) {
                // The letters are composed (Telex tones, dead keys) and shown as composing text.
                composer.handleEvent(composer.applyStages(editorState.getEvents(), event));
                editorState.setComposingText(composer.getFullText());
                connection.setComposingText(composer.getFullText(), 1);
                return;
            }
        }
        connection.commitText(text, 1);
        notifyCommitted(text);
    }

    /**
     * A word that went in is learned after the word before it, and is the context of the next
     * words the engine suggests.
     */
    private void learn(String word, NgramContext before) {
        final BaseLearner engine = component.AppComponent.getInstance().getSuggestionController().getEngine();
        if (!TextUtils.isEmpty(word) && engine instanceof LearningManager) {
            engine.learnWords(new String[] {before.prevWordsInfo[0].word}, new String[] {word, "", ""}, new String[] {"", "", ""}, false);
            ((LearningManager) engine).addLearnedText(word);
        }
    }

    /** The word being typed ends: its letters are already in the editor. */
    private void finishWord() {
        if (composer != null && composer.getFullText().length() > 0) {
            connection.finishComposingText();
            composer.reset();
        }
        editorState.reset();
    }

    private void deleteBackward() {
        if (composer != null && composer.getFullText().length() > 0) {
            composer.handleEvent(KeyEvent2.createKeyPressAt(-1, CODE_DELETE, -1, -1, false));
            final CharSequence composed = composer.getFullText();
            connection.setComposingText(composed, 1);
            editorState.deleteLast();
            if (composed.length() == 0) {
                editorState.reset();
            } else {
                editorState.setComposingText(composed);
            }
            return;
        }
        if (connection.getSelectionEnd() != connection.getCursorPosition()) {
            // A selection is deleted whole.
            connection.commitText("", 1);
            return;
        }
        if (editorState.isComposingWord()) {
            editorState.deleteLast();
        }
        final CharSequence before = connection.getTextBeforeCursor(2, 0);
        if (TextUtils.isEmpty(before)) {
            // Editors that report no text still get the key, as a hardware delete.
            sendKey(connection.getInputConnection(), KeyEvent.KEYCODE_DEL);
            return;
        }
        final int codePoint = Character.codePointBefore(before, before.length());
        connection.deleteSurroundingText(Character.charCount(codePoint), 0);
    }

    /** Enter performs the editor's action, unless it has none or asks for a new line. */
    private void performEnter() {
        final EditorInfo info = service.getCurrentInputEditorInfo();
        final InputConnection ic = connection.getInputConnection();
        if (info != null && ic != null) {
            final int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
            final boolean multiLine = (info.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
            if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0 && !multiLine
                    && action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED) {
                ic.performEditorAction(action);
                return;
            }
        }
        connection.commitText("\n", 1);
        notifyCommitted("\n");
    }

    private void notifyCommitted(CharSequence text) {
        if (stateListener != null) {
            stateListener.onTextCommitted(text);
        }
    }

    @Override
    public void commitText(InputSettings inputSettings, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        finishWord();
        connection.commitText(text, 1);
        notifyCommitted(text);
    }

    @Override
    public void sendKey(InputConnection inputConnection, int keyCode) {
        if (inputConnection == null) {
            return;
        }
        inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Override
    public void deleteBackward(InputSettings inputSettings, int offset, int length, int count) {
        for (int i = 0; i < Math.max(1, count); i++) {
            deleteBackward();
        }
    }

    /** The editor's caps mode at the cursor (TextUtils.CAP_MODE_*), 0 when it gives none or the language has no capitals. */
    @Override
    public int getCapitalization(InputSettings inputSettings) {
        final EditorInfo info = service.getCurrentInputEditorInfo();
        final InputConnection ic = connection.getInputConnection();
        if (info == null || ic == null || info.inputType == InputType.TYPE_NULL
                || (inputSettings != null && !inputSettings.autoCap)
                || !SubtypeManager.getCurrentSubtype().isCapitalizationCapable()) {
            return 0;
        }
        return ic.getCursorCapsMode(info.inputType);
    }

    @Override
    public int getCursorOffset() {
        return NOT_RECAPITALIZING;
    }

    // ---- Suggestions ----

    @Override
    public SessionState buildResult(InputSettings inputSettings, SuggestedWords.SuggestedWordInfo suggestedWord, int index, int offset, boolean flag) {
        final KeyEvent2 event = KeyEvent2.createSuggestionPicked(suggestedWord);
        final SessionState state = new SessionState(inputSettings, event, System.currentTimeMillis(), 0, 0);
        // The word as the editor shows it (composed by the subtype's processor, or as typed).
        final String typed = editorState.getComposingText();
        if (!TextUtils.isEmpty(typed)) {
            // The editor deletes around its composing text, not in it: that is finished first.
            connection.finishComposingText();
            connection.deleteSurroundingText(typed.length(), 0);
        }
        finishWord();
        // A field hint (e-mail suffix 13, domain 14 and 15) completes the text typed, without a
        // space: "name@" and "@gmail.com" give "name@gmail.com".
        final boolean hint = suggestedWord.getKind() >= 13 && suggestedWord.getKind() <= 15;
        String word = suggestedWord.word;
        if (hint && typed != null) {
            int overlap = Math.min(typed.length(), word.length());
            while (overlap > 0 && !typed.endsWith(word.substring(0, overlap))) {
                overlap--;
            }
            word = typed + word.substring(overlap);
            if (suggestedWord.getKind() == 13) {
                // The suffix used moves to the front of the e-mail suffixes, kept for next time.
                EmailSuffixSuggester.recordSuggestionUse(suggestedWord.word);
                EmailSuffixSuggester.saveSuggestions();
            }
        } else if (!hint) {
            learn(word, connection.getPreviousWords(1, null));
        }
        connection.commitText(hint ? word : word + " ", 1);
        editorState.setAutoSpace(!hint);
        if (stateListener != null) {
            stateListener.onComposingChanged(event, "", typed);
            stateListener.onSuggestionCommitted(suggestedWord, suggestedWord.word);
        }
        state.setCommitted(true);
        state.updateMaxIndex(1);
        return state;
    }

    @Override
    public void showSuggestions(SuggestedWords suggestedWords, InputSettings inputSettings) {
        suggestions = suggestedWords == null ? SuggestedWords.EMPTY : suggestedWords;
    }

    /**
     * Asks the suggestion engine for the candidates (emojis) of text and hands them to callback;
     * delay lets the lookup wait, skipReportResponse leaves its response unreported.
     */
    public void showSuggestionsInternal(String text, boolean delay, boolean skipReportResponse, SuggestionDispatcher.OnGetCandidatesCallback callback) {
        component.AppComponent.getInstance().getSuggestionController()
                .translateEmojiWithOptions(text, delay, callback, skipReportResponse);
    }

    @Override
    public void applySuggestion(InputSettings inputSettings, SuggestedWords suggestedWords) {
        showSuggestions(suggestedWords, inputSettings);
    }

    @Override
    public SuggestedWords getSuggestions() {
        return suggestions;
    }

    @Override
    public boolean isSuggesting() {
        return suggestions != null && suggestions != SuggestedWords.EMPTY;
    }

    @Override
    public ComposingState transformResult(ComposingState state) {
        if (state != null && state.output == null) {
            VoiceInputTextHandler.handleFirstInput(state, 0);
        }
        return state;
    }

    @Override
    public void rejectSuggestion(KeyEvent2 event2, SessionState state) {
        suggestions = SuggestedWords.EMPTY;
    }

    @Override
    public void onSuggestionPicked(KeyEvent2 event2, SessionState state) {
        suggestions = SuggestedWords.EMPTY;
    }

    // ---- Composing ----

    @Override
    public void replaceText(String text, InputSettings inputSettings) {
        processorName = text;
        finishComposing(inputSettings);
        composer = TextUtils.isEmpty(text) ? null : new Composer("", Composer.createProcessor(text));
    }

    @Override
    public void insertText(String text, InputSettings inputSettings) {
        replaceText(text, inputSettings);
    }

    /** The composing processor of the subtype ("ComposingProcessor" extra value), or null. */
    public String getProcessorName() {
        return processorName;
    }

    @Override
    public void finishComposing(InputSettings inputSettings) {
        connection.finishComposingText();
        finishWord();
    }

    @Override
    public void stopComposing() {
        connection.reset();
        finishWord();
    }

    @Override
    public void startComposing(InputSettings inputSettings) {
        finishWord();
    }

    @Override
    public void updateComposing(InputSettings inputSettings, boolean flag, boolean otherFlag) {
        if (!editorState.isComposingWord()) {
            connection.reset();
        }
    }

    @Override
    public void moveCursor(InputSettings inputSettings, int from, int to) {
        // The cursor left the word being typed: it is finished as it stands.
        finishWord();
        connection.reset();
    }

    @Override
    public boolean hasPending() {
        return editorState.isComposingWord() || connection.hasComposingText();
    }

    @Override
    public void clearAll() {
        connection.reset();
        finishWord();
        fullComposingWord.reset();
        suggestions = SuggestedWords.EMPTY;
    }

    @Override
    public String getLastWord() {
        return editorState.getTypedWord();
    }

    @Override
    public String getTextAt(int index) {
        final CharSequence before = connection.getTextBeforeCursor(Math.max(0, index), 0);
        return before == null ? "" : before.toString();
    }

    @Override
    public String normalizeText(String text) {
        return text == null ? null : text.trim();
    }

    @Override
    public String keyStrokesToText(KeyStroke[] keyStrokes, String text) {
        return text;
    }

    /** The words of the word being composed (none while nothing is composed). */
    @Override
    public int countWords(InputSettings inputSettings, int mode) {
        final String typed = editorState.getTypedWord().trim();
        return typed.isEmpty() ? 0 : typed.split("\\s+").length;
    }

    @Override
    /**
     * The editor's selection moved (the service's onUpdateSelection passes the old start and end,
     * the new start and end, and whether the input view shows). The word being typed goes on
     * while the cursor stays right after it; a selection, or the cursor moved elsewhere, finishes
     * it as it stands. True: the cursor is where the editor says.
     */
    public boolean tryCommitKey(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, InputSettings settings, boolean shown) {
        final String word = editorState.getComposingText();
        if (word != null) {
            final CharSequence before = connection.getTextBeforeCursor(word.length(), 0);
            if (newSelStart != newSelEnd || before == null || !TextUtils.equals(before, word)) {
                moveCursor(settings, oldSelStart, newSelStart);
            }
        }
        return true;
    }

    // ---- State ----

    @Override
    public EditorState getSettings() {
        return editorState;
    }

    @Override
    public RichInputConnection getWordComposer() {
        return connection;
    }

    @Override
    public LocaleFlags getDictionary() {
        return localeFlags;
    }

    @Override
    public void setKeyboard(SubtypeGroup subtypeGroup) {
        mixedInput = subtypeGroup;
        localeFlags.reset();
    }

    @Override
    public KeyboardState getKeyboardState() {
        return keyboardState;
    }

    public void setKeyboardState(KeyboardState keyboardState) {
        this.keyboardState = keyboardState;
    }

    @Override
    public int[] getCoordinates() {
        return editorState.getInputPointers().getXCoordinates();
    }

    @Override
    public void setAutoCorrect(boolean enabled) {
        autoCorrect = enabled;
        editorState.setAutoCorrect(enabled);
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean isInputActive() {
        return paused;
    }

    @Override
    public boolean isReady() {
        return initialized;
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void pause() {
        finishComposing(null);
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void init() {
        initialized = true;
        if (stateListener != null) {
            stateListener.onStart();
        }
    }

    @Override
    public void prepare() {
        localeFlags.reset();
    }

    @Override
    public void beginSession(InputSettings inputSettings) {
        clearAll();
    }

    @Override
    public void onSessionStart(InputSettings inputSettings) {
        clearAll();
        localeFlags.reset();
    }

    @Override
    public void endBatch(InputSettings inputSettings) {
        finishComposing(inputSettings);
    }

    @Override
    public void resetSession() {
        clearAll();
    }

    @Override
    public void restart() {
        clearAll();
        localeFlags.reset();
        if (imeListener != null) {
            imeListener.onKeyboardReload();
        }
    }

    @Override
    public void refreshView() {
        if (stateListener != null) {
            stateListener.onUpdate();
        }
    }

    @Override
    public void sync() {
        refreshView();
    }

    @Override
    public void flush() {
        finishComposing(null);
    }

    @Override
    public void flushBatch() {
        finishComposing(null);
    }

    @Override
    public void destroy() {
        release();
    }

    @Override
    public void release() {
        clearAll();
        listeners.clear();
        if (stateListener != null) {
            stateListener.onFinish();
        }
    }

    @Override
    public void addListener(InputTransaction listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(InputTransaction listener) {
        listeners.remove(listener);
    }
}
