/*
 * Keeps an ordered map from email domain suffixes to use counts and offers the map's keys as
 * suggestions in map order. loadSuggestions fills the map from a JSON string in preferences, or
 * from the built-in list with zero counts when nothing is stored. recordSuggestionUse moves a used
 * suffix to the front, and saveSuggestions writes the map back as JSON. The map is shared static
 * state, so the order that callers see is the order left by the last recorded use.
 */
package util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.android.inputmethod.latin.SuggestedWords;
import appcontext.AppContextHolder;
import prefs.MainProcessPrefs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class EmailSuffixSuggester {
    public static int selectedIndex = -1;

    private static final String[] emailSuffixes =
            { "@gmail.com", "@hotmail.com", "@msn.com", "@yahoo.com", "@aol.com",
               "@live.com", "@inbox.com", "@aim.com", "@mail.com", "@walla.com",
                    "@netzero.net", "@twcny.rr.com", "@verizon.net", "@mondis.com",
                    "@sourcesexpert.com", "@comcast.net" };

    /**
     * Gson reads JSON numbers into a raw LinkedHashMap as Double, which is why the counts are
     * doubles.
     */
    private static LinkedHashMap<String, Double> suffixCounts = new LinkedHashMap<>();

    public static void loadSuggestions() {
        Gson gson = new Gson();
        Context context = AppContextHolder.getContext();
        String suffixString = MainProcessPrefs.getString(context, "key_email_suggest_array", null);
        if (TextUtils.isEmpty(suffixString)) {
            for (int idx = 0; idx < emailSuffixes.length; idx++) {
                String suffix = emailSuffixes[idx];
                suffixCounts.put(suffix, 0d);
            }
        } else {
            suffixCounts = gson.fromJson(suffixString, LinkedHashMap.class);
        }
    }

    public static SuggestedWords buildSuggestionDictionary() {
        ArrayList<SuggestedWords.SuggestedWordInfo> list = new ArrayList<>();

        // Reloads only when the map is empty, so counts already in memory are not overwritten by
        // the stored copy.
        if (suffixCounts != null && suffixCounts.size() == 0) {
            loadSuggestions();
        }

        for (Map.Entry<String, Double> sc : suffixCounts.entrySet()) {
            String suffix = sc.getKey();
            // Only the suffix text is used; the counts do not affect the order, which is the map's
            // insertion order.
            list.add(new SuggestedWords.SuggestedWordInfo(suffix, 0, 13, null, -1, -1, 0));
        }
        return new SuggestedWords(list,
                null, null, false, false, false, 8, -1);
    }

    public static void saveSuggestions() {
        Gson gson = new Gson();
        String suffixString = gson.toJson(suffixCounts, LinkedHashMap.class);
        Context context = AppContextHolder.getContext();
        MainProcessPrefs.putString(context, "key_email_suggest_array", suffixString);
    }

    public static void recordSuggestionUse(String suffix) {
        // Bump the count of the used suffix and move it to the front,
        // keeping the order of the others.
        LinkedHashMap<String, Double> res = new LinkedHashMap<>();
        // The suffix must already be a key: for an unknown suffix, get returns null and unboxing
        // it throws.
        double count = suffixCounts.get(suffix) + 1;
        suffixCounts.remove(suffix);
        suffixCounts.put(suffix, count);
        res.put(suffix, count);
        // After the remove and put, the used suffix is the last entry, so this loop copies every
        // other entry in its old order and then stops. For example, with a, b, c and a use of b,
        // the result is b, a, c.
        for (Map.Entry<String, Double> sc : suffixCounts.entrySet()) {
            if (TextUtils.equals(sc.getKey(), suffix))
                break;
            res.put(sc.getKey(), sc.getValue());
        }
        suffixCounts = res;
   }
}
