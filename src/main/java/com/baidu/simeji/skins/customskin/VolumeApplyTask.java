/*
 * Runs off the UI thread to apply the seek bar's final volume: it stores the value on the
 * fragment, saves it as the preview volume preference, then forwards it to CustomSkinActivity.
 */
package com.baidu.simeji.skins.customskin;

import androidx.fragment.app.FragmentActivity;

import com.baidu.simeji.App;

import java.util.concurrent.Callable;

import prefs.PreferenceUtils;

class VolumeApplyTask implements Callable<Void> {

    final VolumeChangeListener listener;

    VolumeApplyTask(VolumeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        listener.fragment.volume = listener.progress;
        //更新sp中的预览音量
        PreferenceUtils.putInt(App.requireInstance(), "key_custom_skin_preview_music_volume", listener.fragment.volume);

        FragmentActivity activity = listener.fragment.A();
        // When A() gives null, the fragment field and preference are already updated; only the
        // editor update is skipped.
        if (activity == null) {

            return null;
        }
        if (activity instanceof CustomSkinActivity) {
            ((CustomSkinActivity) activity).setEditorLevel(listener.fragment.volume);
        }

        return null;
    }
}
