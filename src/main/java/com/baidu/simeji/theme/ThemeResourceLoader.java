/*
 * Declares the lookups a theme loader supplies: JSON arrays by base path and file name or by full
 * path, and drawables by path.
 */
package com.baidu.simeji.theme;

import android.graphics.drawable.Drawable;

import org.json.JSONArray;

public interface ThemeResourceLoader {
    JSONArray loadJsonArrayFrom(String basePath, boolean isAssets, String fileName);

    JSONArray loadJsonArray(String path);

    Drawable loadDrawable(String path);
}
