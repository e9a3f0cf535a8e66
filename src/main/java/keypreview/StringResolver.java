package keypreview;

/**
 * Resolves text read from a keyboard XML, such as a reference to a string resource, into the
 * text to show.
 */
public interface StringResolver {
    String resolveText(String text);
}
