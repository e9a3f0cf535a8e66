package harness;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.network.NetworkUtils;
import app3.ApiUrls;
import app3.CommonApplication;
import server.ReplacementServer;

/**
 * The replacement server for a test that runs without the keyboard (a JUnit rule): started on a
 * free loopback port with the app's URLs pointed at it, stopped after the test.
 */
public class LocalServer extends ExternalResource {
    public ReplacementServer server;

    /** Starts the server; ApiUrls point at it. */
    public ReplacementServer start() throws IOException {
        server = ReplacementServer.start(0);
        ApiUrls.setBaseUrl(server.getBaseUrl());
        return server;
    }

    /** Starts the server and the app's network client, as the Application does at its start. */
    public ReplacementServer startWithNetwork() throws IOException {
        start();
        CommonApplication.init(RuntimeEnvironment.getApplication());
        startNetwork();
        return server;
    }

    /** The network client the Application's main process builds at start. */
    public static void startNetwork() {
        NetworkUtils.NetworkConfig network = new NetworkUtils.NetworkConfig();
        network.context = RuntimeEnvironment.getApplication();
        NetworkUtils.init(network, null);
    }

    @Override
    protected void after() {
        if (server != null) {
            server.stop();
        }
        ApiUrls.setBaseUrl(ApiUrls.DEFAULT_BASE_URL);
    }
}
