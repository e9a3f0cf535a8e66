package com.baidu.simeji.inputview.convenient.gif;

/**
 * Delivers a GIF search keyword along with its search type.
 */
public interface GifResultCallback {
    void onResult(String keyword, int searchType);
}
