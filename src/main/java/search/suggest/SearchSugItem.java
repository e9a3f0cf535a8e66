/*
 * One search suggestion parsed from JSON. An empty prefix means word is plain text; otherwise word
 * is HTML, rendered in bindTo, which also caches the rendered plain text as displayText. That
 * cached text feeds getDisplayText and the click events sent by trackClick.
 */
package search.suggest;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.baidu.simeji.common.statistic.StatisticManager2;

import org.json.JSONObject;

public class SearchSugItem extends SearchSugBase implements SearchHistoryEntry{
    private String word;
    public String prefix;
    private String displayText;

    /**
     * Falls back to word until bindTo has rendered a prefixed item and cached its text.
     */
    public String getDisplayText(){
        if(hasNoPrefix() || TextUtils.isEmpty(displayText)){
            return word;
        }
        return displayText;
    }

    public String getWord() {
        return word;
    }

    public boolean hasNoPrefix() {
        return TextUtils.isEmpty(prefix);
    }

    /**
     * optString turns missing keys into empty strings; the item counts as valid only if word is
     * non-empty, so callers can drop entries without words.
     */
    public boolean parse(JSONObject data) {
        this.id = data.optString("id");
        this.word = data.optString("word");
        this.prefix = data.optString("prefix");
        return !TextUtils.isEmpty(word);
    }

    public void setWord(String text) {
        word = text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        SearchSugItem that = (SearchSugItem) o;
        // Equality uses word alone, so two suggestions with the same word but different id or
        // prefix are equal.
        if (word != null ? !word.equals(that.word) : that.word != null)
            return false;
        return true;
    }

    public void bindTo(TextView view){
        if (view != null && !TextUtils.isEmpty(word)) {
            if (hasNoPrefix()) {
                view.setText(word);
            } else {
                // Rendered text is read back from the view, so displayText holds the tag-free
                // text, e.g. word "<b>ab</b>c" gives "abc".
                view.setText(Html.fromHtml(word));
                displayText = view.getText().toString();
            }
        }
    }

    /**
     * Indexes 1 and 2 send a plain event when there is no prefix, or the display text when there
     * is one and it is non-empty; index 3 always sends the raw word; any other index sends
     * nothing.
     */
    public void trackClick(int index){
        switch (index){
            case 1:
                if(hasNoPrefix()){
                    StatisticManager2.onEvent(100700);
                }else{
                    String display = getDisplayText();
                    if(!TextUtils.isEmpty(display)){
                        StatisticManager2.sendEvent(200504,display);
                    }
                }
                break;
            case 2:
                if(hasNoPrefix()){
                    StatisticManager2.onEvent(100703);
                }else {
                    String display = getDisplayText();
                    if (!TextUtils.isEmpty(display)) {
                        StatisticManager2.sendEvent(200505, display);
                    }
                }
                break;
            case 3:
                StatisticManager2.sendEvent(200526, getWord());
                break;
        }
    }

    @Override
    public String toString() {
        return "SearchSug{" +
                "id='" + id + '\'' +
                ", word='" + word + '\'' +
                ", prefix='" + prefix + '\'' +
                '}';
    }
}
