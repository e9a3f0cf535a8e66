package com.baidu.simeji.common.push;

import static harness.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import harness.LocalServer;
import harness.Views;
import prefs.MainProcessPrefs;
import prefs.UserPreference;

/** Job 2: MessageService fetches the replacement server's messages and applies them. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void messagesAreFetchedAndApplied() throws Exception {
        local.start();
        UserPreference.putString(RuntimeEnvironment.getApplication(), "key_channel", "test");
        assertTrue(MessageService.requestMessages());
        assertEquals("number_row", UserPreference.getString(RuntimeEnvironment.getApplication(), "key_abtest_name", null));
        assertEquals("{\"statistic_rate\":100}", UserPreference.getString(RuntimeEnvironment.getApplication(), "app_config", null));
        // A shared skin carries its text (the banner share).
        assertEquals(2, UserPreference.getInt(RuntimeEnvironment.getApplication(), "key_skin_share_type", 0));
    }

    /** Job 42: a message's notification in its own layout shows the message's title and summary. */
    @Test
    public void aMessagesOwnNotificationShowsItsTitleAndSummary() throws Exception {
        local.start();
        Application app = RuntimeEnvironment.getApplication();
        UserPreference.putString(app, "key_channel", "test");
        // the first fetch after install posts no notification; the next one does
        assertTrue(MessageService.requestMessages());
        assertTrue(MessageService.requestMessages());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !Shadows.shadowOf(manager).getAllNotifications().isEmpty());
        View shown = Shadows.shadowOf(manager).getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app));
        assertNotNull(Views.findText(shown, "New skins"));
        assertNotNull(Views.findText(shown, "Try the new skins"));
    }

    /** A pushed notification with nothing to open (no intent) shows its title like any other. */
    @Test
    public void aNotificationWithNoIntentShows() {
        Application app = RuntimeEnvironment.getApplication();
        LocalServer.startNetwork();
        // the first array handled after install shows no notification
        Robolectric.buildIntentService(MessageService.class, new Intent().putExtra("data", "[]")).create().handleIntent();
        Robolectric.buildIntentService(MessageService.class, new Intent().putExtra("data",
                "[{\"type\":\"notification\",\"data\":{\"id\":\"hello\",\"title\":\"Hello\",\"summary\":\"A word from us\"}}]"))
                .create().handleIntent();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !Shadows.shadowOf(manager).getAllNotifications().isEmpty());
        View shown = Shadows.shadowOf(manager).getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app));
        assertNotNull(Views.findText(shown, "Hello"));
    }

    /**
     * Pushed messages the service hands on to the other processes' global receivers (anrConfig to
     * both, predict to the keyboard's) end there: none comes back to the service.
     */
    @Test
    public void pushedMessagesReachTheReceiversOnce() {
        Application app = RuntimeEnvironment.getApplication();
        LocalServer.startNetwork();
        Robolectric.buildIntentService(MessageService.class, new Intent().putExtra("data",
                "[{\"type\":\"anrConfig\",\"anr_switch\":\"on\"},{\"type\":\"predict\",\"open\":true}]"))
                .create().handleIntent();

        waitFor(() -> MainProcessPrefs.getBoolean(app, "key_use_whole_and_delete_predict", false));
        for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            assertNull(started.getStringExtra("data"));
        }
    }
}
