/*
 * Each query is routed by currentPage: page 0 goes to the web suggestion manager, or to the saved
 * history while the text is empty, and any other page goes to the GIF manager. Results come back
 * through the two onSuggestions overloads, one per manager, and land in the matching list of the
 * view. The constructor binds the view, and the listeners exist only between start and release, so
 * suggestion results reach the view only in that span. searchType is shared by search, which picks
 * the entry type from it, and by the icon methods.
 */
package websearch;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.minovik.business.WebSearchActivity;
import com.facemoji.lite.indian.R;

import java.util.List;

import app.search.HistoryStore;
import app.search.SearchHistoryStore;
import prefs.UserPreference;
import search.suggest.SearchHistoryEntry;
import search.suggest.SearchSugResponse;
import suggest.SuggestionManager;
import suggest.WebSuggestionManager;

/**
 * Controls the keyboard's search popup. On the web page (0) the typed text gets web suggestions
 * (the search history while the text is empty) and a search opens the web search page, or Google
 * in the browser when that type is chosen and allowed; on the GIF page (1) it gets GIF
 * suggestions and a search opens the GIF search panel with the text.
 */
public class SearchPresenter implements SearchController, WebSuggestionManager.WebSuggestionListener,
        SuggestionManager.SuggestionListener {
    /**
     * Only 0 is tested for; every other page value takes the GIF branch in onQueryChanged and
     * search.
     */
    static final int PAGE_WEB = 0;
    static final int TYPE_PAGE = 0;
    /**
     * searchType only ever holds TYPE_PAGE or TYPE_GOOGLE, because switchSearchType flips between
     * exactly these two.
     */
    static final int TYPE_GOOGLE = 1;

    private final SearchSuggestView view;
    private final WebSuggestionManager webSuggestions = new WebSuggestionManager();
    private final SuggestionManager gifSuggestions = new SuggestionManager();
    private final HistoryStore history = new SearchHistoryStore();
    /**
     * Starts at 0, so the popup is on the web page until setCurrentPage says otherwise.
     */
    private int currentPage;
    private int searchType = TYPE_PAGE;

    public SearchPresenter(SearchSuggestView view) {
        this.view = view;
        // The view gets its controller here, before start, so it can call back as soon as it
        // exists.
        view.setController(this);
    }

    @Override
    public void start() {
        // Both listeners are set, whatever the current page, because the page can change while the
        // popup is open.
        webSuggestions.setListener(this);
        gifSuggestions.setListener(this);
        view.setSearchTypeIcon(typeIcon(searchType));
        showHistory();
    }

    @Override
    public void release() {
        // The listeners are dropped before the managers are reset, so the presenter no longer
        // hears from them once released.
        webSuggestions.setListener(null);
        gifSuggestions.setListener(null);
        webSuggestions.reset();
        gifSuggestions.reset();
    }

    @Override
    public void onQueryChanged(String query) {
        if (currentPage == PAGE_WEB) {
            // TextUtils.isEmpty is true for null as well as "", so both clear the web query and
            // show history instead of asking for suggestions.
            if (TextUtils.isEmpty(query)) {
                webSuggestions.clearQuery();
                showHistory();
            } else {
                webSuggestions.updateQuery(query);
            }
        } else {
            // The GIF page passes every query on, including an empty one.
            gifSuggestions.updateQuery(query);
        }
    }

    @Override
    public void clearSuggestions() {
        // Both pages are cleared, but the view falls back to the history list, the web page's
        // empty state.
        webSuggestions.clearQuery();
        gifSuggestions.reset();
        showHistory();
    }

    private void showHistory() {
        view.showWebSuggestions(history.load());
    }

    @Override
    public void search(String text) {
        // A null or empty text saves nothing and opens nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (currentPage == PAGE_WEB) {
            // The text is saved before the search opens, so the next empty query already lists it.
            history.save(text);
            Bundle bundle = new Bundle();
            // The entry type is derived from searchType: TYPE_GOOGLE (1) gives 2, and TYPE_PAGE
            // (0) gives 1.
            bundle.putInt("com.simeji.keyboard.EXTRA_SEARCH_ENTRY_TYPE", searchType == TYPE_GOOGLE ? 2 : 1);
            bundle.putString("com.simeji.keyboard.EXTRA_SEARCH_WORD", text);
            WebSearchActivity.openSearch(App.requireInstance(), bundle);
        } else {
            InputViewSwitcher.getInstance().setCandidateList(text);
        }
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void setCurrentPage(int page) {
        currentPage = page;
    }

    /** Google in the browser is a choice only while its switch is on. */
    @Override
    public boolean isTypeSwitchEnabled() {
        // A missing preference counts as "on"; any stored value other than exactly "on" turns the
        // choice off.
        return "on".equals(UserPreference.getString(App.requireInstance(), "key_web_search_page_google_switch", "on"));
    }

    @Override
    public int getOtherTypeIcon() {
        // Gives the icon of the type not in use; with searchType 0 this is TYPE_GOOGLE's icon.
        return typeIcon(searchType == TYPE_PAGE ? TYPE_GOOGLE : TYPE_PAGE);
    }

    @Override
    public void switchSearchType() {
        searchType = searchType == TYPE_PAGE ? TYPE_GOOGLE : TYPE_PAGE;
        view.setSearchTypeIcon(typeIcon(searchType));
    }

    private static int typeIcon(int type) {
        // Every type other than TYPE_GOOGLE gets the web logo.
        return type == TYPE_GOOGLE ? R.drawable.icn_search : R.drawable.web_search_logo_in_item;
    }

    @Override
    public void onSuggestions(SearchSugResponse response, String query) {
        // A null response reaches the view as a null list.
        view.showWebSuggestions(response != null ? response.getItems() : null);
    }

    @Override
    public void onSuggestions(List<SearchHistoryEntry> suggestions, String query) {
        view.showGifSuggestions(suggestions);
    }
}
