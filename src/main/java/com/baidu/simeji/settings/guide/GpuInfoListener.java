/*
 * Receives the GPU power level and model reported by AgreeGuideActivity's probe view and stores
 * them in UserPreference. It then posts a RemoveGlViewRunnable, which reads this listener's fields
 * to detach the probe view from the decor view.
 */
package com.baidu.simeji.settings.guide;

import android.view.ViewGroup;

import util.GLReadyView;

import com.baidu.simeji.App;

import gpu.GLHelper;

import javax.microedition.khronos.opengles.GL10;

import prefs.UserPreference;

class GpuInfoListener implements GLReadyView.GLReadyListener {
    final AgreeGuideActivity activity;
    final GLReadyView glView;
    final ViewGroup decorView;

    GpuInfoListener(AgreeGuideActivity activity, GLReadyView glView, ViewGroup decorView) {
        this.activity = activity;
        this.glView = glView;
        this.decorView = decorView;
    }

    @Override
    public void onGLReady(GL10 gl, int powerLevel, String model) {
        // Writes only when the reported level differs from the stored one, which defaults to
        // GPU_POWER_UNKNOWN. When the levels are equal, neither preference is touched and no
        // removal is posted.
        if (UserPreference.getInt(App.requireInstance(), "key_gpu_power_level", GLHelper.GpuPowerLevel.GPU_POWER_UNKNOWN.getValue()) != powerLevel) {
            UserPreference.putInt(App.requireInstance(), "key_gpu_power_level", powerLevel);
            UserPreference.putString(App.requireInstance(), "key_gpu_model", model);
            glView.post(new RemoveGlViewRunnable(this));
        }
    }
}
