/*
 * Response body that serves an already-read byte array from an in-memory okio buffer, while length
 * and media type come from the wrapped body. close releases the buffer and then the wrapped body.
 */
package app.network;

import androidx.annotation.NonNull;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

public class BufferedRequestBody extends ResponseBody {

    private final ResponseBody body;

    private final Buffer buffer;

    /**
     * The bytes are written into the buffer once, and source always returns that same buffer, so
     * reading it consumes the data.
     */
    public BufferedRequestBody(@NonNull ResponseBody body, @NonNull byte[] data) {
        this.body = body;
        buffer = new Buffer();
        buffer.write(data);
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public void close() {
        super.close();
        buffer.close();
        body.close();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public BufferedSource source() {
        return buffer;
    }
}
