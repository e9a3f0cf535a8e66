package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.baidu.simeji.common.push.MessageService;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.facemoji.lite.indian.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import com.baidu.simeji.popupwindow.update.UpdateInfoBean;
import harness.LocalServer;
import harness.Reflect;
import harness.Views;
import prefs.UserPreference;
import privacy.consent.CcpaManager;

/**
 * Job 12 and job 4's CCPA notice: the home screen's popups. The CCPA notice (an upgrade from an
 * old version, opened from the entry) comes first and once; the update the server offers waits
 * out the 30 minutes between popups, then shows once.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePopupsTest {
    @Rule
    public final LocalServer local = new LocalServer();

    /** Opens the home screen and waits until it shows a popup (one a show). */
    private static FragmentManager openHome(Application app) {
        Intent intent = new Intent(app, SkinIndexActivity.class).putExtra("extra_entry", 1);
        ActivityController<SkinIndexActivity> home = Robolectric.buildActivity(SkinIndexActivity.class, intent).setup();
        FragmentManager fragments = home.get().getSupportFragmentManager();
        // The check runs on the worker pool, the show 500 ms later on the main thread.
        Views.waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            fragments.executePendingTransactions();
            return fragments.findFragmentByTag("CCPADialog") != null || fragments.findFragmentByTag("UpdateDialog") != null;
        });
        return fragments;
    }

    @Test
    public void ccpaNoticeFirstThenTheServersUpdateOnceEach() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        local.start();
        UserPreference.putString(app, "key_channel", "test");
        MessageService.requestMessages();
        CcpaManager.getInstance().setNeedShowDialog(true);

        FragmentManager first = openHome(app);
        DialogFragment ccpa = (DialogFragment) first.findFragmentByTag("CCPADialog");
        assertNull(first.findFragmentByTag("UpdateDialog"));
        // A finger's tap on the notice's title, away from its links and button, closes it.
        View title = ccpa.getView().findViewById(R.id.ccpa_dialog_title_tv);
        int[] at = new int[2];
        title.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            title.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + title.getWidth() / 2f, at[1] + title.getHeight() / 2f, 0));
        }
        Views.waitFor(() -> !ccpa.isAdded());

        assertFalse(DialogManager.isTimeToShow());
        // 31 minutes later.
        DialogManager.saveLastShowTime(System.currentTimeMillis() - Duration.ofMinutes(31).toMillis());
        FragmentManager later = openHome(app);
        assertNull(later.findFragmentByTag("CCPADialog"));
        DialogFragment update = (DialogFragment) later.findFragmentByTag("UpdateDialog");
        assertEquals("New version", ((TextView) update.getView().findViewById(R.id.title)).getText().toString());
        assertFalse(UserPreference.getBoolean(app, "key_update_keyboard_show", true));
    }

    @Test
    public void noDefaultImePromptOnceTheUserHasActedOnIt() {
        Application app = RuntimeEnvironment.getApplication();
        DefaultImePopup.markDefaultImePopupDone();
        UserPreference.putLong(app, "key_switch_to_default_ime_time", System.currentTimeMillis() - Duration.ofDays(6).toMillis());
        Intent intent = new Intent(app, SkinIndexActivity.class).putExtra("extra_entry", 1);
        FragmentManager fragments = Robolectric.buildActivity(SkinIndexActivity.class, intent).setup().get().getSupportFragmentManager();
        // The check runs on the worker pool; a queued prompt would show 500 ms after it.
        Views.waitFor(() -> !(Boolean) Reflect.declaredField(DialogManager.getInstance(), DialogManager.class, "checkScheduled"));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        fragments.executePendingTransactions();
        assertNull(fragments.findFragmentByTag("DefaultIMEDialog"));
    }

    @Test
    public void anUpdateNotNewerThanThisBuildIsNotOffered() {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(UpdateInfoBean.optUpdateBean("{\"code\":487,\"summary\":\"Same build\",\"ok\":\"Update\"}"));
        assertFalse(UserPreference.getBoolean(app, "key_update_keyboard_show", true));
        assertNull(DefaultImePopup.getUpdateInfo());
    }
}
