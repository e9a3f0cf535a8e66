package app.rowkeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.InputType;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.candidate.Bar;
import com.baidu.simeji.inputview.candidate.subcandidate.CandidateMushroomSettingsEntryView;
import com.facemoji.lite.indian.R;

import harness.Session;
import harness.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.UserPreference;

/** Job 4 from the start: the number row switch reaches the keyboard shown next. */
@RunWith(RobolectricTestRunner.class)
public class NumberRowSwitchTest {

    @Test
    public void theSwitchPutsTheNumberRowOnTheKeyboardShownNext() {
        Session s = Session.quiet();
        s.startIme();
        assertEquals('q', InputViewSwitcher.getInstance().getCurrentKeyboard().getKeys().get(0).getCode());
        // As the tools panel's number key does.
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_number_row_enabled", true);
        s.hide();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT));
        assertEquals('1', InputViewSwitcher.getInstance().getCurrentKeyboard().getKeys().get(0).getCode());
        // The keyboard takes the number row's height, as when the row is switched on in this process.
        assertEquals(KeyboardSizeManager.getMainKeyboardHeight(s.ime.get(), true),
                InputViewSwitcher.getInstance().getCurrentKeyboard().height, 1);
        s.type("1q");
        assertEquals("1q", s.field.getText().toString());
    }

    /** Job 5: the tools grid's number key puts the row on the keys shown (every row touchable) and off. */
    @Test
    public void theToolsNumberKeyPutsTheRowOnAndOffAtOnce() {
        // off, whatever the other test of this class left
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_number_row_enabled", false);
        Session s = Session.quiet();
        s.startIme();
        tapNumberKey();
        Views.waitFor(() -> InputViewSwitcher.getInstance().getCurrentKeyboard().getKeys().get(0).getCode() == '1');
        s.type("1q ,.");
        Views.waitFor(() -> "1q ,.".equals(s.field.getText().toString()));
        tapNumberKey();
        Views.waitFor(() -> InputViewSwitcher.getInstance().getCurrentKeyboard().getKeys().get(0).getCode() == 'q');
    }

    /** A row action registered by name runs by its name: an Add action adds its rows. */
    @Test
    public void aNamedAddActionAddsItsRowsWhenRunByName() {
        final int[] added = new int[1];
        ActionDispatcher dispatcher = new ActionDispatcher(new RowChangeListener() {
            public void addRows(int xmlRes) { added[0] = xmlRes; }
            public void removeByName(String name) { }
            public void removeById(int id) { }
            public void insertRow(int id, int xmlRes) { }
        });
        dispatcher.registerNamed(new NamedRowAction("num", R.xml.rowkeys_num_row, ActionDispatcher.ActionType.Add));
        dispatcher.setEnabled(true);
        assertFalse(dispatcher.runByName("num"));
        assertEquals(R.xml.rowkeys_num_row, added[0]);
    }

    private static void tapNumberKey() {
        Bar.tap(InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_mushroom));
        Bar.tap(Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), CandidateMushroomSettingsEntryView.class)
                .findViewById(R.id.sub_candidate_number_key));
    }
}
