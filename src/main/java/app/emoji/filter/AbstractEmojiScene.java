/*
 * Shared base for emoji scenes. The first construction picks a device-dependent default style from
 * manufacturer, model and SDK level. It then loads a blacklist of emoji strings from an asset into
 * static fields. shouldFilter checks that blacklist, subclasses supply categories and pages, and
 * the style source is held per instance and set from outside.
 */
package app.emoji.filter;

import android.content.Context;
import android.os.Build;

import app.emoji.loader.EmojiSource;
import app.util2.FileUtils;
import util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class AbstractEmojiScene implements EmojiScene {
    /**
     * Static and shared by every scene; it stays STYLE_DEFAULT when no vendor branch matches.
     */
    protected static int emojiStyle = EmojiSceneManager.STYLE_DEFAULT;
    protected static int sdkVersion;

    protected static Set<String> emojiBlacklist;

    protected EmojiSource style;

    public AbstractEmojiScene(Context context) {
        // A null blacklist marks the first construction. Because the set is created before the
        // asset is read, a failed read does not cause detection to run again.
        if (emojiBlacklist == null) {
            sdkVersion = Build.VERSION.SDK_INT;
            String vendor = Build.MANUFACTURER.toLowerCase();
            String model = android.os.Build.MODEL.toLowerCase();

            Logger.debugTag("AbstractFilterScene", vendor + ":" + model);

            // Vendors are matched by substring of the lowercased manufacturer name, and some
            // branches also check the model or SDK level.
            if (vendor.contains("huawei")) {
                if (sdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1 && model.contains("nexus")) {
                    emojiStyle = EmojiSceneManager.STYLE_DEFAULT;
                } else {
                    emojiStyle = EmojiSceneManager.STYLE_TWEMOJI;
                }
            } else if (vendor.contains("samsung")) {
                emojiStyle = EmojiSceneManager.STYLE_IOS;
            } else if (vendor.contains("lg")) {
                if (sdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    emojiStyle = EmojiSceneManager.STYLE_DEFAULT;
                } else {
                    emojiStyle = EmojiSceneManager.STYLE_OPPO;
                }
            }
            loadEmojiBlacklist(context);
        }
    }

    /**
     * load emoji black list.
     * Note: only load once;
     *
     * @param context App context
     */
    private void loadEmojiBlacklist(Context context) {
        //only load emoji list once.
        synchronized (AbstractEmojiScene.class) {
            if (emojiBlacklist == null) {
                // Created before reading, so a missing or malformed asset leaves an empty,
                // non-null set, and shouldFilter then returns false for everything.
                emojiBlacklist = new HashSet<>();

                InputStream inputStream = null;
                try {
                    inputStream = context.getAssets().open("emoji/RemoveEmojis.json");
                    String json = FileUtils.readReader(new InputStreamReader(inputStream));
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element adds one entry, and duplicates collapse in the set.
                        emojiBlacklist.add(jsonArray.optString(i));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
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
        // Returns false until the first scene construction has created the set.
        return emojiBlacklist != null && emojiBlacklist.contains(emojiCharset);
    }

    @Override
    public EmojiSource getEmojiStyle() {
        return style;
    }

    @Override
    public void setEmojiStyle(EmojiSource style) {
        this.style = style;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
