package search.suggest;

/**
 * An entry of the search lists: a stored history item or a suggestion from the server. The
 * adapters tell the kinds apart by their classes.
 */
public interface SearchHistoryEntry {
}
