package emoji;

import static harness.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import app.category.TabPagerAdapter;
import app.emoji.filter.MessengerEmojiScene;
import app.emoji.filter.WhatsappEmojiProvider;
import app.emoji.loader.InnerStyleEmojiLoader;
import app.emoji.loader.SystemStyleEmojiLoader;
import app.emojipanel.EmojiTag;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.simeji.App;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.GLConvenientLayout;
import com.facemoji.lite.indian.R;
import harness.Session;
import harness.Views;
import prefs.UserPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Panels job 1, from the start: the emoji key (-33) opens the panel on its categories, a tapped
 * emoji is committed and heads the recents, a tone from the long-press popup is committed and
 * kept, a messaging app gets its own emoji set (EmojiZipTest: the emoji zip and, in the default
 * style, its tones). Native graphics: the panel shows only the
 * emojis the font has glyphs for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiPanelTest {
    private Session s;

    @Before
    public void start() throws Exception {
        s = Session.quiet();
        s.startServer();
        s.startIme();
    }

    @Test
    public void tappedEmojiIsCommittedAndHeadsTheRecents() {
        s.sendCode(-33);
        GLConvenientLayout panel = InputViewSwitcher.getInstance().getConvenientLayout();
        TabPagerAdapter pages = (TabPagerAdapter) panel.getPagerAdapter();
        // Recents and, until the zip is downloaded, the first category only.
        assertEquals(2, pages.getCount());
        assertEquals(2, panel.getCategoryAdapter().getItemCount());

        ((GLViewGroup) panel.findViewById(R.id.symbol_view_category)).getChildAt(1).performClick();
        waitFor(() -> find(panel, "\ud83d\ude00") != null);
        find(panel, "\ud83d\ude00").performClick();
        assertEquals("\ud83d\ude00", s.field.getText().toString());
        assertEquals("\ud83d\ude00", ((RecentEmojiPanel) pages.getPage(0)).getRecentEmojis().get(0));
    }

    @Test
    public void toneChosenInThePopupIsCommittedAndKept() {
        // The system style, on a font that draws tones (what the app's tone check records).
        UserPreference.putInt(App.requireInstance(), "key_setting_emoji_style", 1);
        UserPreference.putBoolean(App.requireInstance(), "key_has_emoji_tone", true);
        s.sendCode(-33);
        waitFor(() -> EmojiConvenient.getInstance().getProvider().getEmojiStyle().isAvailable());
        s.sendCode(-16);
        s.sendCode(-33);
        assertTrue(EmojiConvenient.getInstance().getProvider().getEmojiStyle() instanceof SystemStyleEmojiLoader);

        waitFor(() -> find(InputViewSwitcher.getInstance().getConvenientLayout(), "\ud83d\udc4c") != null);
        // A finger held on the emoji (the start's hold), lifted, then on the tone in the popup.
        s.command("hold \ud83d\udc4c \ud83d\udc4c\ud83c\udffd");
        assertEquals("\ud83d\udc4c\ud83c\udffd", s.field.getText().toString());
        assertEquals("\ud83d\udc4c\ud83c\udffd", EmojiSkinConfig.getInstance().getReplacement("\ud83d\udc4c"));
    }

    @Test
    public void messagingAppGetsItsOwnSetInTheInnerStyle() throws Exception {
        UserPreference.putInt(App.requireInstance(), "key_setting_emoji_style", 1);
        // Messenger: its own set's groups are the category pages, drawn in the inner style.
        s.startInputFrom("com.facebook.orca");
        s.sendCode(-33);
        assertTrue(EmojiConvenient.getInstance().getProvider() instanceof MessengerEmojiScene);
        GLConvenientLayout panel = InputViewSwitcher.getInstance().getConvenientLayout();
        assertEquals(2, ((TabPagerAdapter) panel.getPagerAdapter()).getCount());
        ((GLViewGroup) panel.findViewById(R.id.symbol_view_category)).getChildAt(1).performClick();
        waitFor(() -> find(panel, "\ud83d\ude01") != null);
        s.sendCode(-16);

        s.startInputFrom("com.whatsapp");
        s.sendCode(-33);
        assertTrue(EmojiConvenient.getInstance().getProvider() instanceof WhatsappEmojiProvider);
        assertTrue(EmojiConvenient.getInstance().getProvider().getEmojiStyle() instanceof InnerStyleEmojiLoader);
    }

    private static GLView find(GLView v, String emoji) {
        return Views.findGL(v, x -> x.getTag() instanceof EmojiTag && ((EmojiTag) x.getTag()).emoji.equals(emoji));
    }
}
