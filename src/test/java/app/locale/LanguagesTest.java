package app.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.text.InputType;

import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.InputViewSwitcher;

import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 3: a language picked on the running keyboard, its layouts cycled by the language key, its
 * name on the space key, its symbols page (one digits row), and the temporary English of e-mail and URL fields.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguagesTest {

    private static String shownLayout() {
        return InputViewSwitcher.getInstance().getCurrentKeyboard().viewState.layoutName;
    }

    /** The texts the keyboard view draws, each also with its alpha after a '@'. */
    private static List<String> drawnTexts() {
        final List<String> texts = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                texts.add(text + "@" + paint.getAlpha());
            }
        };
        InputViewSwitcher.getInstance().getMainKeyboardView().draw(canvas);
        return texts;
    }

    @Test
    public void hindiPickedCycledNamedAndLeftForEnglishInEMailFields() {
        Session s = Session.quiet();
        s.startIme();
        // As the languages panel of the candidate bar does: the language made current, the keyboard
        // asked back (-16), the flag of a fresh switch set.
        ((SimejiIME) s.ime.get()).applyPreferences(SubtypeManager.getSubtype("hi"));
        s.sendCode(-16);
        InputViewSwitcher.getInstance().getMainKeyboardView().fixedLayout = true;
        assertEquals("keyboard_layout_set_hindi", shownLayout());
        assertTrue(drawnTexts().contains("हिन्दी@255"));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(drawnTexts().contains("हिन्दी@178"));
        // Its symbols page has one row of digits, the number row added over it.
        s.sendCode(-2);
        assertEquals(1, InputViewSwitcher.getInstance().getCurrentKeyboard().getKeys().stream().filter(k -> k.getCode() == '1').count());
        s.sendCode(-2);

        s.sendCode(-46);
        assertEquals("keyboard_layout_set_qwerty", shownLayout());
        assertEquals("qwerty", SubtypeManager.getLayoutBase(SubtypeManager.getCurrentSubtype()));
        s.sendCode(-46);
        assertEquals("keyboard_layout_set_hindi", shownLayout());

        s.hide();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
        assertEquals("en_US", SubtypeManager.getCurrentSubtype().getLocaleTag());
        assertTrue(drawnTexts().contains("English (US)"));
        // The symbols keyboard's space key keeps its icon.
        s.sendCode(-2);
        assertFalse(drawnTexts().contains("English (US)"));
        s.hide();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI));
        assertEquals("keyboard_layout_set_qwerty", shownLayout());
        s.hide();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT));
        assertEquals("keyboard_layout_set_hindi", shownLayout());
        // Also where the next field starts while the keyboard stays shown.
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT));
        assertEquals("keyboard_layout_set_hindi", shownLayout());
    }
}
