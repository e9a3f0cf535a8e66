package app.dictionary2;

import static harness.Views.waitFor;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;

import app.locale.SubtypeManager;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.facemoji.lite.indian.R;
import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: a language without its dictionary shows the banner; its tap downloads it from the server. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryBannerTest {

    @Test
    public void bannerTapDownloadsTheLanguagesDictionary() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        DictionaryUtils.dictsUpdated = false;
        DictionaryUtils.checkUpdate();
        waitFor(() -> DictionaryUtils.dictsUpdated);
        SubtypeManager.selectSubtype(SubtypeManager.getSubtype("hi"));
        s.startInputFrom("com.example.chat");
        BannerController banner = BannerController.getInstance();
        waitFor(() -> banner.getBannerView() != null && banner.getBannerView().getVisibility() == View.VISIBLE);
        // the banner lies above the candidate bar and the keys, which stay within a finger's reach
        waitFor(() -> InputViewSwitcher.getInstance().getKeyboardGLShell().getTop() >= banner.getBannerView().getBottom());

        Bar.tap(banner.getBannerView().findViewById(R.id.banner_download_progress_bar));
        // the download's steps are posted on the main looper with delays: settle lets them run
        assertTrue(Bar.settle(() -> DictionaryUtils.hasSysDic("hi") || DictionaryUtils.hasSysTmpDic("hi")));
        assertTrue(Bar.settle(() -> banner.getBannerView().getVisibility() == View.GONE));
    }

    /** Item 35.5: a password field hides the banner; a later text field brings it back while the dictionary is missing. */
    @Test
    public void bannerComesBackOnATextFieldAfterAPasswordField() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        DictionaryUtils.dictsUpdated = false;
        DictionaryUtils.checkUpdate();
        waitFor(() -> DictionaryUtils.dictsUpdated);
        SubtypeManager.selectSubtype(SubtypeManager.getSubtype("hi"));
        BannerController banner = BannerController.getInstance();
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT), "com.example.chat");
        waitFor(() -> banner.getBannerView() != null && banner.getBannerView().getVisibility() == View.VISIBLE);
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD), "com.example.chat");
        waitFor(() -> banner.getBannerView().getVisibility() == View.GONE);
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT), "com.example.chat");
        waitFor(() -> banner.getBannerView().getVisibility() == View.VISIBLE);
    }
}
