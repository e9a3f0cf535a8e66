package com.baidu.simeji.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import util.PowerSaveViews;

@RunWith(RobolectricTestRunner.class)
public class PowerSaveActivityTest {
    @Test
    public void showsTheBatterySteps_andOkClosesTheScreen() {
        PowerSaveActivity activity = Robolectric.buildActivity(PowerSaveActivity.class).setup().get();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PowerSaveDialogFragment");
        View view = dialog.getView();

        assertEquals(activity.getString(R.string.power_save_dialog_step1), ((TextView) view.findViewById(R.id.step1)).getText().toString());
        assertEquals(activity.getString(R.string.power_save_dialog_step2), ((TextView) view.findViewById(R.id.step2)).getText().toString());
        view.findViewById(R.id.ok).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void noticeButtonOpensBatterySettings_thenTheGuidance() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent battery = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "BatterySettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(battery, info);
        View notice = PowerSaveViews.createPowerSaveView(LayoutInflater.from(app), new FrameLayout(app));

        notice.findViewById(R.id.check).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        ShadowApplication shadowApp = shadowOf(app);
        assertEquals(battery.getAction(), shadowApp.getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(new ComponentName(app, PowerSaveActivity.class), shadowApp.getNextStartedActivity().getComponent());
    }
}
