/*
 * Input connection that sends an input method's edits to a TextView instead of a full editor. Text
 * goes through BaseInputConnection in full-editor mode over the view's editable. Batch edits are
 * counted and passed to the TextView. Completions, corrections, menu actions and editor actions
 * are called on the view directly. Most calls read the textView field without a null check.
 */
package com.baidu.simeji.inputview.convenient.gif;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.method.KeyListener;
import android.text.style.SuggestionSpan;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.widget.TextView;

public class TextViewInputConnection extends BaseInputConnection {
    /**
     * Number of beginBatchEdit calls not yet matched by endBatchEdit on this connection; both
     * methods change it under the same lock.
     */
    private int batchEditDepth;
    private final TextView textView;

    public TextViewInputConnection(TextView tv) {
        // The true argument makes the base class treat the view as a full editor that works on its
        // editable text.
        super(tv, true);
        this.textView = tv;
    }

    public boolean beginBatchEdit() {
        synchronized (this) {
            // A negative depth refuses new batches. Otherwise each begin is mirrored on the
            // TextView, so the view's batch nesting matches this count.
            if (this.batchEditDepth < 0) {
                return false;
            }
            this.textView.beginBatchEdit();
            this.batchEditDepth++;
            return true;
        }
    }

    public boolean clearMetaKeyStates(int states) {
        Editable content = getEditable();
        if (content == null) {
            return false;
        }
        KeyListener kl = this.textView.getKeyListener();
        if (kl != null) {
            // A KeyListener that does not implement clearMetaKeyState throws AbstractMethodError;
            // it is ignored, and the call still returns true as long as an editable exists.
            try {
                kl.clearMetaKeyState(this.textView, content, states);
            } catch (AbstractMethodError e) {
            }
        }
        return true;
    }

    @Override
    public boolean commitCompletion(CompletionInfo text) {
        // Wrapping the call in a batch lets the view apply the completion as one change.
        this.textView.beginBatchEdit();
        this.textView.onCommitCompletion(text);
        this.textView.endBatchEdit();
        return true;
    }

    @Override
    public boolean commitCorrection(CorrectionInfo correctionInfo) {
        this.textView.beginBatchEdit();
        this.textView.onCommitCorrection(correctionInfo);
        this.textView.endBatchEdit();
        return true;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        // With no view, the base class handles the commit.
        if (this.textView == null) {
            return super.commitText(text, newCursorPosition);
        }
        if (text instanceof Spanned) {
            Spanned spText = (Spanned) text;
            SuggestionSpan[] spans = spText.getSpans(0, text.length(), SuggestionSpan.class);
        }
        return super.commitText(text, newCursorPosition);
    }

    public boolean endBatchEdit() {
        synchronized (this) {
            // An unmatched end returns false and leaves the view's batch state alone, so the count
            // never goes below zero.
            if (this.batchEditDepth <= 0) {
                return false;
            }
            this.textView.endBatchEdit();
            this.batchEditDepth--;
        }
        return true;
    }

    public Editable getEditable() {
        TextView tv = this.textView;
        if (tv != null) {
            return tv.getEditableText();
        }
        return null;
    }

    /**
     * Returns null when the view cannot extract text for the request, as well as when there is no
     * view.
     */
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        if (this.textView != null) {
            ExtractedText et = new ExtractedText();
            if (this.textView.extractText(request, et)) {
                return et;
            }
        }
        return null;
    }

    public boolean performContextMenuAction(int id) {
        this.textView.beginBatchEdit();
        this.textView.onTextContextMenuItem(id);
        this.textView.endBatchEdit();
        return true;
    }

    public boolean performEditorAction(int actionCode) {
        // The view's editor-action handling runs, and true is returned whatever it does.
        this.textView.onEditorAction(actionCode);

        return true;
    }

    public boolean performPrivateCommand(String action, Bundle data) {
        this.textView.onPrivateIMECommand(action, data);
        return true;
    }

    @Override
    public boolean requestCursorUpdates(int cursorUpdateMode) {
        // -4 clears only the two lowest bits, so any flag other than 1 (CURSOR_UPDATE_IMMEDIATE)
        // and 2 (CURSOR_UPDATE_MONITOR) makes the request fail.
        if ((cursorUpdateMode & -4) != 0) {
            return false;
        }
        // An immediate request asks the view to lay out again. Monitor-only requests are accepted
        // without doing anything.
        if ((cursorUpdateMode & 1) != 0) {

            if (this.textView != null) {
                this.textView.requestLayout();
            }
        }
        return true;
    }

    /**
     * Key events are dispatched straight to the view, and false is returned even after dispatch.
     * The base class's sending is used only when there is no view.
     */
    public boolean sendKeyEvent(KeyEvent event) {
        if (this.textView != null) {
            this.textView.dispatchKeyEvent(event);
            return false;
        }
        return super.sendKeyEvent(event);
    }
}
