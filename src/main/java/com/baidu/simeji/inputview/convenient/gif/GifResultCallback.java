package com.baidu.simeji.inputview.convenient.gif;

/**
 * Delivers a result file path along with its page index.
 */
public interface GifResultCallback {
    void onResult(String path, int pageIndex);
}
