package com.baidu.simeji.dictionary.manager;

import static harness.Views.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import app.AppContext;
import harness.LocalServer;
import server.DictionaryEndpoints;
import server.ReplacementServer;

/** Job 2: a language's dictionary is listed and fetched from the replacement server and installed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DictionaryDownloadTest {
    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void spanishDictionaryIsDownloadedAndInstalled() throws Exception {
        ReplacementServer server = local.startWithNetwork();
        DictionaryEndpoints.install(server);
        Application app = RuntimeEnvironment.getApplication();
        // A fresh process: the held context is this test's application.
        AppContext.setContext(app);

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
}
