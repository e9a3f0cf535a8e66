package emoji;

import static harness.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.category.TabPagerAdapter;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.GLConvenientLayout;
import com.facemoji.lite.indian.R;
import app3.ApiUrls;
import harness.Session;
import server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

/**
 * Panels job 1, the emoji zip: the download button of a category page fetches the zip's address
 * from the replacement server, downloads it with its MD5 checked, and the panel reopens with
 * every category; a zip that doesn't match its MD5 is not taken.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiZipTest {

    @Test
    public void downloadButtonFetchesTheEmojiZipAndOpensEveryCategory() throws Exception {
        Session s = new Session(new PrintStream(new ByteArrayOutputStream()));
        s.startServer();
        s.startIme();
        EmojiConvenient.getInstance().resetHasDownloadCache();
        s.sendCode(-33);
        GLConvenientLayout panel = InputViewSwitcher.getInstance().getConvenientLayout();
        TabPagerAdapter pages = (TabPagerAdapter) panel.getPagerAdapter();
        GLView page = (GLView) pages.instantiateItem((GLViewGroup) panel.findViewById(R.id.symbol_view_pager), 1);
        page.findViewById(R.id.emoji_download_layout).performClick();

        waitFor(() -> ((TabPagerAdapter) panel.getPagerAdapter()).getCount() == 9);
        assertTrue(EmojiConvenient.getInstance().hasDownloadedZip());
        assertTrue(new File(EmojiSkinConfig.getFilePath("emojipng")).length() > 0);
    }


    @Test
    public void zipNotMatchingItsMd5IsNotTaken() throws Exception {
        ReplacementServer server = ReplacementServer.start(0);
        server.route("/emoji/one_zip", request -> ReplacementServer.Response.json("{\"errno\":0,\"data\":\"[{\\\"zip\\\":\\\""
                + server.getBaseUrl() + "emoji/emojipng.zip\\\",\\\"zip_md5\\\":\\\"0123456789abcdef0123456789abcdef\\\"}]\"}"));
        ApiUrls.setBaseUrl(server.getBaseUrl());
        Session s = new Session(new PrintStream(new ByteArrayOutputStream()));
        s.startIme();
        EmojiConvenient.getInstance().resetHasDownloadCache();
        s.sendCode(-33);
        GLConvenientLayout panel = InputViewSwitcher.getInstance().getConvenientLayout();
        TabPagerAdapter pages = (TabPagerAdapter) panel.getPagerAdapter();
        GLView page = (GLView) pages.instantiateItem((GLViewGroup) panel.findViewById(R.id.symbol_view_pager), 1);
        page.findViewById(R.id.emoji_download_layout).performClick();

        String failed = RuntimeEnvironment.getApplication().getString(R.string.emoji_download_err);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.received("/emoji/emojipng.zip").size() > 0);
        assertEquals(2, ((TabPagerAdapter) panel.getPagerAdapter()).getCount());
        assertEquals(false, EmojiConvenient.getInstance().hasDownloadedZip());
        server.stop();
    }
}
