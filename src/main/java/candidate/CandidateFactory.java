/*
 * Builds CandidateItem values: empty and emoji items get type 1, dictionary engine candidates get
 * type 0, and a source label is attached only when it is non-empty. fromJsonArray merges the emoji
 * entries of a JSON array into one item.
 */
package candidate;

import android.content.Context;
import android.text.TextUtils;

import app.emoji.filter.EmojiScene;
import com.baidu.simeji.dictionary.engine.Candidate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import emoji.EmojiConvenient;
import emoji.EmojiSpans;

public class CandidateFactory {

    public static CandidateItem createEmpty() {
        return createWithType("", 1);
    }

    public static CandidateItem fromJsonArray(Context context, JSONArray array, String key) {
        //过滤掉不支持的Emoji
        EmojiScene emojiProvider =EmojiConvenient.getInstance().getCachedProvider(context.getApplicationContext());
        if (array != null && array.length() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < array.length(); i++) {
                String s = array.optString(i);
                // Entries that fail the provider's emoji check are dropped and the rest are joined
                // in order; with entries A, B, C where only A and C pass, the text is AC.
                if(EmojiSpans.containsEmoji(emojiProvider, s)) builder.append(s);
            }
            if (!TextUtils.isEmpty(builder)) {
                return CandidateFactory.createWithSource(builder.toString(), 1, key);
            }

        }
        // Returned for a null or empty array, or when no entry passed the check.
        return null;
    }

    public static List<CandidateItem> fromCandidates(Candidate[] candidates) {
        List<CandidateItem> list = new ArrayList<>();
        // Null or empty input gives an empty list; otherwise the order of the array is kept.
        if (candidates != null && candidates.length > 0) {
            for (Candidate candidate : candidates) {
                list.add(fromCandidate(candidate));
            }
        }
        return list;
    }

    public static CandidateItem fromCandidate(Candidate candidate) {
        return createWithType(candidate.text, 0);
    }
    public static CandidateItem createWithType(String text, int candType) {
        return createWithSource(text, candType, null);
    }
    public static CandidateItem createWithSource(String text, int candType, String source) {
        CandidateItem candidateItem = new CandidateItem();
        candidateItem.setType(candType);
        candidateItem.setText(text);
        // A null or empty source leaves the item's source null.
        if (!TextUtils.isEmpty(source)) {
            candidateItem.setSource(source);
        }
        return candidateItem;
    }
}
