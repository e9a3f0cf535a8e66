package pipeline;

/**
 * The source end of a {@link ChainRunner}: builds the data to pass on.
 */
public interface ReportDataProvider<T> {
    /** Builds the data; null when there is nothing to report. */
    T buildPayload();

    /** What ChainRunner reads: the built payload. */
    default T getData() {
        return buildPayload();
    }
}
