/*
 * Rate-limits requests to play an effect using a daily play count and a last-play timestamp kept
 * in user preferences, and times the effect with a handler on the main looper. playEffect first
 * resets the counters when the stored date is not today. If the request is allowed, it clears
 * pending messages, posts message 855 and records the play. The handler answers 855 by queuing 856
 * 3.5 seconds later, and 856 clears the queue again, as stopEffect does.
 */
package com.baidu.simeji.inputview;

import android.content.res.Configuration;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.ime.AppState;
import util2.SystemUtils;
import prefs.UserPreference;
import util.Logger;

public class CustomSkinEffectHelper {
    /**
     * Uses the main looper, so start and stop messages are handled on that thread whichever thread
     * calls playEffect.
     */
    private CustomSkinEffectHelper.EffectHandler handler;

    /**
     * Any difference between today's date string and the stored one zeroes the count and the last
     * time and stores today's date.
     */
    private void resetEffectIfNewDay(){
        String currentDate = SystemUtils.getCurrentDate();
        String recordDate = UserPreference.getString(AppState.getContext(), "kbd_custom_bg_show_effect_date", "");
        if(!TextUtils.equals(currentDate,recordDate)){
            resetCoolDown();
        }
    }

    public CustomSkinEffectHelper(Marker marker) {
        this.handler = new CustomSkinEffectHelper.EffectHandler(this, Looper.getMainLooper());
    }

    /**
     * Removing a pending 856 first restarts the 3500 ms countdown instead of queuing a second
     * stop.
     */
    private void scheduleAutoStop() {
        this.handler.removeMessages(856);
        this.handler.sendEmptyMessageDelayed(856, 3500L);
    }

    public static void resetCoolDown() {
        Logger.debugTag("PlayCustomSkinEffectHelper", "resetCoolDown: ");
        UserPreference.putString(AppState.getContext(), "kbd_custom_bg_show_effect_date", SystemUtils.getCurrentDate());
        UserPreference.putInt(AppState.getContext(), "kbd_custom_bg_effect_show_count", 0);
        UserPreference.putLong(AppState.getContext(), "kbd_custom_last_show_effect_time", 0L);
    }

    public void playEffect() {
        this.resetEffectIfNewDay();
        int todayShowCount = UserPreference.getInt(AppState.getContext(), "kbd_custom_bg_effect_show_count", 0);
        long lastTime = UserPreference.getLong(AppState.getContext(), "kbd_custom_last_show_effect_time", 0L);
        Logger.debugTag("PlayCustomSkinEffectHelper", "playEffect todayShowCount: [ " + todayShowCount + " ],lastTime : [ " + lastTime + " ]");
        // Plays only in portrait, and then only while fewer than three plays are counted today or
        // once more than 300000 ms have passed since the last one; e.g. a count of 3 with the last
        // play 4 minutes ago is refused.
        if (AppState.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && (todayShowCount < 3 || System.currentTimeMillis() - lastTime > 300000L)) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler.sendEmptyMessage(855);
            UserPreference.putInt(AppState.getContext(), "kbd_custom_bg_effect_show_count", todayShowCount + 1);
            UserPreference.putLong(AppState.getContext(), "kbd_custom_last_show_effect_time", System.currentTimeMillis());
        }
    }

    public void stopEffect() {
        this.handler.removeCallbacksAndMessages(null);
    }

    // 855 starts the effect, 856 stops it
    private static class EffectHandler extends com.android.inputmethod.latin.utils.WeakReferenceHandler<CustomSkinEffectHelper> {
        EffectHandler(CustomSkinEffectHelper owner, Looper looper) {
            super(owner, looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The owner is held weakly and may be null, in which case the message is ignored.
            CustomSkinEffectHelper helper = this.getOwner();
            if (helper != null) {
                switch(msg.what) {
                    case 855:
                        CustomSkinEffectHelper.startEffect(helper);
                        break;
                    case 856:
                        helper.stopEffect();
                }
            }

        }
    }

    static void startEffect(CustomSkinEffectHelper helper) {
        helper.scheduleAutoStop();
    }

}
