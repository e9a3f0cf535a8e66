package com.baidu.simeji.inputview.convenient.gif;

import static harness.Views.findTag;
import static harness.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.category.TabPagerAdapter;
import app.share.ShareListener;
import app.util2.GlideCacheUtils;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.baidu.simeji.inputview.convenient.gif.data.GifLocalEntry;
import com.baidu.simeji.inputview.convenient.GLConvenientLayout;
import com.facemoji.lite.indian.R;
import harness.Reflect;
import harness.Session;
import popup.SearchSuggestPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

/**
 * Panels job 3, from the start: in a chat app's field the GIF key (-24) opens the GIF panel, whose
 * new page lists the replacement server's GIFs; a tapped GIF is downloaded into the send cache (or
 * sent from Glide's cache where it is its preview), shared to the field's app and kept in the panel's history.
 */
@RunWith(RobolectricTestRunner.class)
public class GifPanelTest {
    private static final String CHAT = "com.example.chat";

    /** Opens the GIF panel with its key and taps the first GIF its new page lists; the panel's pages. */
    static TabPagerAdapter tapFirstNewGif(Session s) {
        s.sendCode(-24);
        GLConvenientLayout panel = InputViewSwitcher.getInstance().getConvenientLayout();
        GLView newPage = findTag(panel, ((TabPagerAdapter) panel.getPagerAdapter()).getPage(1));
        waitFor(() -> findTag(newPage, 0) != null);
        // a finger on it: the whole item takes the touch
        Bar.tap((GLView) findTag(newPage, 0));
        return (TabPagerAdapter) panel.getPagerAdapter();
    }

    @Test
    public void tappedGifIsCachedSharedToTheFieldsAppAndKept() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        Session.installChatApp(CHAT);
        s.startInputFrom(CHAT);

        TabPagerAdapter pages = tapFirstNewGif(s);

        // The field takes no images, so the GIF goes to its app as a share.
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent shared = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(CHAT, shared.getPackage());
        assertEquals("image/gif", shared.getType());
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));

        GifHistoryPage history = (GifHistoryPage) pages.getPage(0);
        waitFor(() -> !history.getEntries().isEmpty());
        String url = history.getEntries().get(0).sendUrl;
        assertTrue(url.endsWith(".gif"));
        // Downloaded into the send cache, or, the GIF sent being its preview, sent from Glide's cache.
        String sent = new File(GifSendUtils.getGifFilePath(url)).isFile() ? GifSendUtils.getGifFilePath(url) : GlideCacheUtils.getCacheFilePath(url);
        assertTrue(sent != null && new File(sent).length() > 0);
    }

    /** In an app that takes no GIFs (Instagram) the GIF's address is typed, the cursor after it. */
    @Test
    public void gifInAnAppTakingNoneIsTypedWithTheCursorAfterIt() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        s.startInputFrom("com.instagram.android");
        tapFirstNewGif(s);
        waitFor(() -> s.field.getText().toString().endsWith(".gif"));
        assertEquals(s.field.length(), s.field.getSelectionStart());
    }

    /** A GIF whose send fails is typed as its address after the word typed before it, the word once. */
    @Test
    public void failedGifSendTypesItsAddressAfterTheTypedWordOnce() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        Session.installChatApp(CHAT);
        s.startInputFrom(CHAT);
        s.type("hel");

        GifPageSender sender = new GifPageSender(null, null, null);
        java.lang.reflect.Field entry = GifPageSender.class.getDeclaredField("localEntry");
        entry.setAccessible(true);
        entry.set(sender, new GifLocalEntry("http://gif.example/p.gif", "http://gif.example/s.gif", ""));
        ((ShareListener) Reflect.declaredField(sender, "sendResultCallback")).onFailure("nopermission");

        assertEquals("hel http://gif.example/p.gif", s.field.getText().toString());
    }

    /** Job 20: the GIF panel's search icon opens the search popup on its GIF tab over the keys. */
    @Test
    public void searchIconOpensTheGifSearch() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        s.sendCode(-24);
        GLView icon = InputViewSwitcher.getInstance().getConvenientLayout().findViewById(R.id.symbol_view_search);
        waitFor(() -> icon.isShown() && icon.getWidth() > 0);

        Bar.tap(icon);
        waitFor(() -> InputViewSwitcher.getInstance().getCandidateController().getSearchController() != null
                && InputViewSwitcher.getInstance().getCandidateController().getSearchController().isShowing());
        SearchSuggestPopup popup = InputViewSwitcher.getInstance().getCandidateController().getSearchController();
        assertEquals(1, Reflect.declaredField(popup, "currentTab"));
        // the keys type into its box, and the keyboard's own words don't close it
        s.type("g");
        waitFor(() -> "g".equalsIgnoreCase(((android.widget.TextView) Reflect.declaredField(popup, "searchEdit")).getText().toString()));
        Bar.settle(() -> !popup.isShowing(), 2);
        assertTrue(popup.isShowing());
        assertEquals("", s.field.getText().toString());
    }
}
