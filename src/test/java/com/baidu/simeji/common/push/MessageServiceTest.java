package com.baidu.simeji.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import harness.LocalServer;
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
}
