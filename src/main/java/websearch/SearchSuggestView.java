package websearch;

import android.content.Context;

import java.util.List;

import search.suggest.SearchHistoryEntry;

/**
 * The keyboard's search popup as its controller sees it: the web and GIF suggestion lists and the
 * icon of the current web search type.
 */
public interface SearchSuggestView {
    void setController(SearchController controller);

    void showWebSuggestions(List<SearchHistoryEntry> list);

    void showGifSuggestions(List<SearchHistoryEntry> list);

    void setSearchTypeIcon(int typeIconId);

    Context getContext();
}
