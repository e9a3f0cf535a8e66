package pipeline;

/**
 * The callback end of a {@link ChainRunner}: takes the data and uploads it.
 */
public interface Consumer<T> {
    void upload(T data);

    /** What ChainRunner calls: hands the data to upload. */
    default void accept(T data) {
        upload(data);
    }
}
