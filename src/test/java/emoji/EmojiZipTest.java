package emoji;

import static harness.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import app.category.TabPagerAdapter;
import app.emoji.loader.InnerStyleEmojiLoader;
import app.emojipanel.EmojiTag;
import com.baidu.simeji.App;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.GLConvenientLayout;
import com.facemoji.lite.indian.R;
import harness.LocalServer;
import harness.Session;
import harness.Views;
import prefs.UserPreference;
import server.ReplacementServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Panels job 1, the emoji zip: the download button of a category page fetches the zip's address
 * from the replacement server, downloads it with its MD5 checked, and the panel reopens with
 * every category, and the daily job then fetches its skin tones, which a long press offers in the
 * default style; a zip that doesn't match its MD5 is not taken.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiZipTest {
    @Rule
    public final LocalServer local = new LocalServer();

    /** Opens the emoji panel, its zip not yet downloaded, and clicks a category page's download button. */
    private static GLConvenientLayout clickDownload(Session s) {
        EmojiConvenient.getInstance().resetHasDownloadCache();
        s.sendCode(-33);
        GLConvenientLayout panel = InputViewSwitcher.getInstance().getConvenientLayout();
        TabPagerAdapter pages = (TabPagerAdapter) panel.getPagerAdapter();
        GLView page = (GLView) pages.instantiateItem((GLViewGroup) panel.findViewById(R.id.symbol_view_pager), 1);
        page.findViewById(R.id.emoji_download_layout).performClick();
        return panel;
    }

    @Test
    public void downloadButtonFetchesTheEmojiZipAndOpensEveryCategory() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        GLConvenientLayout panel = clickDownload(s);

        waitFor(() -> ((TabPagerAdapter) panel.getPagerAdapter()).getCount() == 9);
        assertTrue(EmojiConvenient.getInstance().hasDownloadedZip());
        assertTrue(new File(EmojiSkinConfig.getFilePath("emojipng")).length() > 0);

        // No style or tone preference set: the daily job's skin-zip check (the other daily jobs
        // left out) fetches the tones, and the tone check the app runs once the keyboard's first
        // frame is drawn (the host draws none) finds the font draws them.
        new Thread(EmojiSkinUpdater::checkSkinUpdate).start();
        EmojiToneChecker.getInstance().checkEmojiToneSupport(App.requireInstance());
        waitFor(() -> UserPreference.getBoolean(App.requireInstance(), "key_has_download_one_color_zip", false));
        // The panel opened again takes the new zip; a long press offers the tones.
        s.sendCode(-16);
        s.sendCode(-33);
        waitFor(() -> EmojiSkinConfig.getInstance().isSkinAvailable());
        assertTrue(EmojiConvenient.getInstance().getProvider().getEmojiStyle() instanceof InnerStyleEmojiLoader);
        // the zip's image of an emoji is laid out at a size a finger sees, inside the tile that takes the tap
        waitFor(() -> {
            GLView tile = Views.findGL(panel, v -> v.getTag() instanceof EmojiTag && ((EmojiTag) v.getTag()).emoji.equals("\ud83d\udc4c"));
            return tile != null && tile.findViewById(R.id.item_emoji_page_image) != null
                    && tile.findViewById(R.id.item_emoji_page_image).getHeight() > 1;
        });
        Views.findGL(panel, v -> v.getTag() instanceof EmojiTag && ((EmojiTag) v.getTag()).emoji.equals("\ud83d\udc4c")).performLongClick();
        // the tones' popup among the dialogs shown (another, such as the server's update, may be latest)
        View[] tone = new View[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && (tone[0] = Views.findTagged(d.getWindow().getDecorView(), "\ud83d\udc4c\ud83c\udfff")) != null) {
                    return true;
                }
            }
            return false;
        });
        // each tone a finger's width, its image at a size a finger sees
        float dp = tone[0].getResources().getDisplayMetrics().density;
        waitFor(() -> tone[0].getWidth() >= 40 * dp && tone[0].findViewById(R.id.item_emoji_page_image).getWidth() >= 30 * dp);
        tone[0].performClick();
        assertEquals("\ud83d\udc4c\ud83c\udfff", s.field.getText().toString());
    }

    @Test
    public void zipNotMatchingItsMd5IsNotTaken() throws Exception {
        ReplacementServer server = local.start();
        server.route("/emoji/one_zip", request -> ReplacementServer.Response.json("{\"errno\":0,\"data\":\"[{\\\"zip\\\":\\\""
                + server.getBaseUrl() + "emoji/emojipng.zip\\\",\\\"zip_md5\\\":\\\"0123456789abcdef0123456789abcdef\\\"}]\"}"));
        Session s = Session.quiet();
        s.startIme();
        GLConvenientLayout panel = clickDownload(s);

        String failed = RuntimeEnvironment.getApplication().getString(R.string.emoji_download_err);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.received("/emoji/emojipng.zip").size() > 0);
        assertEquals(2, ((TabPagerAdapter) panel.getPagerAdapter()).getCount());
        assertEquals(false, EmojiConvenient.getInstance().hasDownloadedZip());
    }
}
