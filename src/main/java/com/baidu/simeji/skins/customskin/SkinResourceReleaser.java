package com.baidu.simeji.skins.customskin;

import com.baidu.simeji.theme.ThemeManager;

import app.drawable.dynamic.FrameCache;

/**
 * Frees, once, what the editor's previews left behind when the editor closes: the decoded
 * dynamic-background frames, and the current theme's drawable cache so the keyboard reloads its
 * drawables rather than keeping preview ones.
 */
public class SkinResourceReleaser {

    private boolean released;

    public void release() {
        if (released) {
            return;
        }
        released = true;
        FrameCache.resetCache();
        ThemeManager.getInstance().onThemeChanged();
    }
}
