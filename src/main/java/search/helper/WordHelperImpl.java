package search.helper;

/**
 * The word helper of the search page's word list: holds the callback it reports to.
 */
public class WordHelperImpl implements WordHelper {
    private WordHelperCallback callback;

    @Override
    public void setCallback(WordHelperCallback callback) {
        this.callback = callback;
    }
}
