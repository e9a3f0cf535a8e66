/*
 * Builds the app's dialogs with DialogBuilder against their layouts and drives real screens
 * through simulated finger taps. Each test reads views that the builder or dialog filled in, or
 * calls touch on a control found by text or id. It then checks that the dialog closed, the
 * activity finished or the expected intent was started. touch idles the main looper before and
 * after the tap, so every check after it sees posted work done. The locale test starts an input
 * method session and swaps the JVM default locale only around its OK tap.
 */
package resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.LocaleChangedDialog;
import app.locale.SubtypeManager;
import app.settings.InputSettingsFragment;
import com.baidu.simeji.TestApp;
import com.baidu.simeji.components.DialogBuilder;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.baidu.simeji.settings.ManageSpaceActivity;
import com.baidu.simeji.settings.MoreFeatureActivity;
import com.baidu.simeji.settings.SettingsActivity;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.facemoji.lite.indian.R;
import harness.Session;
import harness.Views;
import prefs.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's dialogs (DialogBuilder) on the dialog layouts: the builder finds every view it sets; the
 * screens' and dialogs' controls are reached by a touch on the window where they show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogLayoutsTest {
    /**
     * Application from the running config: a plain Application for most tests, and TestApp for
     * those annotated with it.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void messageDialogShowsWhatIsSetAndDismissesOnOk() {
        // Only title, message and positive text are set, so the cancel button is expected to be
        // gone.
        Dialog dialog = new DialogBuilder(context)
                .setTitleResId(R.string.dialog_title_sound_off)
                .setMessageResId(R.string.dialog_message_sound_off)
                .setPositiveTextResId(R.string.dialog_button_sound_off_positive)
                .create();
        dialog.show();
        TextView title = dialog.findViewById(android.R.id.title);
        // Texts are compared against the English resource strings.
        assertEquals("Key sounds are off", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        TextView ok = dialog.findViewById(R.id.dialog_ok);
        assertEquals("Turn on", ok.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_cancel).getVisibility());
        // Tapped rather than clicked directly, so the button must be reachable at the place the
        // window lays it out.
        touch(ok);
        assertFalse(dialog.isShowing());
    }

    /** A list dialog with a title (the language picker) needs the title in the list layout too. */
    @Test
    public void listDialogTakesATitle() {
        // The row layout and the text1 id are passed so the adapter binds each layout name into
        // that text view.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                R.layout.pref_item_facemoji_list_item, android.R.id.text1, new String[]{"QWERTY", "AZERTY"});
        Dialog dialog = new DialogBuilder(context)
                .setTitle(context.getString(R.string.switch_language_dialog_title))
                .setAdapter(adapter)
                .create();
        // The dialog is never shown, so create alone must have inflated the list layout and filled
        // its title.
        TextView title = dialog.findViewById(android.R.id.title);
        assertEquals("Choose a layout", title.getText().toString());
        // The list must hold the very adapter that was passed in.
        assertSame(adapter, ((ListView) dialog.findViewById(R.id.dialog_list)).getAdapter());
    }

    /** The home menu's rows, More features' voice row and manage-space's Cancel, each touched where it shows. */
    @Test
    @Config(application = TestApp.class)
    public void touchedRowsOpenWhatTheirNamesSay() {
        Activity home = Robolectric.buildActivity(SkinIndexActivity.class).setup().get();
        // The row is found by its visible label in the decor view, so a renamed string or a hidden
        // row fails here.
        touch(Views.findText(home.getWindow().getDecorView(), context.getString(R.string.menu_languages)));
        assertEquals(InputMethodSubtypeSettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Activity more = Robolectric.buildActivity(MoreFeatureActivity.class).setup().get();
        touch(Views.findText(more.getWindow().getDecorView(), context.getString(R.string.item_text_voice_input)));
        // The voice row must start SettingsActivity, and that same intent builds the activity so
        // it sees the extras the row sent.
        Intent voice = shadowOf(more).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), voice.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, voice).setup().get();
        // After setup the input settings fragment must be attached under its tag.
        assertTrue(settings.getFragmentManager().findFragmentByTag(InputSettingsFragment.TAG) instanceof InputSettingsFragment);

        Activity manage = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        touch(manage.findViewById(R.id.btn_cancel));
        // Cancel must finish the screen.
        assertTrue(manage.isFinishing());
    }

    /** The locale-changed dialog over the keyboard names the layout it offers; OK is touched, closes it and gives the keys of the phone's language at once. */
    @Test
    @Config(application = TestApp.class)
    public void localeChangedDialogNamesTheLayout() throws Exception {
        // A quiet session brings up the input method service whose context the dialog is built
        // with.
        Session s = Session.quiet();
        s.startIme();
        // Hindi is stored as the system locale before the dialog is made, and the dialog text is
        // checked against the layout for that locale.
        UserPreference.putString(context, "key_system_locale", "hi");
        String layout = SubtypeManager.getLayoutName(SubtypeManager.getSubtypeForLocale(new java.util.Locale("hi")));
        Dialog dialog = new LocaleChangedDialog(s.ime.get()).createDialog();
        dialog.show();
        Views.waitFor(dialog::isShowing);
        TextView content = dialog.findViewById(R.id.content);
        // The text must begin with "Use", the layout name and a space. The full text doubles as
        // the failure message.
        assertTrue(content.getText().toString(), content.getText().toString().startsWith("Use " + layout + " "));
        java.util.Locale was = java.util.Locale.getDefault();
        // The default locale is set to hi-IN only around the tap and restored in finally, so later
        // tests keep their own.
        java.util.Locale.setDefault(new java.util.Locale("hi", "IN"));
        try {
            touch(dialog.findViewById(R.id.dialog_ok));
            Views.waitFor(() -> !dialog.isShowing());
            // Waits until the current keyboard holds a key for a Devanagari letter, which shows
            // the phone's language layout was applied.
            Views.waitFor(() -> com.baidu.simeji.inputview.InputViewSwitcher.getInstance().getCurrentKeyboard().getKey('क') != null);
        } finally {
            java.util.Locale.setDefault(was);
        }
    }

    /**
     * A tap as a finger gives it, once the window is laid out: down and up at the view's centre, sent
     * to its window (a list clicks after its pressed-state time).
     */
    private static void touch(View target) {
        // Idles first so pending layout runs and the view has its size and position.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Centre in window coordinates: a view at (100, 40) sized 200 by 60 is touched at (200,
        // 70).
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Events go to the root view so that hit testing picks the target, as with a real finger.
        target.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after down at the same point, well inside the long-press
        // timeout, so it reads as a tap.
        target.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the clock 500 ms so that delayed clicks, such as a list's after its pressed
        // state, and dismissals run before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }
}
