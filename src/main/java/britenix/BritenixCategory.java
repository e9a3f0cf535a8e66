/*
 * Defines the britenix tabs in display order, each pairing a string resource with an English
 * fallback label. The label is resolved from app resources when the constant is created and again
 * on every getLabel call; the fallback is used only when resources are null.
 */
package britenix;

import android.content.res.Resources;

import com.baidu.simeji.App;
import com.facemoji.lite.indian.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Britenix tabs in display order. FREQUENTLY must stay first, because BritenixPanel maps array i of
 * britenix.json to categories[i + 1].
 */
public enum BritenixCategory {

    FREQUENTLY(R.string.britenix_category_history, "History"),
    POPULAR(R.string.britenix_category_popular, "Popular"),
    ANIMAL(R.string.britenix_category_animal, "Animal"),
    SYMBOL(R.string.britenix_category_symbol, "Symbol"),
    GREET(R.string.britenix_category_love, "Love"),
    HAPPY(R.string.britenix_category_happy, "Happy"),
    SAD(R.string.britenix_category_cry, "Sad"),
    ANGRY(R.string.britenix_category_angry, "Angry"),
    UNHAPPY(R.string.britenix_category_unhappy, "Eek"),
    WOMAN(R.string.britenix_category_wink, "Wink"),
    ;

    private int stringRes;
    private String label;
    BritenixCategory(int labelRef, String label){
        this.stringRes = labelRef;
        Resources resources = App.requireInstance().getResources();
        if(resources!=null){
            // The resolved text is stored, so toString keeps the language that was in effect when
            // the enum was first initialized, while getLabel follows later resource changes.
            this.label = resources.getString(stringRes);
        } else {
            this.label = label;
        }
    }

    public String getLabel(){
        Resources resources = App.requireInstance().getResources();
        if (resources != null){
            return resources.getString(stringRes);
        } else {
            return label;
        }
    }

    @Override
    public String toString(){
        return label;
    }

    private static final Map<String, BritenixCategory> byLabel = new HashMap<>();

    static {
        for (BritenixCategory e : values()) {
            // Keys are the labels as resolved at class initialization. If two categories resolved
            // to the same text, the later constant would replace the earlier one.
            byLabel.put(e.getLabel(), e);
        }
    }
}
