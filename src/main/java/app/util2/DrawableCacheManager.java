/*
 * Caches whether a file path exists, so repeated checks for the same image path skip the file
 * system. The first query for a path stores FileUtils' answer. Later queries return that stored
 * answer until clearCaches empties both maps.
 */
package app.util2;

import android.text.TextUtils;

import util.Logger;

import java.io.File;
import java.util.Map;

public class DrawableCacheManager {
    /**
     * Only cleared here; its entries are filled nowhere in these methods.
     */
    private static Map smallCache = new LruMap(12);
    // 利用fileExistsCache存放path文件是否存在结果
    private static Map fileExistsCache = new LruMap(512);

    public static boolean isFileExists(File file) {
        String filePath = file.getAbsolutePath();
        return isPathExists(filePath);
    }

    public static boolean isPathExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // The stored answer is never refreshed. A path first seen as missing still reports false
        // after the file is created, until clearCaches runs.
        if (!fileExistsCache.containsKey(filePath)) {
            boolean fileExist = FileUtils.isFileExists(filePath);
            fileExistsCache.put(filePath, fileExist);
        } else if (Logger.enabled) {
            Logger.debugTag("DrawableCacheManager", "命中缓存filePath:" + filePath);
        }
        if (Logger.enabled) {
            Logger.debugTag("DrawableCacheManager", "图片缓存个数:" + fileExistsCache.size());
        }
        // The value was stored just above or on an earlier call, so the unboxing here relies on
        // every put storing a Boolean.
        return (Boolean) fileExistsCache.get(filePath);
    }

    /**
     * 清理DrawableCacheManager的缓存
     */
    public static void clearCaches() {
        if (smallCache != null) {
            smallCache.clear();
        }
        if (fileExistsCache != null) {
            fileExistsCache.clear();
        }
    }

}
