/*
 * Wraps an InputStream in a buffered Okio source and exposes it as an OkHttp response body whose
 * type and length are both unknown.
 */
package net.elteren;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;

/**
 * Transforms an InputStream into a response body.
 */
public class StreamResponseBody extends ResponseBody {

    private final BufferedSource source;

    public StreamResponseBody(InputStream is) {
        this.source = Okio.buffer(new InputStreamSource(is));
    }

    @Override
    public MediaType contentType() {
        // A null type and, below, a length of -1 tell OkHttp that neither is known, so readers
        // consume the body until end of stream.
        return null;
    }

    @Override
    public long contentLength() {
        return -1;
    }

    @Override
    public BufferedSource source() {
        return source;
    }

    @Override
    public void close() {
        // Closing the source also closes the wrapped stream through InputStreamSource.close. An
        // IOException is logged rather than thrown, so the base close still runs.
        try {
            source.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.close();
    }
}
