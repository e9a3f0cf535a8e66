/*
 * Robolectric tests of the battery power-save guidance in three cases. First, the screen's dialog
 * fragment shows two step texts and its OK button finishes the activity. Second, releasing the
 * check button of the notice view built by PowerSaveViews starts the battery optimization settings
 * and, half a second later on the main looper, the power-save screen. Third, under a skin written
 * to disk, that same button shows white text, turns black while pressed and returns to white after
 * release.
 */
package com.baidu.simeji.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.theme.ThemeFileResolver;
import harness.Session;
import harness.Views;
import util.PowerSaveViews;

@RunWith(RobolectricTestRunner.class)
public class PowerSaveActivityTest {
    @Test
    public void showsTheBatterySteps_andOkClosesTheScreen() {
        PowerSaveActivity activity = Robolectric.buildActivity(PowerSaveActivity.class).setup().get();
        // The dialog is found by its fragment tag; setup() has already run the activity lifecycle,
        // so the fragment is attached and has a view.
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
        // This registers an activity that handles the battery settings action in the shadow
        // package manager, so the action has a target during the test.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "BatterySettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(battery, info);
        View notice = PowerSaveViews.createPowerSaveView(LayoutInflater.from(app), new FrameLayout(app));

        // Only an ACTION_UP event is sent, with no down before it, and that release alone is
        // expected to trigger both launches.
        notice.findViewById(R.id.check).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        ShadowApplication shadowApp = shadowOf(app);
        assertEquals(battery.getAction(), shadowApp.getNextStartedActivity().getAction());
        // The second launch comes later on the main looper; idling it for 500 ms runs that work,
        // so the next started activity is the guidance screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(new ComponentName(app, PowerSaveActivity.class), shadowApp.getNextStartedActivity().getComponent());
    }

    @Test
    public void noticeButtonTakesItsOutlineBackOnRelease() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The keyboard service is started so that ThemeManager loads a theme; the wait ensures
        // there is a first theme to compare against after the switch.
        Session.quiet().startIme();
        Views.waitFor(() -> ThemeManager.getInstance().getTheme() != null);
        ThemeConfig old = ThemeManager.getInstance().getTheme();
        // A skin whose panels' buttons are white outlines, filled white with black text when pressed.
        File skin = new File(ThemeFileResolver.getGalleryLocalDir() + "outline");
        // The skin's res/xml directory must exist before the config file can be written into it.
        new File(skin, "res/xml").mkdirs();
        Files.write(new File(skin, "res/xml/skin_outline_config.xml").toPath(), ("<configuration version=\"1\"><module type=\"convenient\">"
                + "<item name=\"emoji_ranking_more_color\" type=\"color\" value=\"#FFFFFFFF\" />"
                + "<item name=\"convenient_btn_press_text_color\" type=\"color\" value=\"#FF000000\" />"
                + "</module></configuration>").getBytes(StandardCharsets.UTF_8));
        // Both the type and the id are set before resetTheme, so the reload picks up the skin
        // written above.
        ThemeManager.getInstance().setThemeType(5);
        ThemeManager.getInstance().setThemeId("outline");
        ThemeManager.getInstance().resetTheme(app);
        // This waits for a theme object different from the old one, so the button built below
        // takes its colors from the new skin.
        Views.waitFor(() -> ThemeManager.getInstance().getTheme() != null && ThemeManager.getInstance().getTheme() != old);
        Button check = PowerSaveViews.createPowerSaveView(LayoutInflater.from(app), new FrameLayout(app)).findViewById(R.id.check);
        assertEquals(Color.WHITE, check.getCurrentTextColor());

        // While pressed, the button's text should take the pressed text color given in the skin
        // config.
        check.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(Color.BLACK, check.getCurrentTextColor());
        // The release ends the press, so the text must go back to the outline color.
        check.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 0, 0));

        assertEquals(Color.WHITE, check.getCurrentTextColor());
    }
}
