package resources;

import android.graphics.Bitmap;

/**
 * 获取到Bitmap后的回调函数
 *
 */
public interface OnBitmapListener {
    /**
     * 获取到Bitmap后的回调函数
     *
     * @param bitmap 绘制出的bitmap
     */
    void onBitmap(Bitmap bitmap);
}
