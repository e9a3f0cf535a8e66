/*
 * Groups a keyboard theme's per-view layer configurations, such as background, keys, preview,
 * effects, glide and suggestions, with keyboard-wide settings.
 */
package com.baidu.facemoji.glframework.theme;

public class Theme3DConfig {
    public ThemeLayerViewConfig backgroundView;
    public Theme3DKeyboardConfig config;
    public ThemeLayerViewConfig effectView;
    public ThemeLayerViewConfig glideView;
    public ThemeLayerViewConfig keyView;
    public ThemeLayerViewConfig previewView;
    public ThemeLayerViewConfig suggestionView;
}
