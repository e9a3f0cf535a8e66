/*
 * Records seek-bar progress during a drag and, when the drag ends, starts a background
 * VolumeApplyTask that reads this listener's progress and fragment.
 */
package com.baidu.simeji.skins.customskin;

import android.widget.SeekBar;

import com.gclub.global.lib.task.bolts.Task;

class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {

    int progress;
    final CustomSkinMusicFragment fragment;
    VolumeChangeListener(CustomSkinMusicFragment musicFragment){
        this.fragment = musicFragment;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
        progress = newProgress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Seeds progress from the current position, so a touch without movement still applies a
        // value.
        progress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Task.callInBackground(new VolumeApplyTask(VolumeChangeListener.this));

    }
}
