/*
 * Same view slots as Theme3DConfig, but each view holds raw, unconverted LayerRaw arrays instead
 * of parsed layer lists.
 */
package com.baidu.facemoji.glframework.theme;

public class Theme3DConfigRaw {
    public ThemeLayerViewConfigRaw backgroundView;
    public Theme3DKeyboardConfig config;
    public ThemeLayerViewConfigRaw effectView;
    public ThemeLayerViewConfigRaw glideView;
    public ThemeLayerViewConfigRaw keyView;
    public ThemeLayerViewConfigRaw previewView;
    public ThemeLayerViewConfigRaw suggestionView;
}
