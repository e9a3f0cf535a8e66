package com.baidu.simeji.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app3.ApiUrls;
import data.loader.JsonArrayParser;
import data.loader.StringSource;
import harness.LocalServer;
import server.ReplacementServer;

/**
 * Job 2, its fetch: the message request (as MessageService builds it on ApiUrls.BASE_URL) gets the
 * replacement server's message list through the app's string source and JSON parser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerMessagesTest {
    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void messagesComeFromTheReplacementServer() throws Exception {
        ReplacementServer server = local.startWithNetwork();

        JSONArray messages = new JsonArrayParser(new StringSource(ApiUrls.BASE_URL + "?id=test&app_ver=2.5.6")).get();

        assertNotNull(messages);
        assertEquals("abTest", messages.getJSONObject(0).getString("type"));
        assertEquals("test", server.received("/").get(0).param("id"));
    }

    @Test
    public void missingEndpointGivesNoMessages() throws Exception {
        ReplacementServer server = local.startWithNetwork();

        assertNull(new JsonArrayParser(new StringSource(server.getBaseUrl() + "no/such/list")).get());
    }
}
