/*
 * Default emoji scene. It loads emoji groups once from a JSON asset into a static array, and drops
 * group 7 on SDKs below M when exactly eight groups exist. shouldFilter decides visibility from
 * whether a zip has been downloaded, from the attached style source, and from font glyph support.
 * getCategories pairs groups with theme-dependent icons, and getCategoryTitles builds one page per
 * group with titles and types taken from resource arrays at the same index.
 */
package app.emoji.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;

import util.Logger;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.emoji.loader.EmojiSource;
import app.util2.ErrorReporter;
import app.util2.FileUtils;
import text.glyph.GlyphSupportCache;

import org.json.JSONArray;
import org.json.JSONException;

import app.category.CategoryItem;
import app.category.TabPage;

import emoji.EmojiConvenient;
import emoji.EmojiPageFragment;

public class WhatsappEmojiScene extends AbstractEmojiScene {
    private static JSONArray emojiGroups;

    public WhatsappEmojiScene(Context context) {
        super(context);
        // A failed load leaves emojiGroups null and a later instance retries; until then
        // getCategories and getCategoryTitles give no items.
        if (emojiGroups == null) {
            loadEmojis(context);
        }

    }

    private void loadEmojis(Context context) {
        //only load emoji list once.
        synchronized (WhatsappEmojiScene.class) {
            if (emojiGroups == null) {
                InputStream inputStream = null;
                try {
                    inputStream = context.getAssets().open("emoji/whatsapp_emoji_resources.json");
                    String json = FileUtils.readReader(new InputStreamReader(inputStream));
                    // Assigned before the removal step, so the groups stay loaded even if that
                    // step fails.
                    emojiGroups = new JSONArray(json);

                    // drop the group at index 7 on older SDKs
                    if (sdkVersion < Build.VERSION_CODES.M && emojiGroups.length() == 8) {
                        // Because of the exact-length check, an asset with any other group count
                        // is left whole; eight groups become seven.
                        removeEmojiAt(emojiGroups, 7);
                    }

                } catch (IOException e) {
                    ErrorReporter.report("fail to read json:" + e.toString());
                } catch (JSONException e) {
                    ErrorReporter.report("fail to parse json:" + e.toString());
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

    private void removeEmojiAt(JSONArray jsonArray, int removePos) {
        // Negative positions are ignored.
        if (removePos < 0) {
            return;
        }

        // JSONArray.remove exists from KITKAT on. On older SDKs, the private backing list named
        // values is edited through reflection instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            jsonArray.remove(removePos);
        } else {
            // jsonarray is ArrayList wrapper.
            try {
                Field field = JSONArray.class.getDeclaredField("values");
                field.setAccessible(true);
                List origin = (List) field.get(jsonArray);
                // An out-of-range position leaves the list untouched on this path.
                if (removePos >= origin.size()) {
                    return; // not contains index pos
                }
                origin.remove(removePos);
            } catch (Exception e) {
                // Reflection failures are only logged, and the array is left unchanged.
                Logger.debugTag("NormalScene", e.toString());
            }
        }
    }

    @Override
    public boolean shouldFilter(String emojiCharset) {
        // Without a downloaded zip, the style source decides first. Example: a non-default source
        // without a drawable hides the emoji, and the default source hides it only when both glyph
        // and drawable are missing.
        if (!EmojiConvenient.getInstance().hasDownloadedZip()) {
            EmojiSource style = getEmojiStyle();
            if (style != null && style.getType() != EmojiSceneManager.STYLE_DEFAULT && !style.hasDrawable(emojiCharset)) {
                return true;
            }
            // has Drawable OR has Glyph -> pass filter.
            if (style != null && style.getType() == EmojiSceneManager.STYLE_DEFAULT) {
                return !GlyphSupportCache.hasGlyphs(emojiCharset) && !style.hasDrawable(emojiCharset);
            }
        }

        // Reached when a zip has been downloaded, when no source is attached, or when the
        // non-default source has the drawable; the emoji is then hidden only if the font cannot
        // draw it.
        return !GlyphSupportCache.hasGlyphs(emojiCharset);
    }

    @Override
    public List<CategoryItem> getCategories(Context context) {
        List<CategoryItem> emojiItems = new ArrayList<>();
        TypedArray imgArr;
        if (ThemeManager.getInstance().isDefaultTheme()) {
            imgArr = context.getResources().obtainTypedArray(R.array.white_black_normal_emoji_categories);
        } else {
            imgArr = context.getResources().obtainTypedArray(R.array.normal_emoji_categories);
        }

        // Zero while the groups are unloaded; otherwise the smaller of the group count and the
        // icon count, since the two are paired by index.
        int count = emojiGroups == null ? 0 : emojiGroups.length() > imgArr.length() ? imgArr.length() : emojiGroups.length();
        for (int i = 0; i < count; i++) {
            emojiItems.add(CategoryItem.createDrawableItem(imgArr.getResourceId(i, 0), null));
        }

        // Recycled after the resource ids are read, as the Android resources API requires.
        imgArr.recycle();
        return emojiItems;
    }

    @Override
    public List<TabPage> getCategoryTitles() {
        List<TabPage> fragments = new ArrayList<>();
        TypedArray imgArr = InputViewSwitcher.getInstance().getIme().getResources().obtainTypedArray(R.array.normal_emoji_categories_title);
        TypedArray categoryTypes = InputViewSwitcher.getInstance().getIme().getResources().obtainTypedArray(R.array.normal_emoji_categories_type);

        // The null check sits in the loop condition, so unloaded groups give an empty page list.
        for (int i = 0; emojiGroups != null && i < emojiGroups.length(); i++) {
            try {
                JSONArray arr = emojiGroups.getJSONArray(i);
                fragments.add(new EmojiPageFragment(this, arr, imgArr.getString(i), categoryTypes.getString(i)));
            } catch (JSONException e) {
                // A skipped group shortens the list, while index i still picks that group's title
                // and type.
                ErrorReporter.report("fail to parse json:" + emojiGroups.toString());
                continue;
            }
        }

        imgArr.recycle();
        categoryTypes.recycle();
        return fragments;
    }
}
