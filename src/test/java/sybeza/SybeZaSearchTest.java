package sybeza;

import static harness.Views.findTag;
import static harness.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.category.TabPagerAdapter;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.GLConvenientLayout;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.inputview.convenient.gif.SybeZaView;
import com.baidu.simeji.inputview.convenient.gif.TextGifView;
import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.baidu.simeji.inputview.convenient.gif.widget.GifAdapter2;
import harness.Reflect;
import harness.Session;
import harness.Views;
import input.InputManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileInputStream;

/**
 * Panels job 4, from the start: the candidate bar's GIF search for a typed word opens the search
 * popup and the GIF panel on its search page, whose presenter lists the replacement server's
 * results for the word; GifCreator makes a GIF of the word itself, shown first and sent when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class SybeZaSearchTest {
    private static final String CHAT = "com.example.chat";

    @Test
    public void searchShowsTheServersResultsAndMakesAGifOfTheWord() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();

        InputManager.getInstance().showSybeZa("red");
        assertTrue(InputViewSwitcher.getInstance().getCandidateController().getSearchPanel() != null);
        GLConvenientLayout panel = InputViewSwitcher.getInstance().getConvenientLayout();
        assertEquals(8, InputViewSwitcher.getInstance().getCurrentViewType());
        assertEquals(2, panel.getCurrentPage());
        SybeZaView page = (SybeZaView) ((TabPagerAdapter) panel.getPagerAdapter()).getPage(2);
        SybeZaPresenter presenter = (SybeZaPresenter) Reflect.declaredField(page, "presenter");
        GifAdapter2 results = (GifAdapter2) Reflect.declaredField(presenter, "gifAdapter");
        GifBean[] red = new GifBean[1];
        waitFor(() -> {
            for (int i = 0; i < results.getItemCount(); i++) {
                if (results.getItem(i) instanceof GifBean && "red".equals(((GifBean) results.getItem(i)).id)) {
                    red[0] = (GifBean) results.getItem(i);
                }
            }
            return red[0] != null;
        });
        assertTrue(red[0].tinyUrl.endsWith("/gif/red.gif"));

        File textGif = new File((String) Reflect.declaredField(presenter, "sessionUuid"));
        waitFor(() -> textGif.length() > 0);
        byte[] head = new byte[6];
        try (FileInputStream in = new FileInputStream(textGif)) {
            assertEquals(6, in.read(head));
        }
        assertEquals("GIF89a", new String(head, "US-ASCII"));
    }

    @Test
    public void tappedGifOfTheWordIsSentToTheChatApp() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        Session.installChatApp(CHAT);
        s.startInputFrom(CHAT);

        tapTheWordsGif("red");
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent shared = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(CHAT, shared.getPackage());
        assertEquals("image/gif", shared.getType());
    }

    /**
     * The word's GIF that no app takes (the field's app is not installed) types the word and the
     * app's address, the cursor right after them, not at the end of the text that follows.
     */
    @Test
    public void gifOfTheWordNoAppTakesIsTypedWithTheCursorRightAfterIt() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        s.field.setText(" there");
        s.field.setSelection(0);
        s.startInputFrom(CHAT);
        s.type("red");

        tapTheWordsGif("red");
        waitFor(() -> s.field.getText().toString().contains("goo.gl"));
        String text = s.field.getText().toString();
        assertTrue(text, text.endsWith("red https://goo.gl/3WEZVz there"));
        assertEquals(text.length() - " there".length(), s.field.getSelectionStart());
    }

    /** The word typed before the search is not typed again with the address. */
    @Test
    public void gifOfTheWordNoAppTakesTypesTheWordOnce() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        s.startInputFrom(CHAT);
        s.type("red");

        tapTheWordsGif("red");
        waitFor(() -> s.field.getText().toString().contains("goo.gl"));
        assertEquals("red https://goo.gl/3WEZVz", s.field.getText().toString());
    }

    /**
     * With the results, the word's own GIF heads the search page's list (the pages are built again
     * when the hot tags come); tapped, it is sent once written.
     */
    private static void tapTheWordsGif(String word) {
        InputManager.getInstance().showSybeZa(word);
        GLConvenientLayout panel = InputViewSwitcher.getInstance().getConvenientLayout();
        GLView[] textGif = new GLView[1];
        waitFor(() -> {
            GLView page = findTag(panel, ((TabPagerAdapter) panel.getPagerAdapter()).getPage(2));
            textGif[0] = page == null ? null : Views.findGL(page, v -> v instanceof TextGifView);
            return textGif[0] != null;
        });
        // a finger on it: the whole item takes the touch
        com.baidu.simeji.inputview.candidate.Bar.tap(findTag((GLView) textGif[0].getParent(), 0));
    }
}
