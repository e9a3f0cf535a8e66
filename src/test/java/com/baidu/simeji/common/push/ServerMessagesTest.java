package com.baidu.simeji.common.push;

import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import data.loader.JsonArrayParser;
import data.loader.StringSource;
import harness.LocalServer;
import server.ReplacementServer;

/**
 * Job 2, its fetch's error path: a request the server has no list for gives no messages through
 * the app's string source and JSON parser (MessageServiceTest: the fetch that works).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerMessagesTest {
    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void missingEndpointGivesNoMessages() throws Exception {
        ReplacementServer server = local.startWithNetwork();

        assertNull(new JsonArrayParser(new StringSource(server.getBaseUrl() + "no/such/list")).get());
    }
}
