/*
 * Single-method callback interface whose onRefresh takes no arguments and returns nothing.
 */
package com.baidu.simeji.inputview;

public interface RefreshListener {
    void onRefresh();
}
