package com.baidu.simeji.skins.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.simeji.theme.ThemeManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app3.ApiUrls;
import server.ReplacementServer;
import server.SkinEndpoints;
import skin.GallerySkin;

/** Skins job 2: the store's skin list comes from the replacement server; applying one stores it. */
@RunWith(RobolectricTestRunner.class)
public class SkinListTest {
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start(0);
        SkinEndpoints.install(server);
        ApiUrls.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void listedSkinIsAppliedAndStored() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONArray list = NetworkSkinLoader.buildRequest(app).get();
        assertEquals(1, server.received("/skin/list").size());
        JSONObject entry = list.getJSONObject(0);
        assertEquals("neon", entry.getString("name"));

        GallerySkin skin = new GallerySkin(entry.getString("id"), entry.getString("name"),
                entry.getInt("category"), entry.getInt("subtype"), entry.getInt("order"));
        skin.applySkin(app, 1);
        assertEquals(entry.getString("id"), ThemeManager.getInstance().getThemeId2());
        assertTrue(skin.isApplied(app));
    }
}
