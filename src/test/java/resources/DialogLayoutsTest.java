package resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.simeji.components.DialogBuilder;
import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's dialogs (DialogBuilder) on the dialog layouts: the builder finds every view it sets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogLayoutsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void messageDialogShowsWhatIsSetAndDismissesOnOk() {
        Dialog dialog = new DialogBuilder(context)
                .setTitleResId(R.string.dialog_title_sound_off)
                .setMessageResId(R.string.dialog_message_sound_off)
                .setPositiveTextResId(R.string.dialog_button_sound_off_positive)
                .create();
        dialog.show();
        TextView title = dialog.findViewById(android.R.id.title);
        assertEquals("Key sounds are off", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        TextView ok = dialog.findViewById(R.id.dialog_ok);
        assertEquals("Turn on", ok.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_cancel).getVisibility());
        ok.performClick();
        assertFalse(dialog.isShowing());
    }

    /** A list dialog with a title (the language picker) needs the title in the list layout too. */
    @Test
    public void listDialogTakesATitle() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                R.layout.pref_item_facemoji_list_item, android.R.id.text1, new String[]{"QWERTY", "AZERTY"});
        Dialog dialog = new DialogBuilder(context)
                .setTitle(context.getString(R.string.switch_language_dialog_title))
                .setAdapter(adapter)
                .create();
        TextView title = dialog.findViewById(android.R.id.title);
        assertEquals("Choose a layout", title.getText().toString());
        assertSame(adapter, ((ListView) dialog.findViewById(R.id.dialog_list)).getAdapter());
    }
}
