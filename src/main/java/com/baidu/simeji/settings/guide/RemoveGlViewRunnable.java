/*
 * Detaches the GL probe view from the decor view when posted by GpuInfoListener, unless the
 * activity is already finishing or, on API 17 and later where isDestroyed exists, already
 * destroyed.
 */
package com.baidu.simeji.settings.guide;

import android.os.Build;

class RemoveGlViewRunnable implements Runnable {
    final GpuInfoListener listener;

    RemoveGlViewRunnable(GpuInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (listener.activity.isDestroyed() || listener.activity.isFinishing()) return;
        } else {
            if (listener.activity.isFinishing()) return;
        }
        listener.decorView.removeView(listener.glView);
    }
}
