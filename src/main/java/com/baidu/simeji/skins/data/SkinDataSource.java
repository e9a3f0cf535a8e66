/*
 * Registers six skin sources in one CompositeDataSource, each under its own TAG key. It also
 * builds the on-disk gallery path for a theme id.
 */
package com.baidu.simeji.skins.data;

import com.baidu.simeji.App;
import com.baidu.simeji.common.util.ExternalStrageUtil;

import java.io.File;

import app.data.CompositeDataSource;

public class SkinDataSource extends CompositeDataSource {

    public SkinDataSource() {
        putSource(NetworkSkinLoader.TAG, new NetworkSkinLoader());
        putSource(ThemeProviderLoader.TAG, new ThemeProviderLoader());
        putSource(BuiltinSkinLoader.TAG, new BuiltinSkinLoader());
        putSource(CustomSkinLoader.TAG, new CustomSkinLoader());
        putSource(ApkSkinProvider.TAG, ApkSkinProvider.getInstance());
        putSource(SkinManager.TAG, SkinManager.getInstance());
    }

    /**
     * Joins the app's external "gallery" subdirectory with themeId. ThemeProviderLoader uses this
     * path to delete a theme's folder.
     */
    public static String getGalleryPath(String themeId) {
        return ExternalStrageUtil.getSubDirectory(App.requireInstance(), "gallery") + File.separator + themeId;
    }
}
