package harness;

import static harness.Views.waitFor;

import android.view.View;

import com.baidu.simeji.App;
import com.facemoji.lite.indian.R;
import prefs.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The system's permission dialog pauses the activity that asked and resumes it once answered:
 * the old picker, denied storage (asked again, then denied for good), lists its album
 * after a grant from the settings page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PermissionDialogTest {

    @Test
    public void pickerDeniedThenGrantedFromTheSettingsListsItsAlbum() throws Exception {
        UserPreference.putBoolean(App.requireInstance(), "key_use_had_agree_privacy", true);
        Session s = Session.quiet();
        s.live = true;
        s.startServer();
        s.startIme();
        for (String c : new String[] {"photo src/test/resources/customskin/photo.png",
                "activity .skins.customskin.imagepickerold.ImagePickerActivity extra_tip=0",
                "deny READ_MEDIA_IMAGES", "tap Allow", "deny READ_MEDIA_IMAGES", "tap Allow", "tap Got it", "grant READ_MEDIA_IMAGES", "back"}) {
            s.command(c);
        }
        waitFor(() -> s.activity.get().findViewById(R.id.layout_albums_tabs).getVisibility() == View.VISIBLE);
    }
}
