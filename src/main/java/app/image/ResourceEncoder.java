package app.image;

import resource.Resource;

/**
 * An {@link Encoder} for the data of a {@link Resource}.
 *
 * @param <T> The type of the data contained by the resource.
 */
public interface ResourceEncoder<T> extends Encoder<Resource<T>> {
}
