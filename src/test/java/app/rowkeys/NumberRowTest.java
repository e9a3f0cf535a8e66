package app.rowkeys;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.inputmethod.EditorInfo;

import app.keyboard.action.KeyboardLayoutSet;
import app.keyboard.action.KeyboardState;
import app.keyboard.action.ViewState;
import app.locale.SupportedSubtypes;

import com.baidu.facemoji.keyboard.R;

import keypreview.KeyAttributes;
import keypreview.KeyboardBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The number row action puts a row of digits over the letters; without it there is none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumberRowTest {

    private static KeyboardState build(IdRowAction numberRow) {
        final Context context = RuntimeEnvironment.getApplication();
        final KeyboardLayoutSet.Params params = new KeyboardLayoutSet.Params();
        params.subtype = SupportedSubtypes.SUBTYPES.get("en_US");
        params.layoutSetName = "keyboard_layout_set_qwerty";
        params.editorInfo = new EditorInfo();
        params.keyboardWidth = 1000;
        params.keyboardHeight = 800;
        final KeyboardBuilder<KeyAttributes> builder = new KeyboardBuilder<>(context, new KeyAttributes());
        if (numberRow != null) {
            builder.addAction(numberRow);
        }
        builder.parseLayout(R.xml.kbd_qwerty, new ViewState(ViewState.ELEMENT_ALPHABET, params));
        return builder.build();
    }

    @Test
    public void numberRowOn() {
        final KeyboardState keyboard = build(IdRowAction.createNumRow());
        assertEquals(5, keyboard.rows.size());
        assertEquals('1', keyboard.getKeys().get(0).getCode());
        assertEquals(keyboard.getKey('1').getY(), keyboard.getKeys().get(0).getY());
    }

    @Test
    public void numberRowOff() {
        final KeyboardState keyboard = build(null);
        assertEquals(4, keyboard.rows.size());
        assertEquals('q', keyboard.getKeys().get(0).getCode());
    }
}
