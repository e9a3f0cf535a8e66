package com.baidu.simeji.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import data.loader.JsonArrayParser;
import data.loader.StringSource;
import com.baidu.simeji.skins.SkinIndexActivity;

import harness.LocalServer;
import harness.PhoneFolders;
import server.ReplacementServer;

/**
 * Job 2, its fetch's error path: a request the server has no list for gives no messages through
 * the app's string source and JSON parser (MessageServiceTest: the fetch that works).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PhoneFolders.class)
public class ServerMessagesTest {
    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void missingEndpointGivesNoMessages() throws Exception {
        ReplacementServer server = local.startWithNetwork();

        assertNull(new JsonArrayParser(new StringSource(server.getBaseUrl() + "no/such/list")).get());
    }

    /** Job 42: a clicked message naming a screen the app doesn't have opens the skins' home instead. */
    @Test
    public void aClickOnAnUnknownScreenOpensTheHome() {
        Application app = RuntimeEnvironment.getApplication();
        new WakeupBroadcastReceiver().onReceive(app, new Intent("com.baidu.simeji.common.push.ACTION.NOTIFICATION_CLICK")
                .putExtra("extra_notification_data", "{\"type\":\"activity\",\"target\":\"com.baidu.simeji.NoSuchActivity\"}"));

        assertEquals(SkinIndexActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
