package search.helper;

/**
 * Helper behind the search page's word list; reports to its callback.
 */
public interface WordHelper {
    void setCallback(WordHelperCallback callback);
}
