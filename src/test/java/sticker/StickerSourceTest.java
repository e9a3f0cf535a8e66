/*
 * Builds sticker packs in two forms and checks how their sources list and send stickers. A zip
 * pack is written to the path SkinManager gives for its name and holds a config, a key map and
 * image entries. ZipStickerSource reads the key map and sends a sticker as ACTION_SEND to the app
 * whose field the keyboard serves. An app pack is a package installed in the shadow package
 * manager, whose meta-data gives the folder and file type. A missing config or a missing package
 * must leave the source inert or empty rather than throw.
 */
package sticker;

import static harness.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.baidu.simeji.App;
import com.baidu.simeji.skins.data.SkinManager;
import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Panels job 5: a sticker pack's source lists its stickers (a zip pack by its config and key map,
 * an app's pack by its meta-data) and, with the keyboard on a chat app's field, a sticker sent
 * from the zip pack goes to that app through the share path.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerSourceTest {
    /**
     * Package of the chat app whose input field the keyboard serves; the share intent must target
     * it.
     */
    private static final String CHAT = "com.example.chat";
    /**
     * The same bytes are written for every sticker image entry.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    @Test
    public void zipPackListsItsStickersAndSendsOneToTheFieldsApp() throws Exception {
        Session s = Session.quiet();
        s.startIme();
        // Installed before input starts, so the session's field can belong to it.
        Session.installChatApp(CHAT);
        s.startInputFrom(CHAT);
        // The zip is written before the source is created over it.
        writePack(SkinManager.resolveStickerZip(App.requireInstance(), "party"));

        ZipStickerSource pack = new ZipStickerSource("party");
        // Key party maps to index 0, and with sticker_type=png in the config that index gives
        // sticker0.png.
        assertEquals("sticker0.png", pack.getStickerPath(pack.keyMap.get("party")));

        pack.sendSticker(0);
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // The share intent may start later than the call, so the test waits until one is queued.
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent shared = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(CHAT, shared.getPackage());
        // The sticker travels as a stream extra.
        assertTrue(shared.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void appPackListsItsStickersFromItsMetaData() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.stickers";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        // The path is built from folder and type: index 3 with folder stickers and type png gives
        // stickers/sticker3.png.
        info.applicationInfo.metaData.putString("sticker_dir", "stickers");
        info.applicationInfo.metaData.putString("sticker_type", "png");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        assertEquals("stickers/sticker3.png", new ApkStickerSource("com.example.stickers").getStickerPath(3));
    }

    /** A zip pack without its config keeps its key map and sends nothing, rather than crash. */
    @Test
    public void zipPackWithoutConfigKeepsItsKeyMapAndSendsNothing() throws Exception {
        Session s = Session.quiet();
        s.startIme();
        Session.installChatApp(CHAT);
        s.startInputFrom(CHAT);
        // The pack holds only a key map and a send image, with no config entry.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(SkinManager.resolveStickerZip(App.requireInstance(), "plain")))) {
            put(zip, "keymap.json", "{\"party\":0}".getBytes(StandardCharsets.UTF_8));
            put(zip, "sticker0_send.png", PNG);
        }

        ZipStickerSource pack = new ZipStickerSource("plain");
        assertEquals(Integer.valueOf(0), pack.keyMap.get("party"));
        pack.sendSticker(0);
        // No activity is started, because without a config the send goes nowhere.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** An app's pack that is not installed is made with no stickers, rather than crash. */
    @Test
    public void appPackNotInstalledHasNoStickers() {
        // An uninstalled package yields an empty key map.
        assertTrue(new ApkStickerSource("com.example.gone").keyMap.isEmpty());
    }

    private static void writePack(String path) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
            // The config is key=value text that names the image type.
            put(zip, "config", "sticker_type=png".getBytes(StandardCharsets.UTF_8));
            put(zip, "keymap.json", "{\"party\":0}".getBytes(StandardCharsets.UTF_8));
            put(zip, "sticker0.png", PNG);
            // Each sticker has a display image and a matching _send image.
            put(zip, "sticker0_send.png", PNG);
        }
    }

    private static void put(ZipOutputStream zip, String name, byte[] bytes) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        // Each entry is closed before the next begins, so its bytes stay its own.
        zip.closeEntry();
    }
}
