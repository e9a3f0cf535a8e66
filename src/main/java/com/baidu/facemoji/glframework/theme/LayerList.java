/*
 * Wraps an ordered list of layers, created empty rather than null.
 */
package com.baidu.facemoji.glframework.theme;

import java.util.ArrayList;

public class LayerList {
    public ArrayList<Layer> lists = new ArrayList<>();
}
