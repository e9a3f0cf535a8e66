package com.baidu.simeji.egg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.EggEndpoints;
import harness.LocalServer;
import harness.Views;
import server.ReplacementServer;

/** Panels job 8: an egg from the replacement server is found for its trigger word inside its date window. */
@RunWith(RobolectricTestRunner.class)
public class EasterEggTest {
    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void triggerWordInsideTheDateWindowFindsTheEgg() throws Exception {
        ReplacementServer server = local.start();
        EggEndpoints.install(server);
        Context app = RuntimeEnvironment.getApplication();
        EggsRequestManager.requestEggsData(app, true);
        assertEquals(1, server.received("/eggs/data").size());

        EggsDataManager eggs = EggsDataManager.getInstance();
        eggs.updateFromServer();
        Views.waitFor(() -> eggs.findEgg("birthday", "happy birthday") != null);
        assertNull(eggs.findEgg("birthday", "a birthday"));
    }
}
