/*
 * Describes a skin stored as an unpacked folder. The constructor reads the folder's config file
 * for themeName and derives the box, icon and share image names from it. Applying records the id
 * and theme type 4 in ThemeManager, isApplied checks both, removing deletes the resource folder,
 * and download shares the skin's share image.
 */
package skin;

import android.content.Context;
import android.text.TextUtils;

import app.share.ShareImageHelper;
import app.share.ShareListener;
import app.theme.GalleryFileResolver;
import app.util2.FileUtils;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.theme.ThemeManager;

import prefs.UserPreference;
import property.PropertyParser;
import share.ShareHelper;

/**
 * A skin kept as a folder (a gallery skin unpacked from a skin package or a download). The
 * folder's plain "config" file names it (themeName); it is applied as theme type 4, which
 * ThemeManager loads as a SkinConfigTheme from the gallery folder named by the id.
 */
public class PathThemeSource extends CaldaVia {

    public PathThemeSource(String themeFolder) {
        // The folder name serves as the id, and the gallery resolver gives the folder's path.
        this(themeFolder, GalleryFileResolver.resolveGalleryFile(themeFolder));
    }

    public PathThemeSource(String id, String path) {
        super(id, path);
        String config = FileUtils.readFile(path + "/config");
        skinName = PropertyParser.getValue(config, "themeName");
        displayName = skinName;
        boxImageName = "skin_" + skinName + "_box";
        iconImageName = "skin_" + skinName + "_icon";
        shareImageName = "skin_" + skinName + "_share";
    }

    @Override
    public void applySkin(Context context, int source) {
        super.applySkin(context, source);
        if (context != null) {
            String themeId = ThemeManager.getInstance().getThemeId2();
            int type = ThemeManager.getInstance().getThemeType();
            // Reapplying the skin already in use changes nothing and sends no event; a different
            // id or a different type triggers the switch.
            if (!TextUtils.equals(id, themeId) || 4 != type) {
                ThemeManager.getInstance().setThemeId(id);
                ThemeManager.getInstance().setThemeType(4);
                UserPreference.putInt(context, "key_change_theme_source", source);
                ThemeManager.getInstance().setNeedChangeTheme(true);
                StatisticManager2.sendEvent(200052, getName(context));
            }
        }
    }

    @Override
    public void removeSkin(Context context) {
        FileUtils.deletePath(resourceDir);
    }

    @Override
    public boolean isApplied(Context context) {
        return ThemeManager.getInstance().getThemeType() == 4
                && id.equals(ThemeManager.getInstance().getThemeId2());
    }

    @Override
    public void download(Context context, String packageName, ShareListener listener) {
        // Returns without calling the listener, as it also does when no share image exists.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        String shareFileName = resourceLoader.findFile(shareImageName);
        if (shareFileName == null) {
            return;
        }
        // findFile gives only a file name, so the path is built under resourceDir's res/drawable.
        String sharePath = resourceDir + "/res/drawable/" + shareFileName;
        String smallPath = ShareImageHelper.getShareSmallPath(context, sharePath);
        // When a smaller copy is made it is shared instead of the full image; otherwise the
        // original path is used.
        if (ShareImageHelper.createShareImage(context, sharePath, smallPath)) {
            sharePath = smallPath;
        }
        ShareHelper.share(context, packageName, sharePath, null, true, "custom_skin", listener);
    }
}
