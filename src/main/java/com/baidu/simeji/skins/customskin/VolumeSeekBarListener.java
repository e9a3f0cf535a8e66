/*
 * Records the seek bar's position on every change and on touch start. Only when the drag ends does
 * it hand itself to a background VolumeApplyCallable, so each drag applies one final value, not
 * every intermediate one.
 */
package com.baidu.simeji.skins.customskin;

import android.widget.SeekBar;

import com.gclub.global.lib.task.bolts.Task;

class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    int progress;
    final CustomSkinMusicFragment fragment;

    VolumeSeekBarListener(CustomSkinMusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.progress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Task.callInBackground(new VolumeApplyCallable(this));
    }

}
