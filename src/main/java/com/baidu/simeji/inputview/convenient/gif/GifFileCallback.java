/*
 * Callback that receives the absolute path of a downloaded GIF file.
 */
package com.baidu.simeji.inputview.convenient.gif;

public interface GifFileCallback {
    void onFilePath(String path);
}
