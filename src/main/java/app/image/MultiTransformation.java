package app.image;

import com.bumptech.glide.load.engine.Resource;

import java.util.Arrays;
import java.util.Collection;

/**
 * A transformation that applies one or more transformations in order to a resource and then returns
 * the result as a new resource.
 *
 * @param <T> The type of data contained by the {@link Resource}s that the
 *            transformations in this class will accept and transform.
 */
public class MultiTransformation<T> implements Transformation2<T> {

    private final Collection<? extends Transformation2<T>> transformations;
    private String id;

    @SafeVarargs
    public MultiTransformation(Transformation2<T>... transformation) {
        // An empty list is rejected, because transform would only return the input.
        if (transformation.length < 1) {
            throw new IllegalArgumentException(
                    "MultiTransformation must contain at least one Transformation");
        }
        // Argument order is the order in which transformations are applied.
        transformations = Arrays.asList(transformation);
    }

    @Override
    public String getId() {
        // Built once by concatenating member ids in order and then cached. For example, ids "a"
        // and "b" give "ab".
        if (id == null) {
            StringBuilder builder = new StringBuilder();
            for (Transformation2<T> transformation : transformations) {
                builder.append(transformation.getId());
            }
            id = builder.toString();
        }
        return id;
    }

    @Override
    public Resource<T> transform(Resource<T> resource, int outWidth, int outHeight) {
        Resource<T> previous = resource;
        for (Transformation2<T> transformation : transformations) {
            Resource<T> transformed = transformation.transform(previous, outWidth, outHeight);
            // Intermediate results that are neither the input nor the new result are released
            if (previous != null && !previous.equals(resource) && !previous.equals(transformed)) {
                previous.recycle();
            }
            previous = transformed;
        }

        // If no transformation replaces the resource, the input itself is returned.
        return previous;
    }
}
