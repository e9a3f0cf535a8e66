package gif.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

import app.network.NetworkUtils;
import app3.ApiUrls;
import app3.CommonApplication;
import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.baidu.simeji.inputview.convenient.gif.parser.GifParser;
import com.baidu.simeji.inputview.convenient.gif.parser.ParserFactory;
import server.GifEndpoints;
import server.ReplacementServer;

/**
 * GIF panel jobs, their fetch: the hot page and a search go from the GIF tasks to the replacement
 * server and come back as GIF entries through the parser the pages pick for their type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifServerPagesTest {
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start(0);
        ApiUrls.setBaseUrl(server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        CommonApplication.init(app);
        NetworkUtils.NetworkConfig network = new NetworkUtils.NetworkConfig();
        network.context = app;
        NetworkUtils.init(network, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void hotPageListsTheServersGifs() throws Exception {
        GifEndpoints.install(server);
        Recorder recorder = new Recorder();
        new GifNetworkTask(new String[]{""}, 0, recorder).run();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        List<GifBean> gifs = parse(0, recorder.data);
        assertEquals(3, gifs.size());
        assertEquals(server.getBaseUrl() + "gif/blue.gif", gifs.get(0).tinyUrl);
        String body = NetworkUtils.getString(gifs.get(0).tinyUrl);
        assertTrue(body.startsWith("GIF89a"));
    }

    @Test
    public void searchFindsTheGifByName() throws Exception {
        GifEndpoints.install(server);
        Recorder recorder = new Recorder();
        new GifLocalTask(new String[]{"red"}, 2, recorder).run();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        List<GifBean> gifs = parse(2, recorder.data);
        assertEquals(1, gifs.size());
        assertEquals("red", gifs.get(0).id);
        assertEquals(server.getBaseUrl() + "gif/red.gif", gifs.get(0).mediumUrl);
        assertEquals("red", server.received("/gif/search").get(0).param("q"));
    }

    @Test
    public void missingEndpointReportsAnError() {
        Recorder recorder = new Recorder();
        new GifNetworkTask(new String[]{""}, 0, recorder).run();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertNull(recorder.data);
        assertEquals(0, recorder.errorType);
    }

    private static List<GifBean> parse(int type, String data) throws Exception {
        GifParser parser = new ParserFactory(type).createParser();
        return parser.parseGifs(parser.getItemsArray(new JSONObject(data)));
    }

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
