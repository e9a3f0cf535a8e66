package search.helper;

/**
 * Callback a {@link WordHelper} reports to. The word list adapter uses the plain one.
 */
public class WordHelperCallback {
}
