package com.baidu.simeji.dictionary.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import app.AppContext;
import app.network.NetworkUtils;
import app3.ApiUrls;
import app3.CommonApplication;
import server.DictionaryEndpoints;
import server.ReplacementServer;

/** Job 2: a language's dictionary is listed and fetched from the replacement server and installed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DictionaryDownloadTest {
    private ReplacementServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void spanishDictionaryIsDownloadedAndInstalled() throws Exception {
        server = ReplacementServer.start(0);
        DictionaryEndpoints.install(server);
        ApiUrls.setBaseUrl(server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        CommonApplication.init(app);
        // A fresh process: the held context is this test's application.
        AppContext.setContext(app);
        NetworkUtils.NetworkConfig network = new NetworkUtils.NetworkConfig();
        network.context = app;
        NetworkUtils.init(network, null);

        // A fresh process: no list fetched yet (an earlier test in this JVM may have set it).
        DictionaryUtils.dictsUpdated = false;
        DictionaryUtils.checkUpdate();
        waitFor(() -> DictionaryUtils.dictsUpdated);
        DictionaryUtils.downloadDictionary("es", "es", null, true);
        File installed = new File(app.getFilesDir(), "dict/es/sys.dic");
        waitFor(() -> DictionaryUtils.hasSysDic("es"));

        assertArrayEquals(Files.readAllBytes(new File("stubs/server/dict/es/sys.dic").toPath()), Files.readAllBytes(installed.toPath()));
        // The Range request (answered in full, 200), then the full fetch the downloader falls back to.
        assertEquals(2, server.received("/dict/es/sys.dic").size());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }
}
