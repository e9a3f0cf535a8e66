/*
 * Loads and saves search history entries.
 */
package app.search;

import java.util.List;

import search.suggest.SearchHistoryEntry;

public interface HistoryStore {
    public List<SearchHistoryEntry> load();
    public void save(String query);
}
