package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.push.MessageService;

import harness.Reflect;
import harness.Session;
import harness.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import prefs.AppVersionPreference;
import prefs.UserPreference;

/**
 * Job 4: the in-keyboard prompts of DialogManager. Its own classes are instrumented so that its
 * clock (the two-second debounce, the 30-minute gap between dialogs) is Robolectric's, which
 * starts near 0: each test starts an hour in, as a device's clock would be.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.dialog")
public class DialogManagerTest {

    private static Session start() {
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        return Session.quiet();
    }

    /**
     * Runs the main looper, its clock 100 ms a step (the show is posted that long after the queue
     * pass, which runs on a worker), until the condition holds.
     */
    private static void runUntil(BooleanSupplier condition) {
        Views.waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper until the manager shows a dialog. */
    private static void waitForDialog(DialogManager manager) {
        runUntil(manager::isDialogShowing);
    }

    /**
     * Runs the main looper until the queue pass has queued this kind of dialog (or shown it) and is
     * done, then past the time its show would take.
     */
    private static void waitForQueued(DialogManager manager, Class<?> type) {
        runUntil(() -> (manager.isDialogShowing()
                || ((java.util.List<?>) Reflect.declaredField(manager, DialogManager.class, "shownDialogTypes")).contains(type))
                && !(Boolean) Reflect.declaredField(manager, DialogManager.class, "scheduled"));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static int id(Context c, String name) {
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    private static Dialog current(DialogManager manager) {
        return (Dialog) Reflect.declaredField(manager, DialogManager.class, "currentDialog");
    }

    @Test
    public void anUpdateFromTheServerShowsOnTheNextStartAndTheNextDialogWaitsHalfAnHour() throws Exception {
        Session s = start();
        s.startServer();
        UserPreference.putString(RuntimeEnvironment.getApplication(), "key_channel", "test");
        assertTrue(MessageService.requestMessages());
        s.startIme();
        DialogManager manager = ((SimejiIME) s.ime.get()).getStateHelper();
        waitForDialog(manager);
        assertTrue(manager.isDialogShowing());
        assertNotNull(Views.findText(current(manager).getWindow().getDecorView(), "Faster typing"));
        manager.dismissDialog();

        // The server's next message list offers the update again: the next start queues it but
        // holds it back.
        MessageService.requestMessages();
        s.hide();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        s.showOn(s.field);
        waitForQueued(manager, UpdateDialog.class);
        assertFalse(manager.isDialogShowing());

        s.hide();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        s.showOn(s.field);
        waitForDialog(manager);
        assertTrue(manager.isDialogShowing());
    }

    /**
     * A new version's intro kept without its images' folders (MessageService stores it so when an
     * image entry can't be read) holds back no prompt: the server's update still shows.
     */
    @Test
    public void anUpdateShowsThoughTheKeptIntroHasNoImageFolders() throws Exception {
        Session s = start();
        s.startServer();
        UserPreference.putString(RuntimeEnvironment.getApplication(), "key_channel", "test");
        assertTrue(MessageService.requestMessages());
        UserPreference.putString(RuntimeEnvironment.getApplication(), "key_new_update_dialog_online_content",
                "{\"title\":[\"New keys\"],\"summary\":[\"Try them\"],\"versioncode\":500,\"versionname\":\"5.0\"}");
        s.startIme();
        DialogManager manager = ((SimejiIME) s.ime.get()).getStateHelper();
        waitForDialog(manager);
        assertNotNull(Views.findText(current(manager).getWindow().getDecorView(), "Faster typing"));
    }

    @Test
    public void startsAreCountedTwoSecondsApartUpToTen() {
        Session s = start();
        s.startIme();
        Context ime = s.ime.get();
        DialogManager manager = ((SimejiIME) ime).getStateHelper();
        // The preference cache is the process's, so the count goes on from earlier tests.
        int started = AppVersionPreference.getInt(ime, "key_start_input_view", 0);

        manager.onStartInput();
        assertEquals("within two seconds of the last", started, AppVersionPreference.getInt(ime, "key_start_input_view", 0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        manager.onStartInput();
        assertEquals(started + 1, AppVersionPreference.getInt(ime, "key_start_input_view", 0));

        AppVersionPreference.putInt(ime, "key_start_input_view", 10);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        manager.onStartInput();
        assertEquals(10, AppVersionPreference.getInt(ime, "key_start_input_view", 0));
    }

    @Test
    public void theDefaultImePromptLeadsToTheRateOrTheFeedbackDialog() {
        Session s = start();
        s.startIme();
        Context ime = s.ime.get();
        DialogManager manager = ((SimejiIME) ime).getStateHelper();

        String[][] choices = {{"love_it", "rate_now"}, {"not_cool", "send"}};
        for (String[] choice : choices) {
            assertTrue(manager.showTask(new DefaultImeDialog(ime)));
            Dialog prompt = current(manager);
            prompt.findViewById(id(ime, choice[0])).performClick();
            assertFalse(prompt.isShowing());
            assertTrue(manager.isDialogShowing());
            assertNotNull(choice[1], current(manager).findViewById(id(ime, choice[1])));
        }
    }
}
