package com.baidu.simeji.common.push;

import static harness.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import harness.LocalServer;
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
