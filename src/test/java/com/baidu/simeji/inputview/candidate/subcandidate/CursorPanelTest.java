package com.baidu.simeji.inputview.candidate.subcandidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import harness.Session;
import harness.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: the cursor panel moves the cursor, selects, copies, cuts, pastes, deletes and keeps clips. */
@RunWith(RobolectricTestRunner.class)
public class CursorPanelTest {
    private Session s;
    private int selStart, selEnd;

    /** Taps a button of the panel, then tells the service the field's selection, as the system does. */
    private void tap(int id) {
        assertTrue(Bar.settle(() -> Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), CandidateCursorView.class) != null));
        CandidateCursorView panel = Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), CandidateCursorView.class);
        Bar.tap(panel.findViewById(id));
        EditText f = s.field;
        s.ime.get().onUpdateSelection(selStart, selEnd, f.getSelectionStart(), f.getSelectionEnd(), -1, -1);
        selStart = f.getSelectionStart();
        selEnd = f.getSelectionEnd();
        assertTrue(Bar.settle(() -> Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), CandidateCursorView.class) != null));
    }

    @Test
    public void movesSelectsCopiesPastesCutsDeletesAndPicksASavedClip() {
        s = Session.quiet();
        s.startIme();
        // the field's window has the focus, so keys the service sends reach the field
        try {
            java.lang.reflect.Field h = Session.class.getDeclaredField("host");
            h.setAccessible(true);
            ((org.robolectric.android.controller.ActivityController<?>) h.get(s)).windowFocusChanged(true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        assertTrue(Bar.settle(() -> ThemeManager.getInstance().getTheme() != null));
        // a field that holds text already
        s.field.setText("hello world");
        s.field.setSelection(11);
        s.restart();
        selStart = selEnd = 11;
        Bar.tap(InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_mushroom));
        assertTrue(Bar.settle(() -> Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), CandidateMushroomSettingsEntryView.class) != null));
        Bar.tap(Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), CandidateMushroomSettingsEntryView.class)
                .findViewById(R.id.sub_candidate_clipboard));
        // each button carries its word
        for (String word : new String[]{"Select", "Select all", "Copy", "Paste", "Delete", "Clipboard"}) {
            Views.waitFor(() -> Views.findGL(InputViewSwitcher.getInstance().getKeyboardRegion(), v -> v instanceof GLTextView
                    && v.getWidth() > 0 && word.contentEquals(((GLTextView) v).getText())) != null);
        }

        // the arrows send the cursor keys (the host's text layout decides how far a key goes)
        tap(R.id.btn_cursor_left);
        assertTrue(s.field.getSelectionStart() < 11);
        s.field.setSelection(11);
        selStart = selEnd = 11;

        // select all, copy it, paste it in front, delete one before the cursor
        tap(R.id.btn_cursor_all_or_cut);
        assertEquals(11, s.field.getSelectionEnd() - s.field.getSelectionStart());
        tap(R.id.btn_cursor_copy);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(0, s.field.getSelectionEnd());
        tap(R.id.btn_cursor_paste);
        assertEquals("hello worldhello world", s.field.getText().toString());
        tap(R.id.btn_cursor_delete);
        assertEquals("hello worlhello world", s.field.getText().toString());
        // with a part selected, delete takes the whole selection
        s.field.setSelection(0, 6);
        tap(R.id.btn_cursor_delete);
        assertEquals("worlhello world", s.field.getText().toString());
        // select all again, and cut it
        tap(R.id.btn_cursor_all_or_cut);
        tap(R.id.btn_cursor_all_or_cut);
        assertEquals("", s.field.getText().toString());
        assertEquals("worlhello world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the saved clips: the drawer's list, a clip tapped goes in
        tap(R.id.clipboard_handle);
        GLRecyclerView clips = (GLRecyclerView) Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), CandidateCursorView.class).findViewById(R.id.content);
        assertTrue(Bar.settle(() -> clips.getChildCount() > 1));
        Bar.rest();
        Bar.tap(clips.getChildAt(clips.getChildCount() - 1));
        Bar.settle(() -> "hello world".contentEquals(s.field.getText()));
        assertEquals("hello world", s.field.getText().toString());
    }
}
