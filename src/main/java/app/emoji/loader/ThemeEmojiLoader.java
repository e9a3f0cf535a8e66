/*
 * Emoji source that reads drawables from an installed theme package. The constructor creates a
 * context for the package, reads its theme_name meta-data and loads that package's
 * emoji_apk_map_<name>.json asset into emojiNameMap. It keeps the theme Resources only after all
 * of that succeeds, so a failure leaves themeResources null and lookups fall through to the base
 * mapping. Each lookup prefixes the mapped file name with the theme name and resolves it as a
 * drawable identifier in resourcePackage.
 */
package app.emoji.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import util.Logger;

import com.baidu.simeji.App;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.util2.FileUtils;
import app.util2.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ThemeEmojiLoader extends BaseEmojiLoader {

    private static final String TAG = "b";

    private Context themeContext;

    private Resources themeResources;

    /**
     * Stays empty when the package has no theme_name, so icons are then resolved by the bare
     * mapped name.
     */
    private String themePrefix = "";

    public ThemeEmojiLoader(int type, String pkg) {
        super(type, pkg);
        InputStream assets = null;
        try {
            themeContext = App.requireInstance().createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
            PackageManager packageManager = themeContext.getPackageManager();
            String name = themeContext.getPackageName();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(name, PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            String themeName = metaData != null ? metaData.getString("theme_name") : null;
            // With no theme_name, string concatenation gives "emoji_apk_map_null.json".
            String apkMapName = "emoji_apk_map_" + themeName + ".json";
            // Example: theme "dark" and mapped file "smile" resolve to the drawable "dark_smile".
            themePrefix = themeName != null ? themeName + '_' : "";

            assets = themeContext.getAssets().open(apkMapName);
            String content = FileUtils.readReader(new InputStreamReader(assets));
            assets.close();
            emojiNameMap = new JSONObject(content);

            // Assigned last, so a non-null value means the name map also loaded.
            themeResources = themeContext.getResources();

        } catch (PackageManager.NameNotFoundException e) {
            Logger.debugTag(TAG, e.toString());
        } catch (IOException e) {
            Logger.debugTag(TAG, e.toString());
        } catch (JSONException e) {
            Logger.debugTag(TAG, e.toString());
        } finally {
            if (assets != null) {
                try {
                    assets.close();
                } catch (IOException e) {
                    Logger.debugTag(TAG, e.toString());
                }
            }
        }

    }

    private Drawable getThemeDrawable(String emoji) {
        if (this.themeResources == null) return null;
        if (this.emojiNameMap == null) return null;

        String iconFile = emojiNameMap.optString(emoji);
        if (TextUtils.isEmpty(iconFile)) return null;

        String iconName = themePrefix + iconFile;
        int resId = ResourceUtils.getIdentifierFromResources(
                themeResources, resourcePackage, "drawable", iconName);
        // An identifier of 0 means no such drawable, so the base mapping is tried next.
        if (resId > 0) {
            return themeResources.getDrawable(resId);
        }
        return null;
    }

    @Override
    public Drawable getDrawable(String emoji) {
        Drawable drawable = getThemeDrawable(emoji);
        if (drawable != null) return drawable;
        return getMappedDrawable(emoji);
    }

    @Override
    public boolean hasDrawable(String emoji) {
        // Follows the same resolution as getThemeDrawable but only checks that the identifier
        // exists, without loading the drawable.
        if (themeResources != null && emojiNameMap != null) {
            String iconFile = emojiNameMap.optString(emoji);
            if (!TextUtils.isEmpty(iconFile)) {
                String iconName = themePrefix + iconFile;
                int resId = ResourceUtils.getIdentifierFromResources(
                        themeResources, resourcePackage, "drawable", iconName);
                if (resId > 0) {
                    return true;
                }
            }
        }
        return hasMappedName(emoji);
    }

}
