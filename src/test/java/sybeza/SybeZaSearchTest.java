package sybeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import app.category.TabPagerAdapter;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.GLConvenientLayout;
import com.baidu.simeji.inputview.convenient.gif.SybeZaView;
import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.baidu.simeji.inputview.convenient.gif.widget.GifAdapter2;
import harness.Session;
import input.InputManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

/**
 * Panels job 4, from the start: the candidate bar's GIF search for a typed word opens the search
 * popup and the GIF panel on its search page, whose presenter lists the replacement server's
 * results for the word; GifCreator makes a GIF of the word itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SybeZaSearchTest {

    @Test
    public void searchShowsTheServersResultsAndMakesAGifOfTheWord() throws Exception {
        Session s = new Session(new PrintStream(new ByteArrayOutputStream()));
        s.startServer();
        s.startIme();

        InputManager.getInstance().showSybeZa("red");
        assertTrue(InputViewSwitcher.getInstance().getCandidateController().getSearchPanel() != null);
        GLConvenientLayout panel = InputViewSwitcher.getInstance().getConvenientLayout();
        assertEquals(8, InputViewSwitcher.getInstance().getCurrentViewType());
        assertEquals(2, panel.getCurrentPage());
        SybeZaView page = (SybeZaView) ((TabPagerAdapter) panel.getPagerAdapter()).getPage(2);
        SybeZaPresenter presenter = (SybeZaPresenter) field(page, "presenter");
        GifAdapter2 results = (GifAdapter2) field(presenter, "gifAdapter");
        GifBean[] red = new GifBean[1];
        waitFor(() -> {
            for (int i = 0; i < results.getItemCount(); i++) {
                if ("red".equals(((GifBean) results.getItem(i)).id)) {
                    red[0] = (GifBean) results.getItem(i);
                }
            }
            return red[0] != null;
        });
        assertTrue(red[0].tinyUrl.endsWith("/gif/red.gif"));

        File textGif = new File((String) field(presenter, "sessionUuid"));
        waitFor(() -> textGif.length() > 0);
        byte[] head = new byte[6];
        try (FileInputStream in = new FileInputStream(textGif)) {
            assertEquals(6, in.read(head));
        }
        assertEquals("GIF89a", new String(head, "US-ASCII"));
    }

    private static Object field(Object target, String name) throws ReflectiveOperationException {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
