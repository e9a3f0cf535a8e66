/*
 * Runs off the main thread when a volume drag ends: it copies the listener's last progress into
 * the fragment's volume, stores it as the preview-volume preference, and passes it to the
 * activity's applyBlur if the fragment is attached to a CustomSkinActivity.
 */
package com.baidu.simeji.skins.customskin;

import androidx.fragment.app.FragmentActivity;

import com.baidu.simeji.App;

import java.util.concurrent.Callable;

import prefs.SkinPreference;

class VolumeApplyCallable implements Callable<Void> {
    final VolumeSeekBarListener listener;

    VolumeApplyCallable(VolumeSeekBarListener listener) {
        this.listener = listener;
    }

    @Override
    public Void call() {
        CustomSkinMusicFragment.setVolume(listener.fragment, listener.progress);
        SkinPreference.putInt(App.requireInstance(), "key_custom_skin_preview_music_volume", CustomSkinMusicFragment.getVolume(listener.fragment));
        FragmentActivity fa = listener.fragment.getActivity();
        if (fa != null && fa instanceof CustomSkinActivity) {
            ((CustomSkinActivity) fa).applyBlur(CustomSkinMusicFragment.getVolume(listener.fragment));
        }
        return null;
    }

}
