package app.sound;

import static org.junit.Assert.assertTrue;

import android.media.SoundPool;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/** Skins job 6: a skin's key sound, once loaded, plays on a key press through SoundPoolManager. */
@RunWith(RobolectricTestRunner.class)
public class SoundPoolManagerTest {

    @Test
    public void loadedSkinSoundPlaysOnKeyPress() throws Exception {
        File skin = new File(RuntimeEnvironment.getApplication().getFilesDir(), "skin");
        File sound = new File(skin, "res/raw/preview.ogg");
        sound.getParentFile().mkdirs();
        sound.createNewFile();

        // As the skin preview does: the pool first, then the skin's sounds.
        SoundPoolManager manager = SoundPoolManager.getInstance();
        manager.initSoundPool();
        SoundPool pool = null;
        for (int i = 0; i < 100 && pool == null; i++) {
            Thread.sleep(20);
            pool = (SoundPool) field(manager, "soundPool");
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        manager.loadPreviewSounds(skin.getPath());
        Map<?, ?> ids = (Map<?, ?>) field(manager, "soundIds");
        for (int i = 0; i < 100 && !ids.containsKey("preview"); i++) {
            Thread.sleep(20);
        }
        ShadowSoundPool shadow = Shadows.shadowOf(pool);
        shadow.notifyPathLoaded(skin.getPath() + "/res/raw/preview.ogg", true);
        Thread.sleep(100);
        shadow.clearPlayed();

        manager.schedulePlay("preview", true, 50);
        Thread.sleep(100);
        assertTrue(shadow.wasPathPlayed(sound.getPath()));
        manager.release();
    }

    private static Object field(Object target, String name) throws ReflectiveOperationException {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
