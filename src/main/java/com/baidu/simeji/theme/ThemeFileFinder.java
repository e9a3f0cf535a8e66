/*
 * Lists a directory once at construction and resolves names against that snapshot through
 * FileNameMatcher. When the listing is null or empty, it falls back to FileUtils.findDrawableFile
 * on the joined path.
 */
package com.baidu.simeji.theme;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

import app.util2.FileUtils;

/**
 * 用于获取主题在文件系统上的文件名
 */
public class ThemeFileFinder {
    private String directory;
    private String [] fileNames;

    public ThemeFileFinder(@NonNull String directory) {
        if(directory == null){
            return ;
        }
        File filePath = new File(directory);
        this.directory = directory;
        // File.list returns null when the path is not a readable directory; files added after this
        // call are not seen.
        this.fileNames = filePath.list();
    }

    /**
     * 获取指定文件名所在的物理文件名
     * @param name 推测的文件名
     * @return 实际位于文件夹中同名的文件
     */
    @Nullable
    public String findFile(@NonNull String name) {
        if(fileNames == null || fileNames.length == 0) {
            // With no usable listing, the lookup is handed to FileUtils using the directory joined
            // with the name.
            return FileUtils.findDrawableFile(directory + File.separator + name);
        }
        return FileNameMatcher.matchFileName(fileNames, name);
    }
}
