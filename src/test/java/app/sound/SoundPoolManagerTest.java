package app.sound;

import static org.junit.Assert.assertTrue;

import android.media.SoundPool;
import android.os.Looper;

import com.baidu.simeji.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import app.theme.ThemeFileResolver;
import harness.Reflect;
import harness.Session;

/**
 * Skins job 6: an applied skin's key sound plays on a key press through SoundPoolManager. The
 * skin's keyboard json names the sound of its first key (q); applying the skin loads the sound,
 * and touching q plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundPoolManagerTest {

    @Test
    public void appliedSkinsKeySoundPlaysOnKeyPress() throws Exception {
        Session s = new Session(new PrintStream(new ByteArrayOutputStream()));
        s.startIme();
        // A custom skin (its config, drawables and raw files) whose keyboard json gives its first
        // key (q) the sound "click".
        File skin = new File(ThemeFileResolver.getGalleryLocalDir() + "clicks");
        new File(skin, "res/drawable").mkdirs();
        new File(skin, "res/xml").mkdirs();
        Files.write(new File(skin, "res/xml/skin_clicks_config.xml").toPath(), ("<configuration version=\"1\">"
                + "<module type=\"keyboard\"><item name=\"background\" type=\"color\" value=\"#FF000000\" />"
                + "</module></configuration>").getBytes(StandardCharsets.UTF_8));
        File raw = new File(skin, "res/raw");
        raw.mkdirs();
        Files.write(new File(raw, "keyboard_10_9_9.json").toPath(),
                "[[{\"background\":\"\",\"sound\":\"click\"}]]".getBytes(StandardCharsets.UTF_8));
        File sound = new File(raw, "click.ogg");
        sound.createNewFile();
        // The keyboard's start switches to the stored theme on a worker: that switch settles first.
        for (int i = 0; i < 50 && ThemeManager.getInstance().getTheme() == null; i++) {
            idle();
        }

        // Applied from the skins screen while the keyboard is hidden; it shows on the field again.
        s.hide();
        ThemeManager.getInstance().setThemeType(5);
        ThemeManager.getInstance().setThemeId("clicks");
        ThemeManager.getInstance().resetTheme(s.ime.get());
        SoundPoolManager manager = SoundPoolManager.getInstance();
        Map<?, ?> ids = (Map<?, ?>) Reflect.declaredField(manager, "soundIds");
        for (int i = 0; i < 100 && !ids.containsKey("click"); i++) {
            idle();
        }
        s.showOn(s.field);
        for (int i = 0; i < 100 && !ids.containsKey("click"); i++) {
            idle();
        }
        ShadowSoundPool pool = Shadows.shadowOf((SoundPool) Reflect.declaredField(manager, "soundPool"));
        pool.notifyPathLoaded(sound.getPath(), true);

        s.press('q');
        for (int i = 0; i < 50 && !pool.wasPathPlayed(sound.getPath()); i++) {
            idle();
        }
        assertTrue("q plays the skin's click", pool.wasPathPlayed(sound.getPath()));
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
