package net.rentarex;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

/** The request client's multipart body: what a multipart post sends for its fields. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /** A text field goes out as typed, spaces and accents as they are, not URL-encoded. */
    @Test
    public void textFieldIsSentAsTyped() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("text", "café au lait");
        String sent = sent(params);
        assertTrue(sent, sent.contains("\r\n\r\ncafé au lait\r\n"));
    }

    /** A file whose name has no extension goes out as plain bytes, not as a failed request. */
    @Test
    public void fileWithoutExtensionIsSent() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Map<String, Object> params = new HashMap<>();
        params.put("file", file);
        String sent = sent(params);
        assertTrue(sent, sent.contains("filename=\"notes\"") && sent.contains("application/octet-stream") && sent.contains("\r\n\r\nhello\r\n"));
    }

    private static String sent(Map<String, Object> params) throws Exception {
        Buffer body = new Buffer();
        HttpClient.getInstance().buildMultipartBody(params).writeTo(body);
        return body.readUtf8();
    }
}
