package app.keyboard.action;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import com.baidu.simeji.inputview.InputViewSwitcher;

import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the shift key, caps lock and the symbols keyboard, touched on the running keyboard. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSwitchTest {

    private static int shownKind() {
        return InputViewSwitcher.getInstance().getCurrentKeyboard().viewState.kind;
    }

    @Test
    public void shiftCapsLockAndSymbols() {
        Session s = Session.quiet();
        s.startIme();
        s.type("a");
        s.sendCode(-1);
        assertEquals(ViewState.ELEMENT_ALPHABET_SHIFTED, shownKind());
        s.type("Bc");
        // Shift twice quickly: caps lock holds until shift again.
        s.sendCode(-1);
        s.sendCode(-1);
        assertEquals(ViewState.ELEMENT_ALPHABET_SHIFT_LOCKED, shownKind());
        s.type("DE");
        s.sendCode(-2);
        s.sendCode(-2);
        assertEquals(ViewState.ELEMENT_ALPHABET_SHIFT_LOCKED, shownKind());
        s.sendCode(-1);
        s.type("f");
        s.sendCode(-2);
        assertEquals(ViewState.ELEMENT_SYMBOLS, shownKind());
        s.type("1");
        s.sendCode(-2);
        s.type("g");
        assertEquals("aBcDEf1g", s.field.getText().toString());
    }

    @Test
    public void capSentencesShiftsOneLetterAtEachSentenceStart() {
        Session s = Session.quiet();
        s.startIme();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES));
        // The keyboard opens shifted (its h key sends H), a letter unshifts it, ". " shifts it again;
        // where it stayed shifted or didn't shift again, the next small letter would have no key.
        s.type("Hello. World ok");
        assertEquals("Hello. World ok", s.field.getText().toString());
        // Deleted back past the sentence's start, the keyboard's automatic shift ends.
        for (int i = 0; i < 10; i++) {
            s.sendCode(-5);
        }
        s.type("x");
        assertEquals("Hellox", s.field.getText().toString());
    }
}
