/*
 * Represents one of the app's built-in skins, chosen by a name such as "white", "black" or
 * "opengl". The constructor sets at most one flag from that name, and getStyle turns the flags
 * into an index into the SkinResources arrays to build a DefaultSkin. The theme supplies no JSON
 * arrays and no typeface, and reports itself as neither active nor animated. Static helpers test
 * for the OpenGL theme and apply the white default skin, followed by an update broadcast.
 */
package com.baidu.simeji.theme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import org.json.JSONArray;

import app.ime.AppState;
import app.theme.SkinResources;
import skin.DefaultSkin;
import skin.Skin;

public class BuiltInTheme extends SkinTheme {
    private boolean white;
    private boolean black;
    private boolean opengl;

    public BuiltInTheme(Context context, String pkgName) {
        // The app's own package name is passed alongside the skin name.
        super(context, context.getPackageName(), pkgName);
        if (pkgName.equals("white")) {
            white = true;
        } else if (pkgName.equals("black")) {
            black = true;
        } else if (pkgName.equals("opengl")) {
            opengl = true;
        }
    }

    public static boolean isOpenGlTheme(ThemeConfig theme) {
        // Any ThemeConfig that is not a BuiltInTheme counts as not OpenGL.
        if (theme != null && theme instanceof BuiltInTheme) {
            return ((BuiltInTheme) theme).isOpenGl();
        }
        return false;
    }

    public static void applyDefaultTheme() {
        // Applies the white default skin, then broadcasts the theme-update action limited by
        // setPackage to this app's own receivers.
        new DefaultSkin("white", 0, 0, 0, "").applySkin(AppState.getContext(), 0);
        Intent intent = new Intent("simeji.action.update.theme");
        intent.setPackage(AppState.getContext().getPackageName());
        AppState.getContext().sendBroadcast(intent);
    }

    public static String getDefaultThemeName() {
        return "white";
    }

    @Nullable
    @Override
    public JSONArray loadJsonArray(String name) {
        // Both JSON loaders return null, so callers receive no JSON configuration from a built-in
        // theme.
        return null;
    }

    @Nullable
    @Override
    public JSONArray loadJsonArrayFrom(String rootDir, boolean syncDpi, String name) {
        return null;
    }

    public boolean isBlack() {
        return black;
    }

    public boolean isOpenGl() {
        return opengl;
    }

    public boolean isWhite() {
        return white;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    protected BaseTheme.ResourceHolder<Drawable> resolveDrawable(String type, String name, boolean findDrawableCache) {
        return super.resolveDrawable(type, name, findDrawableCache);
    }

    @Override
    public Typeface getTypeface() {
        return null;
    }

    @Override
    public Skin getStyle() {
        // White uses index 0 and black index 1; any other name keeps index 0 and returns null only
        // when previewIcons is empty.
        int index = 0;
        if (white) {
            index = 0;
        } else if (black) {
            index = 1;
        } else if (index > SkinResources.previewIcons.length - 1) {
            return null;
        }
        return new DefaultSkin(themeName, SkinResources.previewIcons[index], SkinResources.boxIcons[index], SkinResources.iconIcons[index], SkinResources.labels[index]);
    }

    @Override
    public boolean isAnimationBackground() {
        return false;
    }
}
