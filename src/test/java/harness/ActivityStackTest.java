/*
 * Checks that Session keeps the activity stack as a phone would. live() sets privacy agreed and
 * the live flag before the server and IME start. One test opens a guide that finishes in onCreate
 * and expects only SkinIndexActivity to stay. The other runs the picker's permission script, then
 * checks the first back puts an outside screen over the picker and the second back clears it.
 */
package harness;

import static harness.Views.waitFor;

import com.baidu.simeji.App;
import com.baidu.simeji.permission.PermissionGuideActivity;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.simeji.skins.customskin.imagepickerold.ImagePickerActivity;
import prefs.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start's activity stack as a phone's: guides that finish in onCreate never stay in it, and the
 * app's permission guide opened over the settings page lies on it, back returning there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityStackTest {

    private static Session live() throws Exception {
        // Set before the IME starts, so the start already sees privacy agreed.
        UserPreference.putBoolean(App.requireInstance(), "key_use_had_agree_privacy", true);
        Session s = Session.quiet();
        s.live = true;
        s.startServer();
        s.startIme();
        return s;
    }

    @Test
    public void guidesFinishedInOnCreateLeaveOnlyTheHome() throws Exception {
        Session s = live();
        s.command("enable");
        s.command("activity .settings.guide.AgreeGuideActivity");
        // The guide must not stay on the stack: only one activity is counted, the home.
        waitFor(() -> s.activities.size() == 1 && s.activity.get() instanceof SkinIndexActivity);
        s.command("back");
        waitFor(() -> s.activities.isEmpty());
    }

    @Test
    public void permissionGuideOverTheSettingsPageBacksToIt() throws Exception {
        Session s = live();
        for (String c : new String[] {"activity .skins.customskin.imagepickerold.ImagePickerActivity extra_tip=0",
                "deny READ_MEDIA_IMAGES", "tap Allow", "deny READ_MEDIA_IMAGES", "tap Allow", "tap Got it", "wait 2"}) {
            s.command(c);
        }
        // Two denials, then "Got it", leave the permission guide in front with no other app's
        // screen over it.
        waitFor(() -> s.activity.get() instanceof PermissionGuideActivity && s.outside.isEmpty());
        s.command("back");
        // The first back leaves one outside screen lying over the picker.
        waitFor(() -> s.activity.get() instanceof ImagePickerActivity && s.outside.size() == 1);
        s.command("back");
        waitFor(() -> s.outside.isEmpty() && s.activity.get() instanceof ImagePickerActivity);
    }
}
