/*
 * Contract for loading one piece of data by id, with cleanup and cancellation hooks.
 */
package fetcher;

import java.io.IOException;

import com.bumptech.glide.Priority;

public interface DataFetcher<T> {
    String getId();

    T loadData(Priority priority) throws IOException;

    void cleanup();

    void cancel();
}
