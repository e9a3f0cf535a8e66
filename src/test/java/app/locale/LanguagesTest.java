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

import app.keyboard.action.KeyboardState;

import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 3: languages and scripts on the running keyboard. */
@RunWith(RobolectricTestRunner.class)
public class LanguagesTest {

    private static String shownLayout() {
        return InputViewSwitcher.getInstance().getCurrentKeyboard().viewState.layoutName;
    }

    /** Starts the keyboard and picks a language as the languages panel of the candidate bar does. */
    private static Session startIn(String language) {
        Session s = new Session(new PrintStream(new ByteArrayOutputStream()));
        s.startIme();
        ((SimejiIME) s.ime.get()).applyPreferences(SubtypeManager.getSubtype(language));
        s.sendCode(-16);
        return s;
    }

    @Test
    public void vietnameseComposesWithTelexAndASpaceEndsTheWord() {
        Session s = startIn("vi");
        s.hide();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT));
        s.type("vieetj");
        assertEquals("việt", s.field.getText().toString());
        s.sendCode(-5);
        s.type("t ");
        assertEquals("việt ", s.field.getText().toString());
    }

    /** The editor's selection moved to the end of the field's text, as the framework reports it. */
    private static void selectionMoved(Session s) {
        int end = s.field.getText().length();
        s.ime.get().onUpdateSelection(end - 1, end - 1, end, end, -1, -1);
    }

    @Test
    public void zhuyinSpaceKeyTurnsIntoTheFirstToneWhileASyllableIsTyped() {
        Session s = startIn("zh_TW");
        s.hide();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT));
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

    @Test
    public void eMailAndUrlFieldsTypeInEnglishUntilTheyAreLeft() {
        Session s = startIn("hi");
        s.hide();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
        assertEquals("keyboard_layout_set_qwerty", shownLayout());
        assertEquals("en_US", SubtypeManager.getCurrentSubtype().getLocaleTag());
        s.hide();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI));
        assertEquals("keyboard_layout_set_qwerty", shownLayout());
        s.hide();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT));
        assertEquals("keyboard_layout_set_hindi", shownLayout());
    }

    /** The texts the keyboard view draws, each with its alpha after a '@'. */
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
    public void theSpaceKeyNamesTheLanguage() {
        Session s = startIn("hi");
        assertTrue(drawnTexts().contains("हिन्दी@178"));
        // Just switched (as the languages panel marks it): full strength for two seconds.
        InputViewSwitcher.getInstance().getMainKeyboardView().fixedLayout = true;
        assertTrue(drawnTexts().contains("हिन्दी@255"));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(drawnTexts().contains("हिन्दी@178"));
        // The temporary English of an e-mail field.
        s.hide();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
        assertTrue(drawnTexts().contains("English (US)"));
        // The symbols keyboard's space key keeps its icon.
        s.sendCode(-2);
        assertFalse(drawnTexts().contains("English (US)"));
    }

    @Test
    public void aPickedLanguageShowsAndTheLanguageKeyCyclesItsLayouts() {
        Session s = startIn("hi");
        assertEquals("keyboard_layout_set_hindi", shownLayout());
        s.sendCode(-46);
        assertEquals("keyboard_layout_set_qwerty", shownLayout());
        assertEquals("qwerty", SubtypeManager.getLayoutBase(SubtypeManager.getCurrentSubtype()));
        s.sendCode(-46);
        assertEquals("keyboard_layout_set_hindi", shownLayout());
    }
}
