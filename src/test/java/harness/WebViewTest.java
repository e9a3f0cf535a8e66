package harness;

import static harness.Views.waitFor;

import android.view.View;
import android.webkit.WebView;

import com.baidu.simeji.App;
import com.baidu.simeji.settings.PrivacyActivity;
import prefs.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start's web view takes its layout's room: the privacy page fills the screen under its bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhoneWebView.class)
public class WebViewTest {

    @Test
    public void privacyPageFillsItsScreen() throws Exception {
        UserPreference.putBoolean(App.requireInstance(), "key_use_had_agree_privacy", true);
        Session s = Session.quiet();
        s.live = true;
        s.startServer();
        s.startIme();
        s.command("activity .settings.PrivacyActivity");
        waitFor(() -> {
            if (!(s.activity.get() instanceof PrivacyActivity)) return false;
            View page = s.activity.get().findViewById(com.facemoji.lite.indian.R.id.privacy_webview);
            return page instanceof WebView && page.getWidth() == page.getRootView().getWidth() && page.getHeight() > page.getRootView().getHeight() / 2;
        });
    }
}
