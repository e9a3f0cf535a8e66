package websearch;

/**
 * What the search popup asks of its controller: suggestions for the typed text on the current
 * page (0 web, 1 GIF), the search itself, and the web search type.
 */
public interface SearchController {
    void start();

    void release();

    void onQueryChanged(String query);

    void clearSuggestions();

    void search(String text);

    int getCurrentPage();

    void setCurrentPage(int page);

    boolean isTypeSwitchEnabled();

    int getOtherTypeIcon();

    void switchSearchType();
}
