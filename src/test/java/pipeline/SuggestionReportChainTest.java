/*
 * Runs a chain whose source yields a suggestion report and whose callback is the encrypted
 * uploader, then checks what a local replacement server got on /suggest/report. One test expects a
 * single Base64 body holding JSON with a non-empty key and a data field whose decoded bytes do not
 * show the query text. The other expects a null source to send no request at all.
 */
package pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.suggest.report.EncryptedReportUploader;
import harness.LocalServer;
import server.ReplacementServer;

/** Job 10's report: a search-suggestion report runs through the chain and reaches the server encrypted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SuggestionReportChainTest {
    /**
     * The rule gives each test its own local server; startWithNetwork returns the server whose
     * received requests are read.
     */
    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void reportIsUploadedEncrypted() throws Exception {
        ReplacementServer server = local.startWithNetwork();
        final String report = "{\"q\":\"weather\",\"sug\":[\"weather today\"]}";

        new ChainRunner.Builder<String>()
                .withSource(() -> report)
                .withCallback(new EncryptedReportUploader())
                .build()
                .execute();

        assertEquals(1, server.received("/suggest/report").size());
        String body = new String(Base64.decode(server.received("/suggest/report").get(0).body, Base64.DEFAULT));
        JSONObject sent = new JSONObject(body);
        assertTrue(sent.getString("key").length() > 0);
        // ISO-8859-1 maps each byte to exactly one char, so the plaintext "weather" would show up
        // in the string if the data carried it unencrypted.
        assertFalse(new String(Base64.decode(sent.getString("data"), Base64.DEFAULT), "ISO-8859-1").contains("weather"));
    }

    @Test
    public void nothingToReportSendsNothing() throws Exception {
        ReplacementServer server = local.startWithNetwork();

        new ChainRunner.Builder<String>()
                .withSource(() -> null)
                .withCallback(new EncryptedReportUploader())
                .build()
                .execute();

        assertEquals(0, server.received("/suggest/report").size());
    }
}
