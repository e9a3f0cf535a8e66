/*
 * Resolves a guessed resource name to a real file name from a directory listing by trying the bare
 * name and the suffixes .png, .jpg, .xml, .9 and .9.png.
 */
package com.baidu.simeji.theme;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 用于推测文件的物理文件名
 */
public class FileNameMatcher {
    /**
     * 从给定的文件名序列中选出符合推测规则的文件名
     * @param fileNames 可用的文件名
     * @param name 推测的文件名
     * @return 实际位于文件夹中同名的文件
     */
    @Nullable
    public static String matchFileName(@Nullable String[] fileNames, @NonNull String name) {
        if(fileNames == null || TextUtils.isEmpty(name)) {
            return null;
        }

        // Appending an empty string leaves name unchanged; this value is returned when the bare
        // name itself is listed.
        String fileNameNoExtension = name + "";
        String fileNamePng = name + ".png";
        String fileNameJpg = name + ".jpg";
        String fileNameXml = name + ".xml";
        String fileNameDotNine = name + ".9";
        String fileNameDotNinePng = name + ".9.png";

        // Candidates are scanned in listing order, so the first listed file matching any form
        // wins; for name "a" and listing ["a.jpg", "a.png"] the result is "a.jpg".
        for(String candidate : fileNames) {
            if(name.equals(candidate)) {
                return fileNameNoExtension;
            }

            if(fileNamePng.equals(candidate)) {
                return fileNamePng;
            }

            if(fileNameJpg.equals(candidate)) {
                return fileNameJpg;
            }

            if(fileNameXml.equals(candidate)) {
                return fileNameXml;
            }

            if(fileNameDotNine.equals(candidate)) {
                return fileNameDotNine;
            }

            if(fileNameDotNinePng.equals(candidate)) {
                return fileNameDotNinePng;
            }
        }
        // Null when no listed file matches any of the six forms.
        return null;
    }
}
