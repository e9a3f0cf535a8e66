/*
 * Base frame for egg animations shown over the keyboard, and the gate for the share dialog that
 * may follow them. Subclasses call show to size the frame, which also schedules a removal after
 * 9000 through a weakly held runnable. They call tryShow when their animation ends, and detaching
 * the view calls the subclass release. tryShow removes the frame and opens an EggShareDialog only
 * when the resource files exist, a day has passed since the last dialog in this process, and the
 * stored cooldown has expired; every third such attempt sets a ten-day cooldown.
 */
package app.egg;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.egg.EggFileCache;
import com.baidu.simeji.egg.EggPopupData;
import com.baidu.simeji.egg.EggServerData;
import com.baidu.simeji.egg.EggsDataManager;
import com.baidu.simeji.inputview.InputViewSwitcher;

import prefs.UserPreference;

import java.io.File;
import java.lang.ref.WeakReference;

import app.util2.FeatureFlags;

abstract public class EggPopupView extends RelativeLayout implements View.OnAttachStateChangeListener {
    /**
     * Static, so shared by all popups in the process. It starts at 0, so the first tryShow after
     * launch always passes the one-day check.
     */
    private static long lastShowTime = 0;

    EggServerData eggData;

    public EggPopupView(@NonNull Context context, @NonNull EggServerData data) {
        super(context);
        this.eggData = data;
        setFocusable(true);
        setClickable(true);
        // Registering as its own listener ties release to detachment, whether the frame is removed
        // by the timer or by tryShow.
        addOnAttachStateChangeListener(this);
    }


    private boolean areResourcesReady() {

        String fileDir = EggFileCache.getFilePath(this.eggData.popName);

        String base = fileDir + File.separator;

        // All six images used by EggShareDialog must exist in the egg's folder; the first missing
        // one short-circuits the rest.
        boolean isReady = new File(base+"card_bg.png").exists() &&
                new File(base+"share_img.png").exists() &&
                new File(base+"btn_not_now_normal.png").exists() &&
                new File(base+"btn_not_now_hover.png").exists() &&
                new File(base+"btn_send_normal.png").exists() &&
                new File(base+"btn_send_hover.png").exists();

        EggPopupData popupData = eggData.popupData;
        if(popupData!=null && !isReady){
            StatisticManager2.onEvent(100608);
        }

        return isReady;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false means neither this frame nor its children take touches, so the parent
        // can offer them to views behind it.
        return false;
    }

    public void show(int width, int height) {
        FrameLayout.LayoutParams layoutParams  = new FrameLayout.LayoutParams(width, height);
        setLayoutParams(layoutParams);
        // The runnable holds only a weak reference, so a frame removed earlier can be collected
        // before it fires.
        FeatureFlags.postDelayed(new WeakDismissRunnable(this), 9000);
    }

    private static class WeakDismissRunnable implements Runnable {
        private WeakReference<EggPopupView> ref;

        WeakDismissRunnable(EggPopupView host) {
            ref = new WeakReference<>(host);
        }

        @Override
        public void run() {
            // Nothing happens if the frame was collected or is no longer in a ViewGroup. This path
            // does not call tryShow.
            if (ref == null || ref.get() == null) return;
            View view = ref.get();
            if (view.getParent() instanceof ViewGroup) {
                EggsDataManager.getInstance().setShown(false);
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        release();
    }

    protected abstract void release();

    private void incrementPeriodCount() {
        int periodCount = UserPreference.getInt(App.requireInstance(), "key_eggs_period_count", 0);
        periodCount++;

        // Example: a stored count of 2 becomes 3, so it is reset to 0 and the next allowed time
        // becomes now plus 864,000,000 ms (ten days).
        if (periodCount >= 3) {
            periodCount = 0;
            UserPreference.putInt(App.requireInstance(), "key_eggs_period_count", periodCount);
            long nextAvailableTime = System.currentTimeMillis() + 10*24*60*60*1000L;
            UserPreference.putLong(App.requireInstance(), "key_eggs_period_time", nextAvailableTime);
        } else {
            UserPreference.putInt(App.requireInstance(), "key_eggs_period_count", periodCount);
        }
    }
    private boolean isSpecialDialogRefresh() {
        EggPopupData popupData = eggData.popupData;
        // Only popups of type 1 consult the refresh flag; all others get false.
        if (popupData != null && popupData.type == 1) {
            return UserPreference.getBoolean(App.requireInstance(), "key_eggs_special_dialog_refresh_times", false);
        }
        return false;
    }

    private void resetPeriodState() {
        UserPreference.putInt(App.requireInstance(), "key_eggs_period_count", 0);
        UserPreference.putLong(App.requireInstance(), "key_eggs_period_time", 0L);
        UserPreference.putBoolean(App.requireInstance(), "key_eggs_special_dialog_refresh_times", false);
    }

    protected void tryShow() {
        // Removing the frame first detaches it, which runs release before any dialog work.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(EggPopupView.this);
        }
        // After a day since the last dialog, a set refresh flag clears the count, the cooldown
        // time and the flag itself.
        if (System.currentTimeMillis() > lastShowTime + 24 * 60 * 60 * 1000 && isSpecialDialogRefresh()) {
            resetPeriodState();
        }
        long nextAvailableTime = UserPreference.getLong(App.requireInstance(), "key_eggs_period_time", 0);

        // 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in an int.
        if (!TextUtils.isEmpty(eggData.popName) && areResourcesReady() &&
                eggData.popupData != null &&
                System.currentTimeMillis() > lastShowTime + 24 * 60 * 60 * 1000 && System.currentTimeMillis() > nextAvailableTime) {

            SimejiIME simejiIME = InputViewSwitcher.getInstance().getIme();
            // If the keyboard is not showing, nothing is counted and the period state is left
            // untouched.
            if (simejiIME == null || !simejiIME.isInputViewShown()) return;

            Dialog dialog = new EggShareDialog(getContext(), eggData.popName, eggData.popupData.share_content).createDialog();
            if (dialog != null) {
                StatisticManager2.onEvent(100525);
                StatisticManager2.sendEvent(200403, eggData.popName);
                simejiIME.getStateHelper().showDialog(dialog);
                // lastShowTime moves only when a dialog was created and shown.
                lastShowTime = System.currentTimeMillis();
            }

            // The period count grows even when createDialog returned null.
            incrementPeriodCount();
        }
    }

    public EggServerData getEggServerData() {
        return eggData;
    }
}
