/*
 * Builds a path for a gallery file: the getSubDirectory-based path is returned when FileUtils
 * reports that it exists, otherwise the same name is joined to the createDirectory-based folder
 * with no further check.
 */
package app.theme;

import com.baidu.simeji.common.util.ExternalStrageUtil;

import app.util2.FileUtils;

import app.ime.AppState;

/**
 * 画廊文件解析逻辑。
 * 优先查本地目录，不存在则 fallback 到远程目录。
 */
public class GalleryFileResolver {

    public static String resolveGalleryFile(String fileName) {
        String localPath = ExternalStrageUtil.getSubDirectory(AppState.getContext(), "gallery").toString() + "/" + fileName;
        if (!FileUtils.isDirExists(localPath)) {
            return ExternalStrageUtil.createDirectory(AppState.getContext(), "gallery") + "/" + fileName;
        }
        return localPath;
    }
}
