/*
 * Joins a resource path onto the getSubDirectory folder named by the TextHelper.getText(null,
 * true) text followed by "gallery", with a separator in between.
 */
package app.theme;

import com.baidu.simeji.common.util.ExternalStrageUtil;

import java.io.File;

import app.ime.AppState;

import text.TextHelper;

/**
 * 画廊文件路径构建逻辑。
 */
public class GalleryPathBuilder {

    public static String buildGalleryFilePath(String resourcePath) {
        return ExternalStrageUtil.getSubDirectory(AppState.getContext(), TextHelper.getText(null, true) + "gallery") + File.separator + resourcePath;
    }
}
