/*
 * Routes key presses, typed text, picked suggestions and share requests from the keyboard views to
 * the InputController, then hands the returned SessionState back to InputViewSwitcher and the ime
 * handler. A key stroke goes from onPressKey to dispatchKeyCode for sound and vibration. It then
 * reaches onCodeInput, which handles a few codes itself, records statistics and otherwise builds a
 * KeyEvent2 for inputController.suggest. commitText and pickSuggestion take the same route through
 * suggestNext and buildResult and end in applyInputResult or notifyInput. Share methods copy an
 * asset or zip entry to a timestamped temp file and pass it to ShareUtils, with the package from
 * getTargetPackageName.
 */
package app.input;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.keyboard.NumberKeyboard;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.ListenerRegistry;
import com.android.inputmethod.latin.utils.StringUtils;
import com.android.inputmethod.latin.InputTransaction;
import com.android.inputmethod.latin.utils.DigitUtils;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.debug.input.TimeManager;
import com.baidu.simeji.inputview.CandidateViewManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.gif.TextViewInputConnection;
import com.baidu.simeji.inputview.suggestions.MainSuggestionScrollView;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;
import com.baidu.simeji.voice.VoiceManager;

import action.ActionDispatcher;
import app.dictionary2.WordSource;
import emoji.EmojiSkinConfig;
import fuzzy.FuzzyManager;
import app.input2.ComposingState;
import app.input2.InputController;
import app.keyboard.action.CandidateActionListener;
import app.keyboard.action.KeyboardState;
import app.keyboard.action.KeyboardSwitcher;
import app.keyboard.action.ViewState;
import app.keyboard.fix.KeyboardKindFilter;
import app.subs.SubRegistry;
import app.editor.InputAttributes;
import keyboardstate.KeyboardStateProvider;
import app.locale.Subtype;
import app.locale.SubtypeManager;
import app.share.ShareListener;
import app.util2.ErrorReporter;
import app.util2.FileUtils;
import app.util2.ShareUtils;
import composing.KeyEvent2;
import composing.SessionState;
import popup.SearchSuggestPopup;

import java.io.File;
import java.util.zip.ZipFile;

import org.json.JSONException;

public class InputActionHandler implements CandidateActionListener {

    /**
     * The five collaborators are set once in the constructor; commitText and pause test some of
     * them for null, while the other methods dereference them directly.
     */
    private final SimejiIME ime;
    private final FuzzyManager fuzzyManager;
    private final InputController inputController;
    private final KeyboardStateProvider stateProvider;
    private final InputViewSwitcher inputViewSwitcher;

    public InputActionHandler(SimejiIME ime, FuzzyManager fuzzyManager, InputController inputController,
                              KeyboardStateProvider stateProvider, InputViewSwitcher inputViewSwitcher) {
        this.ime = ime;
        this.fuzzyManager = fuzzyManager;
        this.inputController = inputController;
        this.stateProvider = stateProvider;
        this.inputViewSwitcher = inputViewSwitcher;
    }

    @Override
    public void shareStickerFile(String stickerPath, ShareListener shareListener, String appCodeName) {
        // Resolved first; for one host package this call also closes the keyboard and returns
        // "PACKAGE_MORE" instead of a package name.
        String pkgName = getTargetPackageName();
        // Built from the parsed Uri's string form; it is only consulted by the exists() test
        // below.
        File file = new File(String.valueOf(Uri.parse(stickerPath)));
        if (stickerPath.startsWith("asset:///")) {
            String tmpFilePath = ExternalStrageUtil.getSubDirectory(ime, "tmp") + File.separator + System.currentTimeMillis() + stickerPath.substring(stickerPath.lastIndexOf(File.separator, stickerPath.length()));
            FileUtils.copyAsset(ime, stickerPath.substring(9, stickerPath.length()), tmpFilePath);
            ShareUtils.shareFile(ime, pkgName, tmpFilePath, null, true, shareListener);
        } else if (file.exists()) {
            ShareUtils.shareFileAsync(ime, pkgName, file.getAbsolutePath(), null, true, appCodeName, shareListener);
        } else {
            ShareUtils.shareFileAsync(ime, pkgName, stickerPath, null, true, appCodeName, shareListener);
        }
    }

    /**
     * Returns the current editor's package name. When that package is one specific host and its
     * privateImeOptions carry the sticker marker, it instead counts an event, sends a close press
     * and release through this handler, and returns "PACKAGE_MORE". Every share entry point in
     * this class resolves its target here.
     */
    private String getTargetPackageName() {
        String packageName = ime.getCurrentInputEditorInfo().packageName;
        if (TextUtils.equals(packageName, "com.facemoji.lite.indian")) {
            String imeOption = ime.getCurrentInputEditorInfo().privateImeOptions;
            if (imeOption != null && imeOption.contains("simejiglobal_extapk_sticker")) {
                StatisticManager2.onEvent(100352);
                // The press reaches onCodeInput, whose CODE_CLOSE case dispatches the close action
                // and hides the IME window; the release then notifies the view switcher as for a
                // real key.
                onCodeInput(InputViewSwitcher.CODE_CLOSE, 0, 0, false);
                onReleaseKey(InputViewSwitcher.CODE_CLOSE, false);
                packageName = "PACKAGE_MORE";
            }
        }
        return packageName;
    }

    /**
     * This and the three wrappers below only resolve the target package and forward; the Legacy
     * variants end in shareFileWithMask, the others in shareMedia.
     */
    @Override
    public void shareZipEntry(ZipFile zipFile, String name, boolean regularImg, ShareListener shareListener, String appCodeName) {
        sendZipFile(zipFile, name, regularImg, shareListener, getTargetPackageName(), appCodeName);
    }

    @Override
    public void shareZipEntryLegacy(ZipFile zipFile, String name, boolean regularImg, ShareListener shareListener, String appCodeName) {
        sendZipFileLegacy(zipFile, name, regularImg, shareListener, getTargetPackageName(), appCodeName);
    }

    @Override
    public void shareAssetLegacy(Context context, String assetPath, boolean isSquare, ShareListener shareListener, String appCodeName) {
        sendFileLegacy(context, assetPath, isSquare, shareListener, getTargetPackageName(), appCodeName);
    }

    @Override
    public void shareAsset(Context context, String pngAssetName, boolean isSquare, ShareListener shareListener, String appCodeName) {
        sendFile(context, pngAssetName, isSquare, shareListener, getTargetPackageName(), appCodeName);
    }

    /**
     * Turns a key press into calls on ListenerRegistry. Nothing is sent while the main view is null, isPreviewVisible() is
     * true or voice input is listening.
     */
    private void dispatchKeyCode(int keyCode, int repeatCount) {
        MainKeyboardView view = inputViewSwitcher.getMainKeyboardView();
        if (view == null || view.isPreviewVisible()) {
            return;
        }
        if (VoiceManager.getInstance().isListening()) {
            return;
        }
        // Held keys give feedback only on odd repeat counts: 1, 3 and 5 go on, 2 and 4 stop here.
        // A held delete while the word composer still holds text is cut off here on every repeat.
        if (repeatCount > 0) {
            if (keyCode == Key.CODE_DELETE) {
                if (!inputController.getWordComposer().isEmpty()) {
                    return;
                }
            }
            if ((repeatCount % 2) == 0) {
                return;
            }
        }
        // The key is looked up on the main keyboard first, because only a found Key can supply its
        // own sound path or the -32 code tested below.
        KeyboardState keyboardState = view.getKeyboard();
        Key key = null;
        if (keyboardState != null) {
            key = keyboardState.getKey(keyCode);
        }
        // Codes not on the main keyboard are searched on the number keyboard shown by the
        // candidate controller, if one is showing.
        if (key == null) {
            CandidateViewManager controller = InputViewSwitcher.getInstance().getCandidateController();
            if (controller != null && controller.isNumberKeyboardShowing()) {
                NumberKeyboard numberKeyboard = controller.getNumberKeyboard();
                if (numberKeyboard != null) {
                    key = numberKeyboard.findKey(keyboardState, keyCode);
                }
            }
        }
        ListenerRegistry listenerRegistry = ListenerRegistry.getInstance();
        // Keys whose getCode() is -32 skip vibrate(view). Every other key gets it, including keys that were
        // not found.
        if (key == null || key.getCode() != -32) {
            listenerRegistry.vibrate(view);
        }
        // A repeated -5 gets only the vibrate(view) call above.
        if (repeatCount > 0 && keyCode == Key.CODE_DELETE) {
            return;
        }
        // A key with its own sound path plays that file in place of the standard key sound and
        // skips the default below.
        if (key != null) {
            String text = key.getSoundPath();
            if (!TextUtils.isEmpty(text)) {
                listenerRegistry.playSound(text);
                return;
            }
            if (key.getCode() == -32) {
                return;
            }
        }
        // Also reached for codes with no Key, so unknown codes still get the default sound for
        // keyCode.
        listenerRegistry.playKeySound(keyCode);
    }

    @Override
    public void onCancelInput() {

    }

    @Override
    public void commitComposing(ComposingState state) {
        // Null states and states with empty input are dropped; anything else takes the
        // commitSuggestion path.
        if (state != null) {
            if (!TextUtils.isEmpty(state.input)) {
                commitSuggestion(state);
            }
        }
    }

    @Override
    public void shareSticker(String sticker, String previewUrl, String appCodeName, ShareListener shareListener,
                  String fromSource) {
        String pkgName = getTargetPackageName();
        // Unlike shareStickerFile, every case here ends in shareMedia with isSquare false; only
        // asset stickers are copied to a temp path first, using the same name scheme.
        String path = sticker;
        if (sticker.startsWith("asset:///")) {
            String tmpFilePath = ExternalStrageUtil.getSubDirectory(ime, "tmp") + File.separator + System.currentTimeMillis() + sticker.substring(sticker.lastIndexOf(File.separator, sticker.length()));
            FileUtils.copyAsset(ime, sticker.substring(9, sticker.length()), tmpFilePath);
            path = tmpFilePath;
        }
        ShareUtils.shareMedia(ime, pkgName, path, null, false, fromSource, shareListener);
    }

    @Override
    public void refreshSession() {
        // Pushes the current capitalization value and cursor offset to the switcher without
        // running any input logic.
        inputViewSwitcher.refreshSession(getSessionState(), getCursorPosition());
    }

    /**
     * Acts on a controller result in two steps. A max index of 1 calls updateSession at once, 2
     * schedules a candidate update on the ime handler, and other values do neither. An accepted
     * result then sets the handler mode: type 0 for a picked suggestion, 3 for a text-type event
     * and 1 otherwise, with the lock flag passed as 1 or 0.
     */
    private void applyInputResult(final SessionState event) {
        final int resultState = event.getMaxIndex();
        if (resultState == 1) {
            inputViewSwitcher.updateSession(getSessionState(), getCursorPosition());
        } else if (resultState == 2) {
            ime.handler.scheduleCandidateUpdate();
        }
        if (event.isAccepted()) {
            int type = 1;
            if (event.event.isSuggestionPicked()) {
                type = 0;
            } else if (event.event.isTextType()) {
                type = 3;
            }
            ime.handler.applyMode(type, event.isLocked()? 1: 0, false);
        }
    }

    @Override
    public void commitCandidateText(String text, int fromSource) {
        // Sources 1 and 2 first delete the emoji manager's previous text before the cursor and set
        // controller mode 0. Source 1 removes translatedText, switches to view type 14 and stores
        // text as the new hint. Source 2 removes the hint, e.g. 3 chars for hint "abc", and resets
        // the manager. Only other sources ask commitText to refresh the session.
        if (fromSource == 1) {
            reportInputStart();
            inputController.getWordComposer().deleteSurroundingText(ime.getEmojiManager().translatedText.length(), 0);
            ime.getEmojiManager().setActive(true);
            inputController.setMode(0);
            inputViewSwitcher.switchViewType(14);
            ime.getEmojiManager().clearCurrent();
            ime.getEmojiManager().hint = text;
        } else if (fromSource == 2) {
            inputController.getWordComposer().deleteSurroundingText(ime.getEmojiManager().hint.length(), 0);
            ime.getEmojiManager().setActive(true);
            ime.controller.switchInputLanguage(SuggestedWords.EMPTY);
            inputController.setMode(0);
            ime.getEmojiManager().reset();
        }
        commitText(text, true, fromSource != 1 && fromSource != 2);
    }

    @Override
    public void onTextInput(String text) {
        if (text.startsWith(".") || text.equals("www.")) {
            commitCandidateText(text, 0);
            StatisticManager2.sendEvent(210025, text);
        } else {
            // offsetByCodePoints steps over both chars of a surrogate pair, so a string of one
            // letter and one emoji makes two calls, not three.
            for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
                onCodeInput(text.codePointAt(i), -1, -1, false);
            }
        }
    }

    @Override
    public void onPressKey(int keyCode, int repeatCount, boolean inMain) {
        // The switcher is told of the key-down before any sound or vibration is dispatched.
        inputViewSwitcher.notifyKeyDown(keyCode, inMain, getSessionState(), getCursorPosition());
        dispatchKeyCode(keyCode, repeatCount);
    }

    @Override
    public void onReleaseKey(int keyCode, boolean inMain) {
        inputViewSwitcher.notifyKeyUp(keyCode, inMain, getSessionState(), getCursorPosition());
    }

    /** The voice panel's held delete: one delete key each repeat. */
    @Override
    public void onRepeatAction() {
        onCodeInput(Key.CODE_DELETE, -1, -1, false);
        onReleaseKey(Key.CODE_DELETE, false);
    }

    @Override
    public void pause() {
        // Guards against a null controller, which init below does not.
        if (inputController != null) {
            inputController.pause();
        }
    }

    @Override
    public void init() {
        inputController.init();
    }

    /**
     * Handles one resolved key code. It is ignored while the controller reports input active, or
     * when there is no main keyboard view. x and y are mapped through getKeyX and getKeyY before use.
     */
    @Override
    public void onCodeInput(int keyCode, int x, int y, boolean inMain) {
        if (inputController.isInputActive()) {
            return;
        }
        final MainKeyboardView view = inputViewSwitcher.getMainKeyboardView();
        if (view == null) {
            return;
        }
        // Closes the event-handling timing span and opens the code-input span, which endCodeInput
        // closes only on the path that reaches the end of this method.
        TimeManager.getInstance().endUpHandleEvent();
        TimeManager.getInstance().startCodeInput();
        x = view.getKeyX(x);
        y = view.getKeyY(y);
        // Code handed on to the input logic; keyCode keeps the pressed key.
        int code = keyCode;
        switch (keyCode) {
            // Close dispatches its action, hides the window and returns without reaching the input
            // controller or the statistics.
            case InputViewSwitcher.CODE_CLOSE:
                ActionDispatcher.getInstance().dispatch(InputViewSwitcher.CODE_CLOSE, getSessionState(), getCursorPosition());
                ime.hideImeWindow();
                return;
            case Key.CODE_SHIFT:
                final KeyboardState keyboardState = inputViewSwitcher.getCurrentKeyboard();
                // With no current keyboard, or one whose view state is not ready, shift is handed
                // on as CODE_SYMBOL_SHIFT.
                if (keyboardState == null || !keyboardState.viewState.isReady()) {
                    code = keypreview.InputLogic.CODE_SYMBOL_SHIFT;
                }
                break;
            // Cycles the current subtype's layout set: the base layout's index is found
            // case-insensitively and the next entry taken with wrap-around. With sets [a, b, c],
            // base "c" gives i = 2 and new layout a; a base missing from the set leaves i = 3, so
            // (3 + 1) % 3 picks b. An empty or null set falls through to normal input.
            case -46:
                Subtype subtype = SubtypeManager.getCurrentSubtype();
                String layouts[] = SubtypeManager.getLayoutSets(subtype);
                if (layouts != null && layouts.length > 0) {
                    int layOutsCount = layouts.length;
                    String layout = SubtypeManager.getLayoutBase(subtype);
                    int i;
                    for (i = 0; i < layOutsCount; i++) {
                        if (layout.equalsIgnoreCase(layouts[i])) {
                            break;
                        }
                    }
                    String newLayout = layouts[(i + 1) % layOutsCount];

                    SubtypeManager.setActiveLayout(subtype, newLayout);
                    InputViewSwitcher.getInstance().switchView(InputViewSwitcher.VIEW_KEYBOARD, true, false);
                    // Pending composition is discarded and the keyboard reloaded only when the
                    // controller reports something pending.
                    if (inputController.hasPending()) {
                        inputController.clearAll();
                        ime.controller.onKeyboardReload();
                    }
                    ime.controller.onLanguageSwitchFlag("1");
                    return;
                }
                break;
            case -47:
                // Only for the ja_JP subtype with candidate view type 1 does this select the next
                // candidate; otherwise the code goes on to normal handling.
                if ("ja_JP".equals(SubtypeManager.getCurrentSubtypeName()) && inputViewSwitcher.getCandidateController().isViewType(1)) {
                    inputViewSwitcher.getCandidateController().getSuggestionScrollView().selectNextCandidate();
                    return;
                }
                break;
            // Code 10 is consumed by an open emoticon panel through onKeyboardShown, or by a
            // showing search popup through submitSearch; otherwise it goes on as a normal key.
            case 10:
                if (inputViewSwitcher.hasPanel(InputViewSwitcher.VIEW_EMOTICON)) {
                    inputViewSwitcher.onKeyboardShown();
                    return;
                }
                CandidateViewManager candidateViewManager = InputViewSwitcher.getInstance().getCandidateController();
                if (candidateViewManager != null) {
                    SearchSuggestPopup searchSuggest = candidateViewManager.getSearchController();
                    if (searchSuggest != null && searchSuggest.isShowing()) {
                        searchSuggest.submitSearch();
                        return;
                    }
                }
                break;
        }
        // The statistics below read code, the value left by the switch, and do not alter it or
        // stop the input.
        final KeyboardState keyboardState = inputViewSwitcher.getCurrentKeyboard();
        final ViewState viewState = keyboardState != null? keyboardState.viewState: null;
        // Letter code points are skipped: this group counts half-width punctuation in letter mode,
        // ASCII digits in number mode, enter and delete on the emoji panel, and "/" in a text-type
        // field.
        if (viewState != null && !StringUtils.isLetterCodePoint(code)) {
            if (viewState.isLetterMode() && com.android.inputmethod.latin.utils.PunctuationUtils.isHalfWidthPunctuation(code)) {
                StatisticManager2.sendEvent(200239, StringUtils.newSingleCodePointString(code));
            } else if (viewState.isNumberMode() && DigitUtils.isAsciiDigit(code)) {
                StatisticManager2.sendEvent(200241, StringUtils.newSingleCodePointString(code));
            } else if (viewState.isEmojiMode() && viewState.isEmojiPanel()) {
                switch (code) {
                    case Key.CODE_ENTER:
                        StatisticManager2.onEvent(100567);
                        break;
                    case Key.CODE_DELETE:
                        StatisticManager2.onEvent(100566);
                }
            }
            if (code == 47 && ime.isTextInputType()) {
                StatisticManager2.sendEvent(210025, "/");
            }
        }
        // Digits are counted with the cached subtype label. In letter mode keyCode 48..57 (ASCII
        // '0'..'9') is told apart from other digits that Character.isDigit accepts, such as
        // Arabic-Indic digits.
        if (viewState != null && KeyboardKindFilter.accepts(viewState.kind)) {
            String subtypeLabel = inputViewSwitcher.getCachedSubtypeLabel();
            if (viewState.isLetterMode()) {
                if (Character.isDigit(code)) {
                    if (48 <= keyCode && keyCode <= 57) {
                        StatisticManager2.sendEvent(200336, subtypeLabel);
                    } else {
                        StatisticManager2.sendEvent(200338, subtypeLabel);
                    }
                }
            } else if (viewState.isNumberMode()) {
                if (Character.isDigit(code)) {
                    StatisticManager2.sendEvent(200337, subtypeLabel);
                }
            }
        }

        // In special mode every code except -44 is counted by value, digits a second time.
        if (viewState != null && viewState.isSpecialMode() && code != -44) {
            StatisticManager2.onEventValue(200354, code);
            if (Character.isDigit(code)) {
                StatisticManager2.onEventValue(200355, code);
            }
        }

        if(EnglishSwitcher.getInstance().isActive() && viewState != null && TextUtils.equals(viewState.locale.toString(), "en_US") ) {
            StatisticManager2.onEvent(100776);
        }

        // With a cool font picked (the tools' Font panel) a letter or digit is committed in it.
        final String typed = StringUtils.newSingleCodePointString(code);
        // Characters the font leaves unchanged fall through to normal input. Converted ones are
        // committed directly, bypassing the controller's suggest step, and only notify the
        // switcher.
        if (code > 0 && SubRegistry.getInstance().getCoolFontSub().isEnabled()
                && !typed.equals(SubRegistry.getInstance().getCoolFontSub().convertFont(typed, false))) {
            commitText(SubRegistry.getInstance().getCoolFontSub().convertFont(typed, false), true, false);
            inputViewSwitcher.notifyInput(keyCode, getSessionState(), getCursorPosition());
            return;
        }
        // createKeyEvent splits code into a code point for characters or a key code for function
        // keys.
        KeyEvent2 event = createKeyEvent(code, x, y, inMain);
        boolean isCodingMode = ime.isCodeCommentContext();
        SessionState result = inputController.suggest(stateProvider.getCurrentState(), event,
                inputViewSwitcher.getInputLogic().getKeyboardState(),
                inputViewSwitcher.getInputLogic().getSupportedScript());
        if (result != null) {
            // In a code-comment context a result with max index 0 is raised to 1, so
            // applyInputResult still calls updateSession.
            if (isCodingMode && result.getMaxIndex() == 0) {
                result.updateMaxIndex(1);
            }
            applyInputResult(result);
            // onCodeTyped is told only about results the controller did not commit.
            if (!result.isCommitted()) {
                inputViewSwitcher.onCodeTyped(keyCode);
            }
        }
        // In candidate view type 18, an event without a code point or a space resets the language
        // with empty suggestions.
        if (inputViewSwitcher.getCandidateController().getViewType() == 18) {
            if (event.hasNoCodePoint() || keyCode == Key.CODE_SPACE) {
                ime.controller.switchInputLanguage(SuggestedWords.EMPTY);
            }
        }

        inputViewSwitcher.notifyInput(keyCode, getSessionState(), getCursorPosition());
        TimeManager.getInstance().endCodeInput();
    }

    /**
     * Positive codes are characters: 'a' (97) becomes code point 97 with key code 0. Zero and
     * negative codes are function keys: -5 becomes code point -1 with key code -5. onCodeInput
     * passes inMain as the last argument.
     */
    private static KeyEvent2 createKeyEvent(int keyCode, int x, int y,
            boolean isKeyDown) {
        int codePoint;
        if (keyCode > 0) {
            codePoint = keyCode;
            keyCode = 0;
        } else {
            codePoint = -1;
        }
        return KeyEvent2.createKeyPressAt(codePoint, keyCode, x, y, isKeyDown);
    }

    /**
     * Commits text as one text event through suggestNext, clearing any held clip first with the
     * event's key code. annoyLoop and refreshSession pass through unchanged. A null collaborator
     * or a null result ends the call silently; otherwise the switcher is notified with
     * CODE_OUTPUT_TEXT.
     */
    public void commitText(CharSequence text, boolean annoyLoop, boolean refreshSession) {
        if (inputController == null || inputViewSwitcher == null || stateProvider == null || ime == null) {
            return;
        }
        KeyEvent2 event = KeyEvent2.createText(text, 0);
        clearPending(event.keyCode);
        KeyboardSwitcher switcher = inputViewSwitcher.getInputLogic();
        // The keyboard state falls back to 0 when the switcher has no input logic.
        int keyboardState = switcher != null ? switcher.getKeyboardState() : 0;
        SessionState result = inputController.suggestNext(stateProvider.getCurrentState(), event,
                keyboardState, annoyLoop, refreshSession);
        if (result == null) {
            return;
        }
        inputViewSwitcher.notifyInput(Key.CODE_OUTPUT_TEXT, getSessionState(), getCursorPosition());
    }

    /**
     * Returns the controller's capitalization for the provider's current state; every switcher
     * notification passes it together with getCursorPosition.
     */
    private int getSessionState() {
        return this.inputController.getCapitalization(this.stateProvider.getCurrentState());
    }

    private int getCursorPosition() {
        return this.inputController.getCursorOffset();
    }

    /**
     * Transforms the composition, falling back to the untransformed state after reporting a
     * JSONException. It adds the requested spaces, commits and counts the output, then looks up an
     * easter egg.
     */
    public void commitSuggestion(final ComposingState state) {
        if (state == null) return;
        ComposingState answer = state;
        try {
            answer = inputController.transformResult(state);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        if (answer == null || TextUtils.isEmpty(answer.output)) {
            return;
        }
        CharSequence output = answer.output;
        // Only the trailing space is also written back to answer.output. With output "hi" and both
        // flags, " hi " is committed and length 3 ("hi ") is counted.
        if (answer.needSpaceBefore) {
            output = " " + output;
        }
        if (answer.needSpaceAfter) {
            output = output + " ";
            answer.output = answer.output + " ";
        }
        // A whole-word result resets the controller's settings before the commit.
        if (answer.inWholeWord) {
            this.inputController.getSettings().reset();
        }
        commitText(output, true, false);
        EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
        if (editorInfo != null) {
            // An editor with initialSelStart -1 in one specific package is counted separately.
            if (editorInfo.initialSelStart == -1) {
                if (editorInfo.packageName.equals("com.whatsapp")) {
                    StatisticManager2.onEvent(100486);
                }
            }
        }
        StatisticManager2.onEventValue(200308, answer.output.length());
        // The egg lookup drops the last space-separated word: "a b c" gives "a b". "hi " gives
        // "hi", since split drops the trailing empty piece and leaves one element.
        String key = answer.output.toString();
        if (!TextUtils.isEmpty(key)) {
            StringBuilder builder = new StringBuilder();
            if (key.length() > 0) {
                String keys[] = key.split(" ");
                int length = keys.length;
                if (length > 1) {
                    for (int i = 0; i < length - 1; i++) {
                        builder.append(keys[i]);
                        if (i != length - 2) {
                            builder.append(" ");
                        }
                    }
                } else {
                    builder.append(keys[0]);
                }
                inputViewSwitcher.showEggIfAvailable(builder.toString());
            }
        }
    }

    /**
     * Counts the editor's package under one of two events, chosen by whether the device runs
     * Android M (API 23) or later; nothing is sent without an EditorInfo.
     */
    private void reportInputStart() {
        final EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
        if (editorInfo == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            StatisticManager2.sendEvent(200477, editorInfo.packageName);
        }else {
            StatisticManager2.sendEvent(200478, editorInfo.packageName);
        }
    }

    /**
     * Looks at the first high surrogate 0xD83C and tests whether the next char lies in
     * 0xDFFB..0xDFFF, the five emoji skin-tone modifiers U+1F3FB..U+1F3FF. If so, it returns a new
     * info with all five removed everywhere, score Integer.MAX_VALUE and source HARDCODED.
     * Otherwise the same object comes back.
     */
    private SuggestedWords.SuggestedWordInfo stripSkinTones(SuggestedWords.SuggestedWordInfo suggestedWord) {
        int skinTonesIndex = suggestedWord.word.indexOf(0xD83C);
        if (skinTonesIndex != -1 && skinTonesIndex + 1 < suggestedWord.word.length() &&
                suggestedWord.word.charAt(skinTonesIndex + 1) <= 0xDFFF &&
                suggestedWord.word.charAt(skinTonesIndex + 1) >= 0xDFFB) {
            return new SuggestedWords.SuggestedWordInfo(
                    suggestedWord.word.replace("\uD83C\uDFFB", "")
                            .replace("\uD83C\uDFFC", "").replace("\uD83C\uDFFD", "")
                            .replace("\uD83C\uDFFE", "").replace("\uD83C\uDFFF", ""),
                    Integer.MAX_VALUE,
                    2,
                    WordSource.HARDCODED,
                    -1,
                    -1,
                    0);
        }
        return suggestedWord;
    }

    /**
     * Extracts the entry to a temp path that appends fileName directly after the timestamp, with
     * no separator: "a.png" at time T becomes "<tmp>/Ta.png".
     */
    public void sendZipFile(ZipFile zipFile, String fileName, boolean isSquare, ShareListener shareListener, String pkgName, String appCodeName) {
        String tempLu = ExternalStrageUtil.getSubDirectory(ime, "tmp") + File.separator + System.currentTimeMillis() + fileName;
        FileUtils.extractZipEntry(zipFile, fileName, tempLu);
        ShareUtils.shareMedia(ime, pkgName, tempLu, null, isSquare, appCodeName, shareListener);
    }

    public void sendFile(Context context, String fileName, boolean isSquare, ShareListener shareListener, String pkgName , String appCodeName) {
        // Unlike sendZipFile, only the last path segment is kept, with its leading separator, so
        // the copy lands in a timestamp-named subdirectory.
        String fileUir = ExternalStrageUtil.getSubDirectory(ime, "tmp") + File.separator + System.currentTimeMillis() + fileName.substring(fileName.lastIndexOf(File.separator, fileName.length()));
        FileUtils.copyAsset(context, fileName, fileUir);
        ShareUtils.shareMedia(ime, pkgName, fileUir, null, isSquare, appCodeName, shareListener);
    }

    /**
     * Passes "none" where sendFileLegacy passes appCodeName, and shouldAddMask where the
     * non-legacy methods pass isSquare.
     */
    public void sendZipFileLegacy(ZipFile zipFile, String fileName, boolean shouldAddMask, ShareListener shareListener, String pkgName, String appCodeName) {
        String tempLu = ExternalStrageUtil.getSubDirectory(ime, "tmp") + File.separator + System.currentTimeMillis() + fileName;
        FileUtils.extractZipEntry(zipFile, fileName, tempLu);
        ShareUtils.shareFileWithMask(ime, pkgName, tempLu, null, shouldAddMask, "none", shareListener);
    }

    public void sendFileLegacy(Context context, String fileName, boolean shouldAddMask, ShareListener shareListener, String pkgName, String appCodeName) {
        String fileUir = ExternalStrageUtil.getSubDirectory(ime, "tmp") + File.separator + System.currentTimeMillis() + fileName.substring(fileName.lastIndexOf(File.separator, fileName.length()));
        FileUtils.copyAsset(context, fileName, fileUir);
        ShareUtils.shareFileWithMask(ime, pkgName, fileUir, null, shouldAddMask, appCodeName, shareListener);
    }

    @Override
    public void onReset() {
        MainSuggestionView.setSFlag(false);
        MainSuggestionScrollView.setGifButtonHidden(false);

        inputController.resetSession();
    }

    @Override
    public void addListener(InputTransaction listener) {
        this.inputController.addListener(listener);
    }

    @Override
    public void finishComposing() {
        MainSuggestionView.setSFlag(true);
        MainSuggestionScrollView.setGifButtonHidden(true);
        // -5 is the one negative action clearPending acts on, so any held clip is dropped here
        // too.
        clearPending(-5);
        inputController.finishComposing(stateProvider.getCurrentState());
    }

    @Override
    public void removeListener(InputTransaction listener) {
        MainSuggestionView.setSFlag(false);
        MainSuggestionScrollView.setGifButtonHidden(false);
        this.inputController.removeListener(listener);
    }

    @Override
    public void clearPending(int action) {
        InputMediator state = ime.getController();
        if ((action >= 0 || action == -5) && state != null && state.getClipHelper().hasClip()) {
            InputAttributes attributes = state.getInputState();
            if (!attributes.isPasswordField()) {
                InputAttributes.SessionFlags inputState = attributes.sessionFlags;
                if (!inputState.clearOnStart && !inputState.clipboardDisabled) {
                    state.onKeyboardReload();
                }
            }
            state.getClipHelper().saveClip(null);
        }
    }

    @Override
    public void pickSuggestion(SuggestedWords.SuggestedWordInfo suggestedWord) {
        InputMediator store = ime.getController();
        boolean skipCapitalize = false;
        if (store != null && store.getClipHelper().hasClip()) {
            InputAttributes attributes = store.getInputState();
            if (!attributes.isPasswordField()) {
                store.onKeyboardReload();
            }
            store.getClipHelper().saveClip(null);
            if (!EmojiSkinConfig.getInstance().isSkinAvailable()) {
                suggestedWord = stripSkinTones(suggestedWord);
            }
            skipCapitalize = true;
        }
        SessionState result = inputController.buildResult(stateProvider.getCurrentState(),
                suggestedWord, inputViewSwitcher.getInputLogic().getKeyboardState(),
                inputViewSwitcher.getInputLogic().getSupportedScript(), skipCapitalize);
        if (result == null) {
            return;
        }
        applyInputResult(result);
        inputViewSwitcher.resetToKeyboard();
        inputViewSwitcher.showEggIfAvailable(suggestedWord.word);
        // The engine is flushed only when a clip check ran and the input connection is a
        // TextViewInputConnection.
        if (store != null && ime.getCurrentInputConnection() instanceof TextViewInputConnection) {
            store.flushEngine();
        }
    }
}
