package app.keyboard.fix;

import static org.junit.Assert.assertEquals;

import app.keyboard.action.KeyboardState;
import app.locale.SubtypeManager;

import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.InputViewSwitcher;

import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: zh_TW's space key is the first tone mark while a syllable is typed. */
@RunWith(RobolectricTestRunner.class)
public class ZhuyinToneTest {

    /** The editor's selection moved to the end of the field's text, as the framework reports it. */
    private static void selectionMoved(Session s) {
        int end = s.field.getText().length();
        s.ime.get().onUpdateSelection(end - 1, end - 1, end, end, -1, -1);
    }

    @Test
    public void theSpaceKeyTurnsIntoTheFirstToneAndBack() {
        Session s = Session.quiet();
        s.startIme();
        ((SimejiIME) s.ime.get()).applyPreferences(SubtypeManager.getSubtype("zh_TW"));
        s.sendCode(-16);
        s.type("ㄅㄚ");
        selectionMoved(s);
        KeyboardState keyboard = InputViewSwitcher.getInstance().getCurrentKeyboard();
        assertEquals(null, keyboard.getKey(' '));
        assertEquals("ˉ", keyboard.getKey(0x02c9).getLabel());
        s.type("ˉ");
        assertEquals("ㄅㄚˉ", s.field.getText().toString());
        selectionMoved(s);
        // A tone mark before the cursor: the key is space again.
        assertEquals(' ', keyboard.getKey(' ').getCode());
    }
}
