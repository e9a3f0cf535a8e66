/*
 * One view's layers as raw LayerRaw entries, null until assigned.
 */
package com.baidu.facemoji.glframework.theme;

public class ThemeLayerViewConfigRaw {
    public LayerRaw[] layers;
}
