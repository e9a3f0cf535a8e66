/*
 * One view's layers, starting as an empty list rather than null.
 */
package com.baidu.facemoji.glframework.theme;

public class ThemeLayerViewConfig {
    public LayerList layers = new LayerList();
}
