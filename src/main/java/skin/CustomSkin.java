/*
 * A skin built from files in a theme folder that ThemeFileResolver locates by directory name,
 * adding applying and sharing to the file-based loading of CaldaVia. Applying records this id as
 * the current theme with type 5 and stores apply details in UserPreference; isApplied reads the
 * same two ThemeManager values back. Sharing finds the folder's share image. It then either posts
 * a reduced copy through ShareHelper or hands the full image plus the keyboard background to a
 * CustomThemeShareTask, with download choosing by ShareImageHelper.isLegacyShareType.
 */
package skin;

import android.content.Context;
import android.text.TextUtils;

import app.share.ShareImageHelper;
import app.share.ShareListener;
import app.share.ShareTarget;
import app.theme.ThemeFileResolver;
import app.ime.AppState;

import app.util2.FileUtils;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.theme.ThemeManager;

import app.share.CustomThemeShareTask;

import prefs.UserPreference;

import share.ShareHelper;

public class CustomSkin extends CaldaVia implements ShareTarget {

    private boolean visible;
    private int sortIndex;

    /**
     * The id and the folder name are the same string, and the label is left empty.
     */
    public CustomSkin(String resDirName) {
        this("", resDirName, ThemeFileResolver.resolvePath(resDirName));
    }

    /**
     * The directory name serves as id, skinName and displayName, and sets the image base names:
     * for resDirName neon they become skin_neon_box, skin_neon_icon and skin_neon_share.
     */
    public CustomSkin(String name, String resDirName, String path) {
        super(resDirName, path);

        this.label = name;
        this.skinName = resDirName;
        displayName = resDirName;
        boxImageName = "skin_" + skinName + "_box";
        iconImageName = "skin_" + skinName + "_icon";
        shareImageName = "skin_" + skinName + "_share";
    }

    private void downloadViaTask(Context context, String packageName, ShareListener listener) {
        // The folder is resolved again from skinName instead of being taken from resourceDir, so
        // the share image comes from wherever ThemeFileResolver points now.
        String path = ThemeFileResolver.resolvePath(skinName);
        String shareFileName = FileUtils.findDrawableFile(path + "/res/drawable/" + shareImageName);
        String bgFileName = resourceLoader.findFile("skin_keyboard_background_port_1080");
        String bgName = resourceDir + "/res/drawable/" + bgFileName;
        // Without a share image no task is created and the listener is not called.
        if (shareFileName == null) {
            return;
        }
        CustomThemeShareTask task = new CustomThemeShareTask(context, path + "/res/drawable/" + shareFileName, packageName, listener, this);
        task.setBackgroundPath(bgName);
        task.setMode(1);
        task.setSkin(this);
        task.show();
    }

    private void downloadLocal(Context context, String packageName, ShareListener listener) {
        String path = ThemeFileResolver.resolvePath(skinName);
        String shareFileName = FileUtils.findDrawableFile(path + "/res/drawable/" + shareImageName);
        if (shareFileName == null) {
            return;
        }
        String sharePath = path + "/res/drawable/" + shareFileName;
        // createShareImage writes a smaller copy to smallPath; that copy is shared only on
        // success, and otherwise the full image goes out.
        String smallPath = ShareImageHelper.getShareSmallPath(context, sharePath);
        if (ShareImageHelper.createShareImage(context, sharePath, smallPath)) {
            sharePath = smallPath;
        }

        ShareHelper.share(context, packageName, sharePath, null, true, "custom_skin", listener);

    }

    @Override
    public void shareWith(Context context, String packageName, ShareListener listener) {
        // Always shares the local copy, unlike download, which may use the task.
        downloadLocal(context, packageName, listener);
    }

    @Override
    public void applySkin(Context context, int source) {
        super.applySkin(context, source);
        if (context != null) {
            String id = this.id;
            String themeId = ThemeManager.getInstance().getThemeId2();
            int type = ThemeManager.getInstance().getThemeType();
            // State changes only when the id or the type differs, so re-applying the current
            // custom skin does nothing beyond super.applySkin.
            if (!TextUtils.equals(id, themeId) || 5 != type) {
                ThemeManager.getInstance().setThemeId(id);
                ThemeManager.getInstance().setThemeType(5);
                UserPreference.putInt(context, "key_change_theme_source", source);
                UserPreference.putString(AppState.getContext(), "custom_theme_kb_apply_theme_id", id);
                ThemeManager.getInstance().setNeedChangeTheme(true);
                StatisticManager2.sendEvent(200052, getName(context));
                UserPreference.putString(AppState.getContext(), "custom_theme_kb_apply_time", System.currentTimeMillis() + "");
                // The flag is written once; later applies find it already true and skip the write.
                if (!UserPreference.getBoolean(AppState.getContext(), "operation_apply_skin_not_default", false)) {
                    UserPreference.putBoolean(AppState.getContext(), "operation_apply_skin_not_default", true);
                }
            }
        }
    }

    @Override
    public void removeSkin(Context context) {
        ThemeFileResolver.addListener(this);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isApplied(Context context) {
        // Matching the id alone is not enough; the theme type must also be 5, the value applySkin
        // writes.
        int type = ThemeManager.getInstance().getThemeType();
        if (type == 5) {
            String currentThemeId = ThemeManager.getInstance().getThemeId2();
            return this.id.equals(currentThemeId);
        }
        return false;
    }

    @Override
    public void download(Context context, String packageName, ShareListener listener) {
        // A null context or an empty package name makes this a no-op.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }

        if (ShareImageHelper.isLegacyShareType()) {
            downloadLocal(context, packageName, listener);
        } else {
            downloadViaTask(context, packageName, listener);
        }
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }
}
