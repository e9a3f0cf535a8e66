/*
 * An edit text that the keyboard types into for the translate panel. enableInput switches the IME
 * into translate search mode with a TextViewInputConnection wrapping this view, and losing focus
 * leaves that mode. Each text change goes to the presenter as source text unless a translation is
 * running. Selection moves are forwarded to the IME together with the composing span bounds.
 */
package com.baidu.simeji.translate;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import androidx.appcompat.widget.AppCompatEditText;

import util.Logger;

import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.gif.TextViewInputConnection;

import app.input2.InputController;
import app.translate.TranslatePresenter;

public class TranslateEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    private final static String TAG = "TranslateEditText";
    /**
     * Created on the first enableInput and reused afterwards; selection forwarding waits until it
     * exists.
     */
    private TextViewInputConnection gifCallback;
    private TranslatePresenter presenter;
    /**
     * The previous selection, starting at 0. It is updated on every selection change, even when
     * nothing is forwarded.
     */
    private int lastSelStart, lastSelEnd;

    public TranslateEditText(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        addTextChangedListener(this);
        setOnFocusChangeListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void enableInput() {
        // Skipped entirely while the emoji search editor is active, which also leaves the cursor
        // visibility as it is.
        if (!InputViewSwitcher.getInstance().isEmojiSearchEditor()) {
            SimejiIME ime = InputViewSwitcher.getInstance().getIme();
            if (ime != null) {
                if (gifCallback == null) {
                    gifCallback = new TextViewInputConnection(this);
                }
                ime.enterSearchMode(gifCallback, SimejiIME.SearchMode.Translate);
            }
            setCursorVisible(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Logger.debugTag(TAG, "onFocusChange() called with: v = [" + v + "], hasFocus = [" + hasFocus + "]");
        SimejiIME ime = InputViewSwitcher.getInstance().getIme();
        if (ime != null) {
            // Gaining focus re-enables input only while emoji search is active. Any other change,
            // including focus loss, clears the search mode by passing nulls.
            if (hasFocus && InputViewSwitcher.getInstance().isEmojiSearchActive()) {
                enableInput();
            } else {
                ime.enterSearchMode(null, null);
            }
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        SimejiIME ime = InputViewSwitcher.getInstance().getIme();
        if (ime != null && gifCallback != null && InputViewSwitcher.getInstance().isEmojiSearchEditor()) {
            InputController controller = ime.getKeyboardState();
            // Example: a selection moving from (5, 8) to (3, 6) toggles auto-correct; (5, 8) to
            // (3, 8) does not, because the end did not move left.
            if (controller != null && lastSelStart > selStart && lastSelEnd > selEnd) {
                // Both selection ends moved left
                if (controller.getSettings().isAutoCorrect()) {
                    controller.setAutoCorrect(false);
                } else {
                    controller.setAutoCorrect(true);
                }
            }
            // Passes the old selection, the new selection and the current composing span bounds.
            ime.onUpdateSelection(lastSelStart, lastSelEnd, selStart, selEnd,
                    BaseInputConnection.getComposingSpanStart(getText()),
                    BaseInputConnection.getComposingSpanEnd(getText()));
        }
        lastSelStart = selStart;
        lastSelEnd = selEnd;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (presenter != null) {
            // While a translation runs, edits are only logged and are not reported as source text.
            if (presenter.isTranslating()) {
                Logger.debugTag(TAG, "onTextChanged() called with: s = [" + s + "], start = [" + start + "], before = [" + before + "], count = [" + count + "]");
            } else {
                // An empty edit is reported as "" rather than null.
                presenter.showSourceLanguage(TextUtils.isEmpty(s) ? "" : s.toString());
                setCursorVisible(true);
            }
        }
    }

    public void setPresenter(TranslatePresenter presenter) {
        this.presenter = presenter;
    }
}
