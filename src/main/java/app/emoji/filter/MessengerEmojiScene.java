/*
 * Emoji scene that resolveScene creates for one editor package. It loads emoji groups once from a
 * JSON asset into static fields and records every listed emoji. On newer SDKs it also marks
 * blacklisted emojis of the last group as priority emojis to hide. shouldFilter hides unknown
 * emojis, priority emojis and, on newer SDKs, emojis with no font glyph, and then consults the
 * attached style source. getCategories and getCategoryTitles turn the loaded groups into icons and
 * pages, and return empty lists while the groups are unloaded.
 */
package app.emoji.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;

import app.emoji.loader.EmojiSource;
import app.util2.ErrorReporter;
import app.util2.FileUtils;
import text.glyph.GlyphSupportCache;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import emoji.EmojiPageFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import app.category.CategoryItem;
import app.category.TabPage;

public class MessengerEmojiScene extends AbstractEmojiScene {
    private static JSONArray emojiGroups;
    /**
     * Not final: the constructor switches it to a second asset above LOLLIPOP_MR1, before the
     * first load reads it.
     */
    private static String FILE_NAME = "emoji/MessengerDefault.json";
    // blacklisted emojis of the last group, always filtered
    private static Set<String> priorityEmojis = new HashSet<>();
    // all emojis listed in the asset file
    private static Set<String> knownEmojis = new HashSet<>();


    public MessengerEmojiScene(Context context) {
        super(context);

        // sdkVersion is set by the base constructor, so super must run first. The switch repeats
        // on every construction but matters only until the groups are loaded.
        if (sdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            FILE_NAME = "emoji/messager_emoji_resources.json";
        }

        if (emojiGroups == null) {
            loadEmojis(context);
        }
    }

    private void loadEmojis(Context context) {
        //only load emoji list once.
        synchronized (MessengerEmojiScene.class) {
            if (emojiGroups == null) {
                InputStream inputStream = null;
                try {
                    inputStream = context.getAssets().open(FILE_NAME);
                    String json = FileUtils.readReader(new InputStreamReader(inputStream));
                    // Assigned before the loops, so a JSONException in a later group leaves
                    // emojiGroups non-null and the load is not retried; knownEmojis then holds
                    // only the entries read so far.
                    emojiGroups = new JSONArray(json);
                    for (int i = 0; i < emojiGroups.length(); i++) {
                        JSONArray r = emojiGroups.getJSONArray(i);
                        for (int j = 0; j < r.length(); j++) {
                            knownEmojis.add(r.optString(j));
                            // Only entries of the last group can become priority emojis, and only
                            // when the detected style is not twemoji; super.shouldFilter uses the
                            // blacklist that the base constructor already loaded.
                            if (i == emojiGroups.length() - 1 && sdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1
                                    && emojiStyle != EmojiSceneManager.STYLE_TWEMOJI) {
                                if (super.shouldFilter(r.optString(j))) {
                                    priorityEmojis.add(r.optString(j));
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    ErrorReporter.report("fail to read json:" + e.toString());
                } catch (JSONException e) {
                    ErrorReporter.report("fail to read json:" + e.toString());
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean shouldFilter(String emojiCharset) {
        // Every early return gives true, which means hide. Example: an emoji missing from the
        // asset is hidden at once. On newer SDKs a known emoji is also hidden if it is a priority
        // emoji or has no glyph.
        boolean preResult = true;
        if (!knownEmojis.contains(emojiCharset)) {
            return preResult; /// unknown emoji .
        } else {
            if (sdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (priorityEmojis.contains(emojiCharset)) {
                    return preResult;
                }
                if (!GlyphSupportCache.hasGlyphs(emojiCharset)) {
                    return preResult;
                }
            }
        }
        // Reached for known emojis on older SDKs, or for ones that passed the glyph check. With a
        // non-default source, a missing drawable hides the emoji. With the default source, the
        // emoji is hidden only when both glyph and drawable are missing. With no source, it is
        // shown.
        EmojiSource style = getEmojiStyle();
        if (style != null && style.getType() != EmojiSceneManager.STYLE_DEFAULT && !style.hasDrawable(emojiCharset)) {
            return true;
        }
        // has Drawable OR has Glyph -> pass filter.
        return style != null && style.getType() == EmojiSceneManager.STYLE_DEFAULT
                ? !GlyphSupportCache.hasGlyphs(emojiCharset) && !style.hasDrawable(emojiCharset) : false;
    }

    @Override
    public List<CategoryItem> getCategories(Context context) {
        if (emojiGroups == null) {
            return Collections.emptyList();
        }
        List<CategoryItem> emojiItems = new ArrayList<>();
        TypedArray imgArr;
        if (ThemeManager.getInstance().isDefaultTheme()) {
            imgArr = context.getResources().obtainTypedArray(R.array.white_black_normal_emoji_categories);
        } else {
            imgArr = context.getResources().obtainTypedArray(R.array.normal_emoji_categories);
        }

        // Icons are paired with groups by index, so the count is the smaller of the two lengths.
        int count = emojiGroups.length() > imgArr.length() ? imgArr.length() : emojiGroups.length();
        for (int i = 0; i < count; i++) {
            emojiItems.add(CategoryItem.createDrawableItem(imgArr.getResourceId(i, 0), null));
        }

        // The TypedArray is recycled once its ids are read, as the Android resources API requires.
        imgArr.recycle();
        return emojiItems;
    }

    @Override
    public List<TabPage> getCategoryTitles() {
        if (emojiGroups == null) {
            return Collections.emptyList();
        }
        List<TabPage> fragments = new ArrayList<>();
        // Titles and types are read at the same index as the group they label.
        TypedArray imgArr = InputViewSwitcher.getInstance().getIme().getResources().obtainTypedArray(R.array.normal_emoji_categories_title);
        TypedArray categoryTypes = InputViewSwitcher.getInstance().getIme().getResources().obtainTypedArray(R.array.normal_emoji_categories_type);

        for (int i = 0; i < emojiGroups.length(); i++) {
            try {
                JSONArray arr = emojiGroups.getJSONArray(i);
                fragments.add(new EmojiPageFragment(this, arr, imgArr.getString(i), categoryTypes.getString(i)));
            } catch (JSONException e) {
                ErrorReporter.report("fail to parse json:" + emojiGroups.toString());
                continue;
            }
        }

        imgArr.recycle();
        categoryTypes.recycle();
        return fragments;
    }
}
