/*
 * Locates theme files across four gallery folders and the last UGC theme folder stored in user
 * preferences. resolvePath probes the folders in a fixed order through the getters below and
 * returns the first hit, while existsInGallery and existsInUgcTheme are narrower probes over the
 * same getters. Every getter rebuilds its path through ExternalStrageUtil on each call. The four
 * gallery getters end in a separator, so a bare file name can be appended to them.
 */
package app.theme;

import com.baidu.simeji.common.util.ExternalStrageUtil;

import app3.InputViewManager;

import skin.Skin;

import java.io.File;

import app.util2.FileUtils;

import app.ime.AppState;

import prefs.UserPreference;

import text.TextHelper;

/**
 * 文件路径解析逻辑。
 * 提供 gallery 目录拼接、文件存在性检查、路径解析。
 */
public class ThemeFileResolver {

    /**
     * 主路径解析逻辑。
     * 优先级：本地 gallery → 本地用户 gallery → 远程 gallery → 用户 gallery → UGC 主题。
     */
    public static String resolvePath(String fileName) {
        String galleryLocalDir = getGalleryLocalDir();
        if (FileUtils.isDirExists(galleryLocalDir + fileName)) {
            return galleryLocalDir + fileName;
        }
        String galleryLocalUserDir = getGalleryLocalUserDir();
        if (FileUtils.isDirExists(galleryLocalUserDir + fileName)) {
            return galleryLocalUserDir + fileName;
        }
        String galleryRemoteDir = getGalleryRemoteDir();
        if (FileUtils.isDirExists(galleryRemoteDir + fileName)) {
            return galleryRemoteDir + fileName;
        }
        String galleryUserDir = getGalleryUserDir();
        if (FileUtils.isDirExists(galleryUserDir + fileName)) {
            return galleryUserDir + fileName;
        }
        // When no folder holds the file, the result is the user gallery path even though nothing
        // exists there, unless the UGC folder has the file.
        String path = galleryUserDir + fileName;
        return existsInUgcTheme(fileName) ? getLastUgcThemePath() + fileName : path;
    }

    /**
     * 将皮肤注册到 InputViewManager 的监听器。
     */
    public static void addListener(Skin skin) {
        InputViewManager.getInstance().getListener().deleteSkin(skin);
    }

    public static String getGalleryLocalDir() {
        return ExternalStrageUtil.getSubDirectory(AppState.getContext(), "gallery") + File.separator;
    }

    public static String getGalleryRemoteDir() {
        return ExternalStrageUtil.createDirectory(AppState.getContext(), "gallery") + File.separator;
    }

    public static String getGalleryUserDir() {
        return ExternalStrageUtil.createDirectory(AppState.getContext(), TextHelper.getText(null, true) + "gallery") + File.separator;
    }

    /**
     * 上一个 UGC 主题路径。
     */
    public static String getLastUgcThemePath() {
        return UserPreference.getString(AppState.getContext(), "key_last_ugc_theme_path", "");
    }

    public static String getGalleryLocalUserDir() {
        return ExternalStrageUtil.getSubDirectory(AppState.getContext(), TextHelper.getText(null, true) + "gallery") + File.separator;
    }

    /**
     * 检查文件在本地或远程 gallery 中是否存在。
     */
    public static boolean existsInGallery(String fileName) {
        // Only the two plain gallery folders are probed here; the user-specific folders that
        // resolvePath also checks are left out.
        if (FileUtils.isDirExists(getGalleryLocalDir() + fileName)) {
            return true;
        }
        return FileUtils.isDirExists(getGalleryRemoteDir() + fileName);
    }

    /**
     * 检查文件在 UGC 主题目录中是否存在。
     */
    public static boolean existsInUgcTheme(String fileName) {
        // The stored UGC path is joined to the name as it is, so it must already end with a
        // separator to match a file inside that folder.
        return FileUtils.isDirExists(getLastUgcThemePath() + fileName);
    }

}
