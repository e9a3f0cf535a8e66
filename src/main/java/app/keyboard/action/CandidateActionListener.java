package app.keyboard.action;

import android.content.Context;

import com.android.inputmethod.latin.InputTransaction;
import com.android.inputmethod.latin.SuggestedWords;

import java.util.zip.ZipFile;

import app.input2.ComposingState;
import app.share.ShareListener;

/**
 * Receives what the keyboard, the candidate bar and the panels ask of the editor: key codes
 * (press, code, release), text, picked suggestions, composing text and shared stickers/files.
 * A key goes through onPressKey, then onCodeInput, then onReleaseKey.
 */
public interface CandidateActionListener {

    /** Called when a key is pressed down; repeatCount counts auto-repeats of a held key. */
    void onPressKey(int keyCode, int repeatCount, boolean inMain);

    /** Sends one key code; x and y are the touch point (-1 when not from a touch). */
    void onCodeInput(int keyCode, int x, int y, boolean inMain);

    void onReleaseKey(int keyCode, boolean inMain);

    void onTextInput(String text);

    void onCancelInput();

    /** Commits text chosen from a candidate source (0 plain, 1 and 2 a pending pair). */
    void commitCandidateText(String text, int fromSource);

    void commitComposing(ComposingState state);

    void pickSuggestion(SuggestedWords.SuggestedWordInfo suggestedWord);

    void refreshSession();

    void pause();

    void init();

    void onReset();

    /** Starts a batch (gesture) input. */
    void finishComposing();

    /** Updates a batch input with its transaction. */
    void addListener(InputTransaction transaction);

    /** Ends a batch input with its transaction. */
    void removeListener(InputTransaction transaction);

    void clearPending(int action);

    void shareStickerFile(String stickerPath, ShareListener shareListener, String appCodeName);

    void shareSticker(String sticker, String previewUrl, String appCodeName, ShareListener shareListener, String fromSource);

    void shareZipEntry(ZipFile zipFile, String name, boolean regularImg, ShareListener shareListener, String appCodeName);

    void shareZipEntryLegacy(ZipFile zipFile, String name, boolean regularImg, ShareListener shareListener, String appCodeName);

    void shareAsset(Context context, String assetName, boolean isSquare, ShareListener shareListener, String appCodeName);

    void shareAssetLegacy(Context context, String assetPath, boolean isSquare, ShareListener shareListener, String appCodeName);

    default void onVoiceInputStart() {
    }

    default void beforeTransaction(InputTransaction transaction) {
    }

    default void afterTransaction(InputTransaction transaction) {
    }

    default void onStartBatchInput() {
    }

    default void onEndBatchInput() {
    }

    default void onFinishSlidingInput() {
    }

    default void onUpdateComposing(ComposingState state) {
    }

    default void onLetterInput(String letter, int position) {
    }

    default void onInputFinished() {
    }

    /** A held key (delete) repeats while the key is down in a mode that does not send codes. */
    default void onRepeatAction() {
    }

    /** The keyboard view this listener serves is attached to a window hosted by this view. */
    default void setHostView(android.view.View hostView) {
    }

    /** The keyboard view came on screen. */
    default void onShow() {
    }

    /** The keyboard view left the screen. */
    default void onHide() {
    }

    /** The keyboard view took away its key previews. */
    default void dismissPreviews() {
    }

    /** The keyboard view switched to another keyboard (layout, shift state, symbols). */
    default void onKeyboardChanged(KeyboardState keyboard) {
    }

    /** A pointer slid onto the key. */
    default void onKeyHighlight(com.android.inputmethod.keyboard.Key key) {
    }

    /** Does nothing on every call; subclasses override the callbacks they need. */
    class Adapter implements CandidateActionListener {
        @Override public void onPressKey(int keyCode, int repeatCount, boolean inMain) {}
        @Override public void onCodeInput(int keyCode, int x, int y, boolean inMain) {}
        @Override public void onReleaseKey(int keyCode, boolean inMain) {}
        @Override public void onTextInput(String text) {}
        @Override public void onCancelInput() {}
        @Override public void commitCandidateText(String text, int fromSource) {}
        @Override public void commitComposing(ComposingState state) {}
        @Override public void pickSuggestion(SuggestedWords.SuggestedWordInfo suggestedWord) {}
        @Override public void refreshSession() {}
        @Override public void pause() {}
        @Override public void init() {}
        @Override public void onReset() {}
        @Override public void finishComposing() {}
        @Override public void addListener(InputTransaction transaction) {}
        @Override public void removeListener(InputTransaction transaction) {}
        @Override public void clearPending(int action) {}
        @Override public void shareStickerFile(String stickerPath, ShareListener shareListener, String appCodeName) {}
        @Override public void shareSticker(String sticker, String previewUrl, String appCodeName, ShareListener shareListener, String fromSource) {}
        @Override public void shareZipEntry(ZipFile zipFile, String name, boolean regularImg, ShareListener shareListener, String appCodeName) {}
        @Override public void shareZipEntryLegacy(ZipFile zipFile, String name, boolean regularImg, ShareListener shareListener, String appCodeName) {}
        @Override public void shareAsset(Context context, String assetName, boolean isSquare, ShareListener shareListener, String appCodeName) {}
        @Override public void shareAssetLegacy(Context context, String assetPath, boolean isSquare, ShareListener shareListener, String appCodeName) {}
    }

    CandidateActionListener EMPTY = new Adapter();
}
