package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

/**
 * The editor's input connection as the keyboard uses it: text is committed or held as composing
 * text, and the text around the cursor is read through it. It keeps the composing text it set
 * and where it starts, so a pending composing word can be committed or dropped.
 */
public class RichInputConnection {
    private final InputMethodService service;
    private final StringBuilder composingText = new StringBuilder();
    private int composingStart = -1;
    private final VoiceResultHolder voiceHelper = new VoiceResultHolder();

    public RichInputConnection(InputMethodService service) {
        this.service = service;
    }

    public InputConnection getInputConnection() {
        return service.getCurrentInputConnection();
    }

    /** Shows text as the composing text at the cursor. */
    public void setComposingText(CharSequence text, int newCursorPosition) {
        final InputConnection ic = getInputConnection();
        if (composingText.length() == 0) {
            composingStart = getCursorPosition();
        }
        composingText.setLength(0);
        composingText.append(text);
        if (ic != null) {
            ic.setComposingText(text, newCursorPosition);
        }
    }

    public void commitText(CharSequence text, int newCursorPosition) {
        final InputConnection ic = getInputConnection();
        clearComposing();
        if (ic != null) {
            ic.commitText(text, newCursorPosition);
        }
    }

    /** Keeps the composing text as it is in the editor and ends composing. */
    public void finishComposingText() {
        final InputConnection ic = getInputConnection();
        clearComposing();
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    /**
     * Commits the composing text, if any; with finish the editor's composing span ends too.
     * Returns whether there was text to commit.
     */
    public boolean commitPending(boolean finish) {
        if (composingText.length() == 0) {
            return false;
        }
        final InputConnection ic = getInputConnection();
        final String pending = composingText.toString();
        clearComposing();
        if (ic != null) {
            ic.commitText(pending, 1);
            if (finish) {
                ic.finishComposingText();
            }
        }
        return true;
    }

    public boolean hasComposingText() {
        return composingText.length() > 0;
    }

    /** No composing text is held. */
    public boolean isEmpty() {
        return !hasComposingText();
    }

    /** Where the composing text starts in the editor, or -1 when there is none. */
    public int getComposingStart() {
        return hasComposingText() ? composingStart : -1;
    }

    public CharSequence getTextBeforeCursor(int length, int flags) {
        final InputConnection ic = getInputConnection();
        return ic == null ? null : ic.getTextBeforeCursor(length, flags);
    }

    public CharSequence getTextAfterCursor(int length, int flags) {
        final InputConnection ic = getInputConnection();
        return ic == null ? null : ic.getTextAfterCursor(length, flags);
    }

    /** The code point just before the cursor, or -1. */
    public int getCodePointBeforeCursor() {
        final CharSequence before = getTextBeforeCursor(2, 0);
        if (TextUtils.isEmpty(before)) {
            return -1;
        }
        return Character.codePointBefore(before, before.length());
    }

    /**
     * The word the cursor is in or just after: the text before the cursor back to a separator,
     * joined with the text after it up to a separator. Separators are whitespace when null.
     */
    public String getWordAtCursor(String separators) {
        final CharSequence before = getTextBeforeCursor(40, 0);
        final CharSequence after = getTextAfterCursor(40, 0);
        final StringBuilder word = new StringBuilder();
        if (before != null) {
            int start = before.length();
            while (start > 0 && !isSeparator(before.charAt(start - 1), separators)) {
                start--;
            }
            word.append(before, start, before.length());
        }
        if (after != null) {
            int end = 0;
            while (end < after.length() && !isSeparator(after.charAt(end), separators)) {
                end++;
            }
            word.append(after, 0, end);
        }
        return word.toString();
    }

    /** The first word of the text: up to its first whitespace or symbol ("" for empty text). */
    public String getFirstWord(String text) {
        if (text == null) {
            return "";
        }
        int end = 0;
        while (end < text.length() && !Character.isWhitespace(text.charAt(end)) && !symbol.SymbolUtils.isSymbol(text.charAt(end))) {
            end++;
        }
        return text.substring(0, end);
    }

    private static boolean isSeparator(char c, String separators) {
        return separators == null ? Character.isWhitespace(c) : separators.indexOf(c) >= 0;
    }

    public void deleteSurroundingText(int beforeLength, int afterLength) {
        final InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    /** Deletes length characters before the cursor. */
    public void deleteTextBeforeCursor(int length) {
        deleteSurroundingText(length, 0);
    }

    /** The cursor's position in the editor's text, or -1 when the editor does not tell. */
    public int getCursorPosition() {
        final InputConnection ic = getInputConnection();
        if (ic == null) {
            return -1;
        }
        final ExtractedText extracted = ic.getExtractedText(new ExtractedTextRequest(), 0);
        if (extracted == null) {
            return -1;
        }
        return extracted.startOffset + extracted.selectionStart;
    }

    public void setSelection(int start, int end) {
        final InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.setSelection(start, end);
        }
    }

    /**
     * The words before the cursor on its line, nearest first, skipping n - 1 of them: the word
     * touching the cursor comes first ("" after a space is skipped by the split). A word ending a
     * sentence stops the scan with the start of a sentence; text null reads the editor.
     */
    public NgramContext getPreviousWords(int n, CharSequence text) {
        final CharSequence before = text != null ? text : getTextBeforeCursor(40, 0);
        if (before == null) {
            return NgramContext.BEGINNING_OF_SENTENCE;
        }
        final String[] lines = before.toString().split("\n", -1);
        final String[] words = lines[lines.length - 1].split(" ");
        final NgramContext.WordInfo[] previous = new NgramContext.WordInfo[4];
        for (int i = 0; i < previous.length; i++) {
            final int index = words.length - n - i;
            if (index < 0 || words[index].isEmpty()) {
                previous[i] = NgramContext.WordInfo.BEGINNING_OF_SENTENCE;
                break;
            }
            final String word = words[index];
            final int last = word.codePointBefore(word.length());
            if (i > 0 && (last == '.' || last == '?' || last == '!')) {
                previous[i] = NgramContext.WordInfo.BEGINNING_OF_SENTENCE;
                break;
            }
            previous[i] = new NgramContext.WordInfo(word, false);
        }
        return new NgramContext(previous);
    }

    /** The last word before the cursor (after the last space or line break); "" after a space. */
    public String getWordBeforeCursor(CharSequence text, int maxLength) {
        final CharSequence before = text != null ? text : getTextBeforeCursor(maxLength, 0);
        if (TextUtils.isEmpty(before)) {
            return "";
        }
        int start = before.length();
        while (start > 0 && !Character.isWhitespace(before.charAt(start - 1))) {
            start--;
        }
        return before.subSequence(start, before.length()).toString();
    }

    /** How many spaces end the text before the cursor; text null reads the editor. */
    public int getTrailingSpaceCount(CharSequence text) {
        final CharSequence before = text != null ? text : getTextBeforeCursor(40, 0);
        int count = 0;
        while (before != null && count < before.length()
                && Character.isWhitespace(before.charAt(before.length() - 1 - count))) {
            count++;
        }
        return count;
    }

    /** Forgets the composing text (the editor changed under it). */
    public void reset() {
        clearComposing();
    }

    private void clearComposing() {
        composingText.setLength(0);
        composingStart = -1;
    }

    /** The selection's end in the editor's text (the cursor when nothing is selected), or -1. */
    public int getSelectionEnd() {
        final InputConnection ic = getInputConnection();
        final ExtractedText extracted = ic == null ? null : ic.getExtractedText(new ExtractedTextRequest(), 0);
        return extracted == null ? -1 : extracted.startOffset + extracted.selectionEnd;
    }

    /** The voice result this editor shows (the voice input's text being edited). */
    public VoiceResultHolder getVoiceHelper() {
        return voiceHelper;
    }
}
