/*
 * Turns typed text into at most three GIF search suggestions and hands them to a listener.
 * updateQuery filters and throttles each query. Blank text gets preset suggestions on the calling
 * thread through GifSuggestionSource, and other text is fetched on a worker thread. ParseTask
 * converts either JSON reply into SearchSugItem entries. lastQuery is shared between threads so a
 * reply is delivered only while its query is still the latest.
 */
package suggest;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.flow.MappedSupplier;
import app.flow.Supplier;
import app.util2.DisplayUtils;
import app.util2.WorkerThreadPool;
import app3.ApiUrls;

import com.android.inputmethod.latin.utils.InputStatsUtils;
import com.baidu.simeji.App;

import data.loader.StringSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import search.suggest.SearchHistoryEntry;
import search.suggest.SearchSugItem;

public class SuggestionManager {
    private volatile String lastQuery;
    private long lastRequestTime;
    private SuggestionListener listener;

    public interface SuggestionListener {
        void onSuggestions(List<SearchHistoryEntry> suggestions, String query);
    }

    private boolean isSameQuery(String query) {
        // Null and "" count as the same query; otherwise an exact, case-sensitive match is
        // required.
        return TextUtils.isEmpty(lastQuery) ? TextUtils.isEmpty(query) : lastQuery.equals(query);
    }

    private boolean isBlankQuery(String query) {
        String trimedQuery = query == null ? query : query.trim();
        return TextUtils.isEmpty(trimedQuery);
    }

    private List<SearchHistoryEntry> requestSuggestions(String query) {
        // Fills the GIF_SEARCH_SUG_URL template with the URL-encoded query, the number 10 and the
        // current locale; ParseTask still keeps at most three results.
        String url = String.format(ApiUrls.GIF_SEARCH_SUG_URL, Uri.encode(query), 10, InputStatsUtils.getLocale(App.requireInstance()));
        StringSource urlSource = new StringSource(url);
        ParseTask task = new ParseTask(urlSource, query);
        return task.get();
    }

    private List<SearchHistoryEntry> requestDefaultSuggestions() {
        String url = ApiUrls.GIF_SEARCH_PRESET_URL + "?lang=en&device=android&app_version=487&system_version=" + Build.VERSION.SDK_INT + "&w=" + DisplayUtils.realWidth + "&h=" + DisplayUtils.realHeight;
        StringBuilder urlBuilder = new StringBuilder(url);
        // GifSuggestionSource answers from its cache or built-in defaults without waiting on the
        // network, so the blank-query path needs no worker thread.
        GifSuggestionSource source = new GifSuggestionSource(new StringSource(urlBuilder.toString()));
        ParseTask task = new ParseTask(source, "");
        return task.get();
    }

    public void reset() {
        lastQuery = null;
        lastRequestTime = 0;
    }

    // Throttles requests to at most one per 150 ms.
    public boolean allowRequest() {
        // Example: calls at 1000, 1100 and 1160 ms give true, false, true, because a rejected call
        // leaves lastRequestTime unchanged.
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
        // A repeat of the current query is dropped before the throttle, so it does not use up the
        // 150 ms slot.
        if (query.equals(lastQuery)) {
            return;
        }
        // A throttled query is discarded, not queued, and lastQuery stays unchanged, so sending
        // the same text again later can still fetch.
        if (!allowRequest()) {
            return;
        }
        // Set before fetching so that any earlier in-flight reply fails its isSameQuery check and
        // is dropped.
        lastQuery = query;
        if (isBlankQuery(query)) {
            List<SearchHistoryEntry> entries = requestDefaultSuggestions();
            if (isSameQuery(query)) {
                if (listener != null && entries != null && entries.size() > 0) {
                    listener.onSuggestions(entries, query);
                }
            }
        } else {
            WorkerThreadPool.getInstance().executeHighOrBackground(new Runnable() {
                @Override
                public void run() {
                    List<SearchHistoryEntry> entries = requestSuggestions(query);
                    if (isSameQuery(query)) {
                        if (listener != null && entries != null && entries.size() > 0) {
                            listener.onSuggestions(entries, query);
                        }
                    }
                }
            }, true);
        }
    }

    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }

    private static class ParseTask extends MappedSupplier<String, List<SearchHistoryEntry>> {
        private String query;

        public ParseTask(Supplier<String> source, String query) {
            super(source);
            this.query = query;
        }

        @Override
        protected List<SearchHistoryEntry> convert(String src) {
            List<SearchHistoryEntry> entries = null;
            if (src != null) {
                try {
                    JSONObject root = new JSONObject(src);
                    // A missing errno reads as -1 and is rejected like any non-zero code, leaving
                    // the result null.
                    int errorNo = root.optInt("errno", -1);
                    if (errorNo == 0) {
                        JSONArray data = root.optJSONArray("data");
                        if (data != null) {
                            int count = data.length();
                            if (count > 0) {
                                if (count > 3) {
                                    count = 3;
                                }
                                entries = new ArrayList<>(count);
                                for (int i = 0; i < count; ++i) {
                                    SearchSugItem item = new SearchSugItem();
                                    item.setWord(data.optString(i));
                                    // Records the query the words were fetched for; the preset
                                    // path passes an empty string.
                                    item.prefix = query;
                                    entries.add(item);
                                }
                            }
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            // Null when the input is null or unparsable, has a non-zero errno or has an empty data
            // array; updateQuery then skips the listener.
            return entries;
        }
    }
}
