package app.keyboard.action;

import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.baidu.simeji.inputview.KeyboardSizeManager;

import java.util.Arrays;
import java.util.Locale;

/**
 * Identifies one keyboard of a layout set: which element (letters, shifted letters, symbols,
 * phone, number, emoji) for which subtype, layout, editor mode and size. Built keyboards are
 * cached by it, so equal ids share one keyboard.
 */
public final class ViewState {
    /** Element ids, as KeyboardSwitcher asks for them (see KeyboardLayoutSet.getKeyboard). */
    public static final int ELEMENT_ALPHABET = 0;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCKED = 1;
    public static final int ELEMENT_ALPHABET_SHIFTED = 2;
    public static final int ELEMENT_SYMBOLS = 3;
    public static final int ELEMENT_SYMBOLS_SHIFTED = 4;
    public static final int ELEMENT_NUMBER_HIDDEN = 5;
    public static final int ELEMENT_SYMBOLS_HIDDEN = 6;
    public static final int ELEMENT_PHONE = 7;
    public static final int ELEMENT_PHONE_SYMBOLS = 8;
    public static final int ELEMENT_NUMBER = 9;
    public static final int ELEMENT_EMOJI = 10;
    public static final int ELEMENT_EMOJI_HIDDEN = 11;

    /** The element id (ELEMENT_*). */
    public final int kind;
    public final Locale locale;
    public final String layoutName;
    /** The editor mode from KeyboardLayoutSet.Builder.getKeyboardMode. */
    public final int mode;
    public final int width;
    public final int height;
    public final boolean isDynamic;
    public final boolean symbolMode;
    public final boolean isSplit;
    public final boolean hasSuggestions;
    public final boolean isNoSettingsKey;
    public final boolean voiceInput;
    public final EditorInfo editorInfo;
    private final int hashCode;

    public ViewState(int elementId, KeyboardLayoutSet.Params params) {
        kind = elementId;
        locale = params.subtype != null ? params.subtype.getLocale() : Locale.ROOT;
        layoutName = params.layoutSetName;
        mode = params.mode;
        width = params.keyboardWidth;
        height = params.keyboardHeight;
        isDynamic = params.isDynamic;
        symbolMode = params.symbolMode;
        isSplit = params.isSplit;
        hasSuggestions = params.hasSuggestions;
        isNoSettingsKey = params.isNoSettingsKey;
        voiceInput = params.voiceInput;
        editorInfo = params.editorInfo;
        hashCode = Arrays.hashCode(new Object[] {kind, locale, layoutName, mode, width, height, isDynamic,
                symbolMode, isSplit, hasSuggestions, isNoSettingsKey, voiceInput, imeAction()});
    }

    /**
     * The number pad's id (CandidateViewManager): the number keyboard at the given width, as high
     * as the main keyboard plus the bottom padding, for the editor being edited.
     */
    public ViewState(InputMethodService ime, int keyboardWidth, int bottomPadding) {
        kind = ELEMENT_NUMBER;
        locale = Locale.ROOT;
        layoutName = "number";
        mode = 5;
        width = keyboardWidth;
        height = KeyboardSizeManager.getSizedInputHeight(ime) + bottomPadding;
        isDynamic = symbolMode = isSplit = hasSuggestions = isNoSettingsKey = voiceInput = false;
        editorInfo = ime.getCurrentInputEditorInfo();
        hashCode = Arrays.hashCode(new Object[] {kind, locale, layoutName, mode, width, height, imeAction()});
    }

    /** The editor's action (IME_ACTION_*), which the enter key shows. */
    public int imeAction() {
        return editorInfo == null ? EditorInfo.IME_ACTION_UNSPECIFIED
                : editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
    }

    /** A letters keyboard, shifted or not. */
    public boolean isAlphabetKeyboard() {
        return kind <= ELEMENT_ALPHABET_SHIFTED;
    }

    public boolean isAlphabetView() {
        return isAlphabetKeyboard();
    }

    public boolean isLetterMode() {
        return isAlphabetKeyboard();
    }

    /** Letters are ready to be shifted by the shift key; on other keyboards it shifts symbols. */
    public boolean isReady() {
        return isAlphabetKeyboard();
    }

    public boolean isShifted() {
        return kind == ELEMENT_ALPHABET_SHIFTED || kind == ELEMENT_ALPHABET_SHIFT_LOCKED;
    }

    /** The first page of the symbols. */
    public boolean isFirstPage() {
        return kind == ELEMENT_SYMBOLS;
    }

    /** The second page of the symbols (shifted symbols). */
    public boolean isSecondPage() {
        return kind == ELEMENT_SYMBOLS_SHIFTED;
    }

    public boolean isSymbolView() {
        return kind == ELEMENT_SYMBOLS || kind == ELEMENT_SYMBOLS_SHIFTED || kind == ELEMENT_SYMBOLS_HIDDEN;
    }

    /** The phone or number keyboard. */
    public boolean isNumberView() {
        return kind == ELEMENT_PHONE || kind == ELEMENT_PHONE_SYMBOLS || kind == ELEMENT_NUMBER
                || kind == ELEMENT_NUMBER_HIDDEN;
    }

    public boolean isNumberMode() {
        return isNumberView();
    }

    public boolean isDigital() {
        return isNumberView();
    }

    /** The phone keyboard. */
    public boolean isSpecialMode() {
        return kind == ELEMENT_PHONE || kind == ELEMENT_PHONE_SYMBOLS;
    }

    public boolean isEmojiMode() {
        return kind == ELEMENT_EMOJI || kind == ELEMENT_EMOJI_HIDDEN;
    }

    public boolean isEmojiPanel() {
        return kind == ELEMENT_EMOJI;
    }

    /** A password field: what is typed is hidden. */
    public boolean isHidden() {
        if (editorInfo == null) {
            return false;
        }
        final int inputType = editorInfo.inputType;
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        final int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        return (inputClass == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD))
                || (inputClass == InputType.TYPE_CLASS_NUMBER
                && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ViewState)) {
            return false;
        }
        final ViewState o = (ViewState) other;
        return o.kind == kind && o.locale.equals(locale) && TextUtils.equals(o.layoutName, layoutName)
                && o.mode == mode && o.width == width && o.height == height && o.isDynamic == isDynamic
                && o.symbolMode == symbolMode && o.isSplit == isSplit && o.hasSuggestions == hasSuggestions
                && o.isNoSettingsKey == isNoSettingsKey && o.voiceInput == voiceInput
                && o.imeAction() == imeAction();
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        return "ViewState[" + kind + " " + locale + " " + layoutName + " mode=" + mode + " " + width + "x"
                + height + "]";
    }
}
