/*
 * The test runs EmojiTranslateTask for one word against a local replacement server that has the
 * dictionary endpoints installed. It waits for either callback, then checks the reply body and the
 * request the server recorded.
 */
package app.emoji.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callback.RequestCallback;
import harness.LocalServer;
import harness.Views;
import server.DictionaryEndpoints;
import server.ReplacementServer;

/** Job 3: a typed word's emoji translation comes from the replacement server's cloud list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiTranslateTaskTest {
    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void wordIsTranslatedToItsEmoji() throws Exception {
        ReplacementServer server = local.startWithNetwork();
        DictionaryEndpoints.install(server);
        // A one-element array lets the anonymous callback store the reply; it stays null until
        // some callback runs.
        final String[] reply = new String[1];
        new EmojiTranslateTask(new String[]{"Love"}, 1, new RequestCallback() {
            @Override
            public void onResponse(String response) {
                reply[0] = response;
            }

            @Override
            public void onError(String error) {
                // The error path also fills the slot so waitFor ends; the JSON parse below then
                // fails the test.
                reply[0] = "error";
            }
        }).run();
        // waitFor also covers a reply that arrives after run() returns.
        Views.waitFor(() -> reply[0] != null);

        assertNotNull(reply[0]);
        JSONObject answer = new JSONObject(reply[0]);
        assertEquals(0, answer.getInt("errno"));
        // The "data" field is itself a JSON string, so it is parsed a second time before reading
        // "combined".
        JSONArray combined = new JSONObject(answer.getString("data")).getJSONArray("combined");
        assertEquals("❤️", combined.getString(0));
        // The server must have seen exactly one request on that path, carrying the typed word
        // unchanged as q.
        assertEquals(1, server.received("/emoji/translate").size());
        assertEquals("Love", server.received("/emoji/translate").get(0).param("q"));
    }
}
