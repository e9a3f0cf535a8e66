package gif.tasks;

import static harness.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.category.TabPagerAdapter;
import app.network.NetworkUtils;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.GLConvenientLayout;
import com.baidu.simeji.inputview.convenient.gif.SybeZaView;
import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.baidu.simeji.inputview.convenient.gif.widget.GifAdapter2;
import com.facemoji.lite.indian.R;
import harness.LocalServer;
import harness.Reflect;
import harness.Session;
import com.baidu.simeji.inputview.convenient.gif.parser.GifParser;
import com.baidu.simeji.inputview.convenient.gif.parser.ParserFactory;
import server.GifEndpoints;
import server.ReplacementServer;

/**
 * GIF panel jobs, their fetch: the hot page goes from the GIF tasks to the replacement server and
 * comes back as GIF entries through the parser the pages pick for their type, a search's hash tags
 * as words; the open
 * panel gets the server's hot tags and a page per tag that lists the tag's GIFs.
 */
@RunWith(RobolectricTestRunner.class)
public class GifServerPagesTest {
    @Rule
    public final LocalServer local = new LocalServer();
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server, so requests from one test don't show up in the next.
        server = local.startWithNetwork();
    }

    /**
     * Drives the GIF tasks against a ReplacementServer that the LocalServer rule starts before
     * each test. GifEndpoints.install gives the server its GIF routes, a task runs, and Recorder
     * keeps what the task delivers, with waitFor polling until it arrives. parse reads the hot
     * page through the parser that ParserFactory picks for the type. The panel test runs a whole
     * Session instead, and the error test installs no routes.
     */
    @Test
    @Config(application = Application.class)
    public void hotPageListsTheServersGifs() throws Exception {
        // The routes must be in place before the task runs, since run starts the fetch.
        GifEndpoints.install(server);
        Recorder recorder = new Recorder();
        // Type 0 with an empty argument asks for the hot page; waitFor is still needed because
        // delivery can come after run returns.
        new GifNetworkTask(new String[]{""}, 0, recorder).run();
        waitFor(() -> recorder.data != null);

        // Parses with the same type the task used, 0.
        List<GifBean> gifs = parse(0, recorder.data);
        assertEquals(3, gifs.size());
        assertEquals(server.getBaseUrl() + "gif/blue.gif", gifs.get(0).tinyUrl);
        // The tiny URL points back at the same server, so this fetch returns the GIF file it
        // serves, which starts with the GIF89a header.
        String body = NetworkUtils.getString(gifs.get(0).tinyUrl);
        assertTrue(body.startsWith("GIF89a"));
    }

    @Test
    @Config(application = Application.class)
    public void searchGetsTheWordsHashTags() throws Exception {
        GifEndpoints.install(server);
        Recorder recorder = new Recorder();
        // Type 2 with "re" as the search word.
        new GifLocalTask(new String[]{"re"}, 2, recorder).run();
        waitFor(() -> recorder.data != null);

        // The hash-tag bar's words, as the search presenter reads them.
        assertEquals("[\"green\",\"red\"]", recorder.data);
        // The word reached the server as its q query parameter.
        assertEquals("re", server.received("/gif/search").get(0).param("q"));
    }

    @Test
    public void hotTagsBecomePagesListingTheirGifs() throws Exception {
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        // Key code -24 is sent to the IME, after which the convenient layout's pager is polled.
        s.sendCode(-24);
        GLConvenientLayout panel = InputViewSwitcher.getInstance().getConvenientLayout();
        // History, new, then one page per hot tag (blue, green, red).
        waitFor(() -> ((TabPagerAdapter) panel.getPagerAdapter()).getCount() == 5);
        // Index 4 is the last of the three tag pages, red.
        SybeZaView red = (SybeZaView) ((TabPagerAdapter) panel.getPagerAdapter()).getPage(4);
        ((GLViewGroup) panel.findViewById(R.id.symbol_view_category)).getChildAt(4).performClick();
        // Both fields are private, so they are read by reflection: first the page's presenter,
        // then its adapter.
        GifAdapter2 gifs = (GifAdapter2) Reflect.declaredField(Reflect.declaredField(red, "presenter"), "gifAdapter");
        waitFor(() -> gifs.getItemCount() > 0 && "red".equals(((GifBean) gifs.getItem(0)).id));
    }

    @Test
    @Config(application = Application.class)
    public void missingEndpointReportsAnError() {
        // No GifEndpoints.install here, so the server has no hot-page route and the task reports
        // an error.
        Recorder recorder = new Recorder();
        new GifNetworkTask(new String[]{""}, 0, recorder).run();
        waitFor(() -> recorder.errorType != -1);

        assertNull(recorder.data);
        // The error type reported is 0, which is why -1 marks "nothing yet" in Recorder.
        assertEquals(0, recorder.errorType);
    }

    private static List<GifBean> parse(int type, String data) throws Exception {
        GifParser parser = new ParserFactory(type).createParser();
        return parser.parseGifs(parser.getItemsArray(new JSONObject(data)));
    }

    /**
     * Keeps the last data and error type the task reports; start and cancel are ignored.
     */
    private static class Recorder implements GifRequestCallback {
        String data;
        int errorType = -1;

        @Override
        public void onRequestStarted(String urlPath) {
        }

        @Override
        public void onRequestCanceled(String urlPath) {
        }

        @Override
        public void onDataReceived(int type, String data) {
            this.data = data;
        }

        @Override
        public void onLoadError(int type, String reason) {
            errorType = type;
        }
    }
}
