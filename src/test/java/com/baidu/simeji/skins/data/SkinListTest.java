package com.baidu.simeji.skins.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.caldavia.CaldaVia;
import app.caldavia.CaldaViaStore;
import app.util2.FileUtils;
import app3.ApiUrls;
import harness.Views;
import server.ReplacementServer;
import server.SkinEndpoints;
import skin.GallerySkin;
import skin.Skin;

/**
 * Skins job 2: the store's skin list comes from the replacement server; a listed skin whose
 * folder is in the gallery is listed among the local skins and, applied, gives the keyboard its
 * colours. This version has no client for the server's skin/gallery/ID.zip: no screen observes
 * the list and nothing downloads or unpacks a store skin, so the tests put the folder and its
 * CaldaVia row where an earlier version's download left them.
 */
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
    public void listedSkinInTheGalleryIsAppliedWithItsColours() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONArray list = NetworkSkinLoader.buildRequest(app).get();
        assertEquals(1, server.received("/skin/list").size());
        JSONObject entry = list.getJSONObject(0);
        assertEquals("neon", entry.getString("name"));
        String id = entry.getString("id");
        FileUtils.copyDir("stubs/server/skin/gallery/" + id, SkinDataSource.getGalleryPath(id));
        new CaldaViaStore(app).insert(new CaldaVia(id, id, 0, 0, 0, System.currentTimeMillis()));

        Skin skin = localSkins().get(0);
        assertTrue(skin instanceof GallerySkin);
        skin.applySkin(app, 2);
        assertEquals(id, ThemeManager.getInstance().getThemeId2());
        assertTrue(skin.isApplied(app));
        // The keyboard switches the applied skin in as it shows next.
        ThemeConfig theme = switchedIn();
        assertEquals(0xFF00E5FF, theme.getColor("keyboard", "key_color"));
        assertEquals(0xFF0B1220, theme.getColor("candidate", "background"));
    }

    @Test
    public void skinWhoseFolderIsGoneIsNotListed() {
        Context app = RuntimeEnvironment.getApplication();
        new CaldaViaStore(app).insert(new CaldaVia("deleted-skin", "deleted-skin", 0, 0, 0, System.currentTimeMillis()));

        assertTrue(localSkins().isEmpty());
    }

    private static List<Skin> localSkins() {
        List<Skin> listed = new ArrayList<>();
        new CustomSkinLoader().addObserver(list -> listed.addAll(list));
        return listed;
    }

    private static ThemeConfig switchedIn() {
        ThemeManager manager = ThemeManager.getInstance();
        manager.resetTheme(RuntimeEnvironment.getApplication());
        Views.waitFor(() -> manager.getTheme() != null);
        return manager.getTheme();
    }
}
