/*
 * Collects search suggestions per typed prefix and turns them into a JSON report payload.
 * addSuggestions stores the suggestion words under each new prefix in insertion order, but only
 * when a sampled remote switch allows it. buildPayload wraps the collected entries with common app
 * parameters, a fixed from value of 1 and the optional search word. The class is a lazily created
 * singleton, and reset drops the instance so the next getInstance starts with empty state.
 */
package app.suggest.report;

import android.text.TextUtils;

import com.baidu.simeji.App;

import search.suggest.SearchHistoryEntry;
import search.suggest.SearchSugItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.keyboard.util.AppInfoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pipeline.ReportDataProvider;

import prefs.UserPreference;

public class SuggestionReporter implements ReportDataProvider<String> {

    private static volatile SuggestionReporter instance;
    /**
     * Created on the first accepted add; LinkedHashMap keeps prefixes in the order they were
     * added, which becomes the order of the data array.
     */
    private Map<String, List<String>> pendingSuggestions;
    private String searchWord;

    private SuggestionReporter() {

    }

    /**
     * Sampling is re-rolled on every call. nextInt(100) yields 0-99 and the test is exclusive, so
     * probability 0.3 passes for 0-29, which is 30 of 100 draws. A missing or unparsable value
     * disables reporting.
     */
    private boolean isReportEnabled() {
        String enabled = UserPreference.getString(App.requireInstance(), "key_google_sug_config_report_switch", "off");
        if ("on".equals(enabled)) {
            String pro = UserPreference.getString(App.requireInstance(), "key_google_sug_config_report_probability", "");
            if (TextUtils.isEmpty(pro)) {
                return false;
            }

            try {
                float probability = Float.parseFloat(pro);
                Random random = new Random();
                int num = random.nextInt(100);
                return num < Math.round(probability * 100);

            } catch (Exception ignored) {

            }
        }
        return false;
    }

    /**
     * Each map entry becomes one {prefix, sugs} object in the array.
     */
    private String buildDataJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, List<String>> entry : pendingSuggestions.entrySet()) {
            JSONObject object = new JSONObject();
            object.put("prefix", entry.getKey());
            object.put("sugs", buildSugArray(entry.getValue()));
            array.put(object);
        }
        return array.toString();
    }

    /**
     * Returns null for a null or empty list; putting a null value into a JSONObject removes the
     * key, so such an entry would have no sugs field.
     */
    private JSONArray buildSugArray(List<String> sugList) {
        JSONArray jsonArray = null;
        final int size = sugList == null ? 0 : sugList.size();
        if (size > 0) {
            jsonArray = new JSONArray();
            for (String sug : sugList) {
                jsonArray.put(sug);
            }
        }
        return jsonArray;
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls create a single
     * instance.
     */
    public static SuggestionReporter getInstance() {
        if (instance == null) {
            synchronized (SuggestionReporter.class) {
                if (instance == null) {
                    instance = new SuggestionReporter();
                }
            }
        }
        return instance;
    }

    @Override
    public String buildPayload() {
        // Returns null when nothing has been collected, and also when building the JSON throws.
        if (pendingSuggestions == null ||
                pendingSuggestions.size() <= 0) {
            return null;
        }

        String payload = null;
        try {
            JSONObject object = new JSONObject();
            AppInfoUtils.addCommonParams(object);
            object.put("data", buildDataJson());
            object.put("from", 1);
            if (!TextUtils.isEmpty(searchWord)) {
                object.put("search", searchWord);
            }
            payload = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    public void addSuggestions(String prefix, List<SearchHistoryEntry> sugList) {
        // The sampled check runs last, so the random roll happens only for otherwise valid input;
        // since each call re-rolls, a prefix rejected once may be accepted later.
        if (TextUtils.isEmpty(prefix) ||
                sugList == null ||
                sugList.size() <= 0 ||
                !isReportEnabled()) {
            return;
        }

        if (pendingSuggestions == null) {
            pendingSuggestions = new LinkedHashMap<>();
        }
        // The first list stored for a prefix is kept; later lists for the same prefix are ignored.
        if (pendingSuggestions.containsKey(prefix)) {
            return;
        }

        int size = sugList.size();
        List<String> predictionList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Every entry must be a SearchSugItem; any other SearchHistoryEntry throws
            // ClassCastException.
            predictionList.add(((SearchSugItem) sugList.get(i)).getWord());
        }
        pendingSuggestions.put(prefix, predictionList);
    }

    public void reset() {
        // Only clears the static field; a caller still holding the old instance keeps its
        // collected data.
        instance = null;
    }

    public void setSearchWord(String word) {
        searchWord = word;
    }
}
