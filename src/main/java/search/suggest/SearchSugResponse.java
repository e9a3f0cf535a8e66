/*
 * Parses a suggestion response object into a base URL and a list of valid SearchSugItem entries;
 * setItems can swap in another list of SearchHistoryEntry.
 */
package search.suggest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSugResponse extends SearchSugBase {
    private String baseUrl;
    private List<SearchHistoryEntry> items;

    public List<SearchHistoryEntry> getItems() {
        return items;
    }

    /**
     * Returns false only for an empty object; a missing or empty data array still returns true and
     * leaves items as it was. A non-object array element throws JSONException.
     */
    public boolean parse(JSONObject data) throws JSONException {
        if (data.length() > 0) {
            this.baseUrl = data.optString("base_url");
            JSONArray dataArray = data.optJSONArray("data");
            int dataSize = 0;
            if (dataArray != null) {
                dataSize = dataArray.length();
            }
            // Items whose word is empty are skipped, so the list may be shorter than the array or
            // even empty.
            if (dataSize > 0) {
                List<SearchHistoryEntry> items = new ArrayList<>();
                for (int i = 0; i < dataSize; i++) {
                    SearchSugItem item = new SearchSugItem();
                    if (item.parse(dataArray.getJSONObject(i))) {
                        items.add(item);
                    }
                }
                this.items = items;
            }
            return true;
        }
        return false;
    }

    public void setItems(List<SearchHistoryEntry> history) {
        items = history;
    }
}
