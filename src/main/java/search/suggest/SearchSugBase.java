/*
 * Common id field shared by suggestion items and suggestion responses.
 */
package search.suggest;

public abstract class SearchSugBase {
    public String id;
}
