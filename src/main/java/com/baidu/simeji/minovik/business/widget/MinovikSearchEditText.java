/*
 * A text field that acts as the keyboard's web-search target while focused and hands that role
 * back when it loses focus or leaves the window. On focus it makes one TextViewInputConnection
 * around itself, keeps it, and gives it to the IME in WebSearch mode. When enableSelectionTracking
 * has been called, each selection change is passed to the IME along with the previous selection,
 * which lastSelStart and lastSelEnd carry between calls. Both focus and selection handling do
 * nothing while the emoji search editor is active.
 */
package com.baidu.simeji.minovik.business.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import androidx.appcompat.widget.AppCompatEditText;

import app.input2.InputController;
import com.android.inputmethod.latin.RichInputConnection;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.gif.TextViewInputConnection;

public class MinovikSearchEditText extends AppCompatEditText implements View.OnFocusChangeListener {
    private int lastSelStart;
    private int lastSelEnd;
    private boolean selectionTracking;
    /**
     * Created on the first attachWebSearch and reused after that; onSelectionChanged forwards
     * nothing until it exists.
     */
    private TextViewInputConnection webSearchListener;

    public MinovikSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setOnFocusChangeListener(this);
    }

    public void attachWebSearch() {
        // While the emoji search editor is active, this skips both entering search mode and
        // showing the cursor.
        if (!InputViewSwitcher.getInstance().isEmojiSearchEditor()) {
            SimejiIME ime = InputViewSwitcher.getInstance().getIme();
            if (ime != null) {
                if (webSearchListener == null) {
                    webSearchListener = new TextViewInputConnection(MinovikSearchEditText.this);
                }
                ime.enterSearchMode(webSearchListener, SimejiIME.SearchMode.WebSearch);
            }
            // Runs even when the IME is null, so the cursor shows without search mode.
            setCursorVisible(true);
        }
    }

    public void moveCursorToEnd(RichInputConnection ic, String name) {
        // Collapses the selection to offset name.length(), which is the end only when the
        // connection's text is exactly name.
        ic.setSelection(name.length(), name.length());
    }

    public void enableSelectionTracking() {
        selectionTracking = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Acts as if focus were lost, so the IME gets its null search target even when the view is
        // removed while focused.
        onFocusChange(MinovikSearchEditText.this, false);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        SimejiIME ime = InputViewSwitcher.getInstance().getIme();
        if (ime != null) {
            if (hasFocus) {
                attachWebSearch();
            } else {
                // Passes a null listener and mode, undoing what attachWebSearch handed the IME.
                ime.enterSearchMode(null, null);
            }
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selectionTracking) {
            SimejiIME ime = InputViewSwitcher.getInstance().getIme();
            if (ime != null && webSearchListener != null && !InputViewSwitcher.getInstance().isEmojiSearchEditor()) {
                InputController kbs = ime.getKeyboardState();

                if (kbs != null) {
                    // Both selection ends moved backwards: toggle the setting
                    if (lastSelStart > selStart && lastSelEnd > selEnd) {
                        // Both ends must move back. For example, 5..5 to 4..4 flips auto-correct,
                        // while 5..7 to 5..6 does not because the start did not move.
                        if (kbs.getSettings().isAutoCorrect()) {
                            kbs.setAutoCorrect(false);
                        } else {
                            kbs.setAutoCorrect(true);
                        }
                    }
                }
                // The old range comes from the fields, which are updated only below, so the IME
                // sees the previous and new selection together with this view's composing span.
                ime.onUpdateSelection(lastSelStart, lastSelEnd, selStart, selEnd, BaseInputConnection
                        .getComposingSpanStart(getText()), BaseInputConnection.getComposingSpanEnd(getText()));
            }
        }
        // Stored even while tracking is off, so the first tracked change compares against the real
        // previous selection.
        lastSelStart = selStart;
        lastSelEnd = selEnd;
    }

    /**
     * Supplies empty before and on callbacks, so a subclass only has to write afterTextChanged.
     */
    public abstract static class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
}
