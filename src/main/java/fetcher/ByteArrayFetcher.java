/*
 * Serves an in-memory byte array as an InputStream under an id chosen by the caller.
 */
package fetcher;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import com.bumptech.glide.Priority;

public class ByteArrayFetcher implements DataFetcher<InputStream> {
    private final byte[] bytes;
    private final String id;

    public ByteArrayFetcher(byte[] bytes, String id) {
        this.bytes = bytes;
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void cleanup() {
        // Do nothing.
    }

    @Override
    public void cancel() {
        // Do nothing.
    }

    @Override
    public InputStream loadData(Priority priority) {
        // Each call wraps the same array in a new stream without copying it, so nothing needs
        // closing and later changes to the array show through.
        return new ByteArrayInputStream(bytes);
    }
}
