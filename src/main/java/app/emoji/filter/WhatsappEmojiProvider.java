/*
 * Supplies an emoji keyboard scene whose pages come from a bundled JSON asset, read once into a
 * static array that every instance shares. The constructor triggers the load. getCategoryTitles
 * turns each top-level JSON entry into one page, paired by position with a title and a type string
 * from resources. getCategories supplies tab icons chosen by the current theme, and shouldFilter
 * decides per emoji whether it is hidden, based on the current emoji source and system glyph
 * support.
 */
package app.emoji.filter;

import android.content.Context;
import android.content.res.TypedArray;

import app.category.CategoryItem;
import app.category.TabPage;
import app.emoji.loader.EmojiSource;
import app.util2.ErrorReporter;
import app.util2.FileUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;
import emoji.EmojiPageFragment;
import text.glyph.GlyphSupportCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WhatsappEmojiProvider extends AbstractEmojiScene {
    /**
     * Each top-level entry is one category's array; stays null if the asset could not be read or
     * parsed, and then getCategoryTitles builds no pages.
     */
    private static JSONArray emojiData;

    public WhatsappEmojiProvider(Context context) {
        super(context);
        // Unlocked fast path; the locked re-check inside loadEmojiJson keeps concurrent
        // constructors from reading the asset twice, and a failed load leaves the field null so
        // the next constructor tries again.
        if (emojiData == null) {
            loadEmojiJson(context);
        }
    }


    private void loadEmojiJson(Context context) {
        // Locks on the class because the cached array is static and shared by all instances.
        synchronized (WhatsappEmojiProvider.class) {
            if (emojiData == null) {
                InputStream stream = null;
                try {
                    stream = context.getAssets().open("emoji/whatsapp_emoji_resources.json");
                    String jsonStr = FileUtils.readReader(new InputStreamReader(stream));
                    // Assigned only after the whole text parses, so a partial array is never
                    // published.
                    emojiData = new JSONArray(jsonStr);
                } catch (IOException e) {
                    ErrorReporter.report("fail to read json:" + e.toString());
                } catch (JSONException e) {
                    ErrorReporter.report("fail to read json:" + e.toString());
                } finally {
                    // The stream is still null when opening the asset itself threw.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean shouldFilter(String content) {
        EmojiSource source = getEmojiStyle();
        // For any source type other than 1, an emoji is hidden as soon as the source lacks a
        // drawable for it; a null source hides nothing.
        if (source != null && source.getType() != 1 && !source.hasDrawable(content)) {
            return true;
        }
        // Type 1 keeps an emoji if the system can draw it or the source has a drawable for it
        if (source != null && source.getType() == 1) {
            return !GlyphSupportCache.hasGlyphs(content) && !source.hasDrawable(content);
        }
        return false;
    }

    @Override
    public List<CategoryItem> getCategories(Context context) {
        List<CategoryItem> list = new ArrayList<>();
        TypedArray resources;
        if (ThemeManager.getInstance().isDefaultTheme()) {
            resources = context.getResources().obtainTypedArray(R.array.white_black_normal_emoji_categories);
        } else {
            resources = context.getResources().obtainTypedArray(R.array.normal_emoji_categories);
        }
        // Each entry of the typed array is a drawable resource id; a missing entry reads as 0.
        for (int i = 0, length = resources.length(); i < length; i++) {
            CategoryItem item = CategoryItem.createDrawableItem(resources.getResourceId(i, 0), null);
            list.add(item);
        }
        // Recycled only after the loop, because a TypedArray must not be read once it is returned
        // to the pool.
        resources.recycle();
        return list;
    }

    @Override
    public List<TabPage> getCategoryTitles() {
        List<TabPage> emojiTabPages = new ArrayList<>();
        TypedArray emoji_categories_title = InputViewSwitcher.getInstance().getIme().
                getResources().obtainTypedArray(R.array.normal_emoji_categories_title);
        TypedArray emoji_categories_type = InputViewSwitcher.getInstance().getIme().
                getResources().obtainTypedArray(R.array.normal_emoji_categories_type);
        // Index i picks both the JSON entry and the title and type at the same position, so the
        // three lists must stay in the same order; a null array yields an empty list.
        for (int i = 0; emojiData != null && i < emojiData.length(); i++) {
            try {
                JSONArray subCategoryList = emojiData.getJSONArray(i);
                emojiTabPages.add(new EmojiPageFragment(this, subCategoryList, emoji_categories_title.getString(i), emoji_categories_type.getString(i)));
            } catch (JSONException e) {
                // A malformed entry is reported and skipped, and later entries keep their own
                // index, so their titles still line up.
                ErrorReporter.report("fail to parse json:" + emojiData.toString());
            }
        }
        emoji_categories_title.recycle(); // Be sure to recycle this TypedArray
        emoji_categories_type.recycle(); // Be sure to recycle this TypedArray
        return emojiTabPages;
    }
}
