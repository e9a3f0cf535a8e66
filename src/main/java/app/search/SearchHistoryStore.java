/*
 * Keeps recent search queries in one preference string joined by SEPARATOR, and rebuilds them as
 * HistoryItem entries on load. save and load share that single key. load returns entries in stored
 * order, newest first.
 */
package app.search;

import android.text.TextUtils;

import com.baidu.simeji.App;

import java.util.ArrayList;
import java.util.List;

import prefs.AppVersionPreference;
import search.suggest.SearchHistoryEntry;

public class SearchHistoryStore implements HistoryStore {

    /**
     * split treats this as a regular expression; its characters all match literally.
     */
    private static String SEPARATOR = "//&//";

    public class HistoryItem implements SearchHistoryEntry {
        public String value;
    }

    @Override
    public List<SearchHistoryEntry> load() {
        // Returns null, not an empty list, when nothing has been stored.
        String hisString = AppVersionPreference.getString(App.requireInstance(), "key_candidate_web_search_history_record", "");
        if (!TextUtils.isEmpty(hisString)) {
            String[] historys = hisString.split(SEPARATOR);
            List<SearchHistoryEntry> list = new ArrayList<>(historys.length);
            for (String s : historys) {
                HistoryItem item = new HistoryItem();
                item.value = s;

                list.add(item);
            }

            return list;
        }

        return null;
    }

    /**
     * Puts query first and keeps at most two older entries that differ from it, three in all. For
     * example, saving "c" over "b//&//c//&//d" stores "c//&//b//&//d". An entry containing
     * SEPARATOR splits into several on load.
     */
    @Override
    public void save(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        StringBuilder builder = new StringBuilder(query);
        String hisString = AppVersionPreference.getString(App.requireInstance(), "key_candidate_web_search_history_record", "");
        if (!TextUtils.isEmpty(hisString)) {
            String[] historys = hisString.split(SEPARATOR);
            int len = historys.length;
            int size = 0;
            if (len > 0) {
                for (int i = 0; i < historys.length; i++) {
                    // Every stored copy of query is skipped, so a repeated search moves to the
                    // front rather than appearing twice.
                    if (size < 2 && !query.equals(historys[i])) {
                        builder.append(SEPARATOR);
                        builder.append(historys[i]);
                        size++;
                    }
                }
            }
        }
        // The write happens even with no prior history, so the first save stores the query alone.
        AppVersionPreference.putString(App.requireInstance(), "key_candidate_web_search_history_record", builder.toString());
    }
}
