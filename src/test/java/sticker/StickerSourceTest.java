package sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.baidu.simeji.App;
import com.baidu.simeji.skins.data.SkinManager;
import harness.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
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
    private static final String CHAT = "com.example.chat";
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    @Test
    public void zipPackListsItsStickersAndSendsOneToTheFieldsApp() throws Exception {
        Session s = new Session(new PrintStream(new ByteArrayOutputStream()));
        s.startIme();
        installChatApp();
        startInputFrom(s, CHAT);
        writePack(SkinManager.resolveStickerZip(App.requireInstance(), "party"));

        ZipStickerSource pack = new ZipStickerSource("party");
        assertEquals("sticker0.png", pack.getStickerPath(pack.keyMap.get("party")));

        pack.sendSticker(0);
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200 && app.peekNextStartedActivity() == null; i++) {
            Thread.sleep(30);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        Intent shared = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(CHAT, shared.getPackage());
        assertTrue(shared.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void appPackListsItsStickersFromItsMetaData() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.stickers";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("sticker_dir", "stickers");
        info.applicationInfo.metaData.putString("sticker_type", "png");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        assertEquals("stickers/sticker3.png", new ApkStickerSource("com.example.stickers").getStickerPath(3));
    }

    private static void writePack(String path) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
            put(zip, "config", "sticker_type=png".getBytes(StandardCharsets.UTF_8));
            put(zip, "keymap.json", "{\"party\":0}".getBytes(StandardCharsets.UTF_8));
            put(zip, "sticker0.png", PNG);
            put(zip, "sticker0_send.png", PNG);
        }
    }

    private static void put(ZipOutputStream zip, String name, byte[] bytes) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }

    /** A chat app that takes shared images. */
    private static void installChatApp() throws Exception {
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName share = new ComponentName(CHAT, CHAT + ".Share");
        pm.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(share, filter);
    }

    private static void startInputFrom(Session s, String packageName) throws Exception {
        EditorInfo info = new EditorInfo();
        InputConnection ic = s.field.onCreateInputConnection(info);
        info.packageName = packageName;
        Method start = InputMethodService.class.getDeclaredMethod("doStartInput",
                InputConnection.class, EditorInfo.class, boolean.class);
        start.setAccessible(true);
        start.invoke(s.ime.get(), ic, info, true);
        s.ime.get().onStartInputView(info, true);
    }
}
