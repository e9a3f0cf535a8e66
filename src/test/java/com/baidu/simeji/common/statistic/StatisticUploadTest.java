package com.baidu.simeji.common.statistic;

import static harness.Views.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.baidu.simeji.TestApp;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.dpreference.PreferenceProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPInputStream;

import action.DefaultActionService;
import app.minovik.ServiceLocator;
import app3.ApiUrls;
import harness.LocalServer;
import server.ReplacementServer;

/** Job 4: an event written through the statistic service reaches the replacement server's upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticUploadTest {
    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void recordedEventIsUploaded() throws Exception {
        ReplacementServer server = local.startWithNetwork();
        Robolectric.setupContentProvider(PreferenceProvider.class, PreferenceProvider.AUTHORITY);
        ServiceLocator.setService(new DefaultActionService());
        StatisticConfig config = new StatisticConfig.Builder()
                // The push process's address (App.initStatistics): the sender adds its own parameters to it.
                .setUploadUrl(ApiUrls.UPLOAD_URL)
                .setUuid("test-user")
                .setExecutor(Runnable::run)
                .build();
        StatisticManager.setCallback(config);
        // A process's first setCallback and files folder stay; an App started by an earlier test may have set them.
        StatisticManager.statisticCallback = config;
        ReflectionHelpers.setStaticField(ExternalStrageUtil.class, "filesDir", null);

        Robolectric.buildIntentService(StatisticService.class,
                new Intent("com.baidu.simeji.common.push.ACTION.WRITE_STATISTIC").putExtra("statistic_id", 100204))
                .create().handleIntent();
        Robolectric.buildIntentService(StatisticService.class,
                new Intent("com.baidu.simeji.common.push.SEND_ACTION_STATISTIC"))
                .create().handleIntent();

        List<ReplacementServer.Request> uploads = server.received("/log/upload");
        // After a successful upload the sender may sample a record of it (290001) into the next one.
        assertFalse(uploads.isEmpty());
        String packet = gunzip(uploads.get(0).body);
        assertTrue(packet, packet.contains("100204"));
        assertTrue(packet, packet.contains("test-user"));
    }

    /** Job 4, the user report (UU): the app's report goes to its address on the server. */
    @Test
    @Config(application = TestApp.class)
    public void userReportIsUploaded() throws Exception {
        ReplacementServer server = local.startWithNetwork();

        // A process's first statistics config stays; an earlier test in this JVM may have set one.
        ReflectionHelpers.setStaticField(StatisticManager.class, "initialized", false);
        StatisticManager.statisticCallback = null;
        StatisticHelper.uploadUU(10);

        waitFor(() -> !server.received("/statistic/uu").isEmpty());
        // The app packs the report; the server unpacks the upload's own packing.
        String report = gunzip(server.received("/statistic/uu").get(0).body);
        assertTrue(report, report.contains("\\\"priority\\\":10"));
    }

    private static String gunzip(byte[] data) throws Exception {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
