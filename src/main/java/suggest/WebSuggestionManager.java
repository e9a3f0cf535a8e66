/*
 * Fetches web search suggestions for typed text and hands them to a listener as a
 * SearchSugResponse. updateQuery applies the same repeat filter, 150 ms throttle and latest-query
 * check as the GIF manager. Blank text gets trending suggestions parsed on the calling thread from
 * WebSuggestionSource, and other text is fetched on a worker thread and parsed by WebParseTask.
 * When cacheEnabled is set, each non-null worker-thread response is also passed to
 * SuggestionReporter.
 */
package suggest;

import android.net.Uri;
import android.text.TextUtils;

import com.android.inputmethod.latin.utils.InputStatsUtils;
import com.baidu.simeji.App;

import app3.ApiUrls;

import app.flow.MappedSupplier;
import app.flow.Supplier;
import app.util2.WorkerThreadPool;

import data.loader.DataStringParser;
import data.loader.StringSource;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.UserPreference;

import search.suggest.SearchSugItem;
import search.suggest.SearchSugResponse;

import app.keyboard.util.AppInfoUtils;
import app.suggest.report.SuggestionReporter;

public class WebSuggestionManager {
    private volatile String lastQuery;
    private long lastRequestTime;
    private WebSuggestionListener listener;
    /**
     * False with the no-argument constructor, so nothing is reported to SuggestionReporter.
     */
    private boolean cacheEnabled;


    public interface WebSuggestionListener {
        void onSuggestions(SearchSugResponse response, String query);
    }

    public WebSuggestionManager() {

    }

    public WebSuggestionManager(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    private boolean isSameQuery(String query) {
        return TextUtils.isEmpty(lastQuery) ? TextUtils.isEmpty(query) : lastQuery.equals(query);
    }

    private boolean isBlankQuery(String query) {
        String trimedQuery = query == null ? query : query.trim();
        return TextUtils.isEmpty(trimedQuery);
    }

    /**
     * Returns null when src is not a JSON object, is an empty object or SearchSugResponse.parse
     * reports failure.
     */
    private SearchSugResponse parseResult(String src) {
        SearchSugResponse ssr = null;
        try {
            JSONObject parent = new JSONObject(src);
            if (parent.length() > 0) {
                SearchSugResponse response = new SearchSugResponse();
                boolean parseResult = response.parse(parent);
                if (parseResult) {
                    ssr = response;
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return ssr;
    }

    private SearchSugResponse fetchWebSuggestions(String query) {
        String language = InputStatsUtils.getLocale(App.requireInstance());
        String defaultUrl = ApiUrls.WEB_SEARCH_SUG_URL;
        // The URL template comes from the key_web_search_input_url preference and falls back to
        // WEB_SEARCH_SUG_URL. It is filled with the locale first and the URL-encoded query second.
        String url = String.format(UserPreference.getString(App.requireInstance(), "key_web_search_input_url", defaultUrl), language, Uri.encode(query));
        StringSource sugSource = new StringSource(url);
        WebParseTask task = new WebParseTask(sugSource, query);
        return task.get();
    }

    private String requestTrendingSuggestions() {
        StringBuilder urlBuilder = new StringBuilder(ApiUrls.WEB_SEARCH_PRESET_URL);
        AppInfoUtils.appendCommonParams(urlBuilder);
        // WebSuggestionSource returns cached or built-in JSON immediately, so this runs without
        // waiting on the network.
        WebSuggestionSource source = new WebSuggestionSource(new StringSource(urlBuilder.toString()));
        DataStringParser task = new DataStringParser(source);
        return task.get();
    }

    public void reset() {
        lastQuery = null;
        lastRequestTime = 0;
    }

    // Throttles requests to at most one per 150 ms.
    public boolean allowRequest() {
        long now = System.currentTimeMillis();
        if (now - lastRequestTime < 150) {
            return false;
        }
        lastRequestTime = now;
        return true;
    }

    public void updateQuery(final String query) {
        if (query == null) {
            return;
        }
        if (query.equals(lastQuery)) {
            return;
        }
        if (!allowRequest()) {
            return;
        }
        // Set before fetching so an earlier in-flight reply fails isSameQuery and is dropped.
        lastQuery = query;
        if (isBlankQuery(query)) {
            String json = requestTrendingSuggestions();
            if (isSameQuery(query)) {
                // The listener runs whenever some JSON came back; unlike the worker-thread path,
                // the parsed response is not checked for items here.
                if (listener != null && !TextUtils.isEmpty(json)) {
                    SearchSugResponse response = parseResult(json);
                    listener.onSuggestions(response, query);
                }
            }
        } else {
            // Parsing, reporting and the listener call all happen on the worker thread.
            WorkerThreadPool.getInstance().executeHighOrBackground(new Runnable() {
                @Override
                public void run() {
                    SearchSugResponse response = fetchWebSuggestions(query);
                    // Reporting happens before the isSameQuery check, so responses for queries
                    // already replaced by newer text are still reported.
                    if (cacheEnabled && response != null) {
                        SuggestionReporter.getInstance().addSuggestions(query, response.getItems());
                    }
                    if (isSameQuery(query)) {
                        if (listener != null && response != null && response.getItems() != null && response.getItems().size() > 0) {
                            listener.onSuggestions(response, query);
                        }
                    }
                }
            }, true);
        }
    }

    public void clearQuery() {
        // Unlike reset, this leaves the throttle timestamp alone and sets lastQuery to "". Any
        // in-flight reply for non-blank text then fails isSameQuery, and a following
        // updateQuery("") returns early as a repeat.
        lastQuery = "";
    }

    public void setListener(WebSuggestionListener listener) {
        this.listener = listener;
    }

    private static class WebParseTask extends MappedSupplier<String, SearchSugResponse> {
        private String query;

        public WebParseTask(Supplier<String> source, String query) {
            super(source);
            this.query = query;
        }

        private SearchSugResponse parseSuggestions(String json) {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                JSONObject parent = new JSONObject(json);
                // "d" holds a string containing JSON array text. If it is missing, optString gives
                // "", new JSONArray("") throws, and the catch returns null.
                String dataJson = parent.optString("d");
                JSONArray dataArray = new JSONArray(dataJson);
                JSONArray suggestions = null;
                int parentSize = dataArray.length();
                // The suggestions are the first nested array inside "d".
                for (int index = 0; index < parentSize; index++) {
                    Object entry = dataArray.opt(index);
                    if (entry != null && entry instanceof JSONArray) {
                        suggestions = (JSONArray) entry;
                        break;
                    }
                }
                if (suggestions == null) {
                    return null;
                }
                int count = suggestions.length();
                // A nested array with no entries gives null rather than an empty response, so the
                // listener is skipped.
                if (count <= 0) {
                    return null;
                }
                SearchSugResponse response = new SearchSugResponse();
                response.setItems(new ArrayList<>(count));
                // Example: d = ["ab",[["abc",0],["abd"]]] skips the string "ab" and takes the
                // nested array. It yields items abc and abd, and the number 0 is ignored.
                for (int i = 0; i < count; ++i) {
                    JSONArray item = suggestions.optJSONArray(i);
                    if (item == null) {
                        continue;
                    }
                    int size = item.length();
                    for (int j = 0; j < size; j++) {
                        Object word = item.opt(j);
                        if (word != null && word instanceof String) {
                            String w = (String) word;
                            SearchSugItem si = new SearchSugItem();
                            si.setWord(w);
                            si.prefix = query;
                            // Duplicates are skipped by List.contains, which relies on
                            // SearchSugItem's equals; unlike ParseTask there is no three-item cap.
                            if (!response.getItems().contains(si)) {
                                response.getItems().add(si);
                            }
                        }
                    }
                }
                return response;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected SearchSugResponse convert(String src) {
            return parseSuggestions(src);
        }
    }
}
