package com.android.inputmethod.latin;

import android.text.TextUtils;

import java.util.ArrayList;

import composing.KeyEvent2;

/**
 * The word being composed in the editor: the letters typed (the typed word), the text shown as
 * composing text (after a composing processor such as Telex, or a gesture's word), the key
 * events and touch points that made it, and its capitalization.
 */
public class EditorState {
    private final StringBuilder typedWord = new StringBuilder();
    private final ArrayList<KeyEvent2> events = new ArrayList<>();
    private final InputTransaction inputPointers = new InputTransaction();
    private String composingText;
    private int capsCount;
    private boolean batchMode;
    private boolean gestureBlocked;
    private boolean typed;
    /** Auto-correction is on (InputController.setAutoCorrect); a setting, kept across words. */
    private boolean autoCorrect;
    private boolean autoCapitalized;
    private int wordCount;
    private final FullComposingWord phoneticWord = new FullComposingWord();
    /** A picked suggestion was committed and its automatic space is still owed. */
    private boolean autoSpace;

    /** Adds a typed code point at its touch point (x, y; -1 when not from a touch). */
    public void add(KeyEvent2 event, int x, int y) {
        events.add(event);
        if (event.codePoint > 0) {
            typedWord.appendCodePoint(event.codePoint);
            if (Character.isUpperCase(event.codePoint)) {
                capsCount++;
            }
            inputPointers.addPointer(x, y, events.size());
        }
        typed = true;
        autoSpace = false;
    }

    /** Takes back the last code point typed. */
    public void deleteLast() {
        if (typedWord.length() == 0) {
            return;
        }
        final int last = typedWord.codePointBefore(typedWord.length());
        typedWord.setLength(typedWord.length() - Character.charCount(last));
        if (Character.isUpperCase(last)) {
            capsCount--;
        }
        if (!events.isEmpty()) {
            events.remove(events.size() - 1);
        }
        final int pointerSize = inputPointers.getPointerSize();
        if (pointerSize > 0) {
            final InputTransaction kept = new InputTransaction();
            for (int i = 0; i < pointerSize - 1; i++) {
                kept.addPointer(inputPointers.getXCoordinates()[i], inputPointers.getYCoordinates()[i], inputPointers.getTimes()[i]);
            }
            inputPointers.reset();
            for (int i = 0; i < kept.getPointerSize(); i++) {
                inputPointers.addPointer(kept.getXCoordinates()[i], kept.getYCoordinates()[i], kept.getTimes()[i]);
            }
        }
        if (typedWord.length() == 0) {
            reset();
        }
    }

    /** The text shown as composing; null shows the typed word. */
    public void setComposingText(CharSequence text) {
        composingText = text == null ? null : text.toString();
    }

    /** A gesture typed the word: its touch points replace the typed ones. */
    public void setBatchWord(String word, InputTransaction pointers) {
        reset();
        typedWord.append(word);
        for (int i = 0; i < word.length(); i += Character.charCount(word.codePointAt(i))) {
            if (Character.isUpperCase(word.codePointAt(i))) {
                capsCount++;
            }
        }
        batchMode = true;
        typed = true;
        for (int i = 0; i < pointers.getPointerSize(); i++) {
            inputPointers.addPointer(pointers.getXCoordinates()[i], pointers.getYCoordinates()[i], pointers.getTimes()[i]);
        }
    }

    /** The touch points of a gesture in progress. */
    public void setInputPointers(InputTransaction pointers) {
        inputPointers.reset();
        for (int i = 0; i < pointers.getPointerSize(); i++) {
            inputPointers.addPointer(pointers.getXCoordinates()[i], pointers.getYCoordinates()[i], pointers.getTimes()[i]);
        }
        batchMode = true;
    }

    public void setGestureBlocked(boolean gestureBlocked) {
        this.gestureBlocked = gestureBlocked;
    }

    public void reset() {
        typedWord.setLength(0);
        events.clear();
        inputPointers.reset();
        composingText = null;
        capsCount = 0;
        batchMode = false;
        typed = false;
        autoCapitalized = false;
        phoneticWord.reset();
        autoSpace = false;
    }

    public boolean isAutoCorrect() {
        return autoCorrect;
    }

    public void setAutoCorrect(boolean autoCorrect) {
        this.autoCorrect = autoCorrect;
    }

    public boolean isAutoSpace() {
        return autoSpace;
    }

    public void setAutoSpace(boolean autoSpace) {
        this.autoSpace = autoSpace;
    }

    /** Whether a word is being composed. */
    public boolean isComposingWord() {
        return typedWord.length() > 0;
    }

    public boolean isEmpty() {
        return !isComposingWord();
    }

    /** Whether composing text is shown in the editor. */
    public boolean hasComposingText() {
        return isComposingWord();
    }

    public boolean isValid() {
        return isComposingWord();
    }

    public boolean hasTextBeforeCursor() {
        return isComposingWord();
    }

    /** The letters typed. */
    public String getTypedWord() {
        return typedWord.toString();
    }

    public String getSelectedText() {
        return getTypedWord();
    }

    public String getFallbackText() {
        return getTypedWord();
    }

    /** The text shown as composing text, or null when none is composed. */
    public String getComposingText() {
        if (!isComposingWord()) {
            return null;
        }
        return TextUtils.isEmpty(composingText) ? getTypedWord() : composingText;
    }

    public String getText() {
        return getComposingText();
    }

    public String getTextBeforeCursor() {
        return getComposingText();
    }

    /** Whether the word was typed (rather than picked or restored). */
    public boolean isTyped() {
        return typed;
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    /** Whether a gesture (batch) word is going in: a layout's key changer leaves the keys alone. */
    public boolean isEnabled() {
        return batchMode;
    }

    /** Whether the keyboard's shift (not the user) capitalized the word's first letter. */
    public boolean isAutoCapitalized() {
        return autoCapitalized;
    }

    public void setAutoCapitalized(boolean autoCapitalized) {
        this.autoCapitalized = autoCapitalized;
    }

    /** The phonetic (pinyin/zhuyin) word being composed: its converted part and raw letters. */
    public FullComposingWord getFullComposingWord() {
        return phoneticWord;
    }

    /** The words of the session the composing word belongs to (InputController.countWords). */
    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    /**
     * A copy of this state, for a lookup on another thread: typing on does not change what the
     * lookup sees.
     */
    public EditorState copy() {
        final EditorState copy = new EditorState();
        copy.typedWord.append(typedWord);
        copy.events.addAll(events);
        for (int i = 0; i < inputPointers.getPointerSize(); i++) {
            copy.inputPointers.addPointer(inputPointers.getXCoordinates()[i], inputPointers.getYCoordinates()[i], inputPointers.getTimes()[i]);
        }
        copy.composingText = composingText;
        copy.capsCount = capsCount;
        copy.batchMode = batchMode;
        copy.gestureBlocked = gestureBlocked;
        copy.typed = typed;
        copy.autoCorrect = autoCorrect;
        copy.autoCapitalized = autoCapitalized;
        copy.wordCount = wordCount;
        copy.phoneticWord.setConvertedPart(phoneticWord.getConvertedPart(), true);
        copy.phoneticWord.setComposingText(phoneticWord.getComposingText());
        return copy;
    }

    public boolean isGestureBlocked() {
        return gestureBlocked;
    }

    /** All letters typed upper-case (more than one). */
    public boolean isAllUpperCase() {
        return typedWord.length() > 1 && capsCount == typedWord.codePointCount(0, typedWord.length());
    }

    public InputTransaction getInputPointers() {
        return inputPointers;
    }

    public ArrayList<KeyEvent2> getEvents() {
        return events;
    }
}
