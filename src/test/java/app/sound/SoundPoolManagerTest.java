package app.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.ListenerRegistry;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.baidu.simeji.inputview.candidate.subcandidate.CandidateThemeView;
import com.baidu.simeji.skins.customskin.CustomSkinActivity;
import com.baidu.simeji.skins.data.SkinDataSource;
import com.baidu.simeji.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import app.caldavia.CaldaVia;
import app.caldavia.CaldaViaStore;
import app.theme.ThemeFileResolver;
import harness.Reflect;
import harness.Session;
import harness.Views;
import prefs.UserPreference;

/**
 * Skins job 6: an applied skin's key sound plays on a key press through SoundPoolManager. The
 * skin's keyboard json names the sound of its first key (q); applying the skin loads the sound,
 * and touching q plays it: a built-in sound saved in the editor, a skin applied while the keyboard
 * is hidden and one applied from the keyboard's theme panel while it shows, at the user's volume
 * and not with the user's key sound switch off.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundPoolManagerTest {

    @Test
    public void appliedSkinsKeySoundPlaysOnKeyPress() throws Exception {
        // A built-in key sound (the sound tab's Drum, in the app's assets) chosen in the custom-skin
        // editor over a photo and saved: the new skin, applied, holds it (the save turns sounds on).
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                        app.getPackageName(), "com.baidu.simeji.SimejiIME", "keyboard", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/com.baidu.simeji.SimejiIME");
        File photo = new File(app.getFilesDir(), "photo.png");
        Files.copy(getClass().getResourceAsStream("/customskin/photo.png"), photo.toPath());
        ActivityController<CustomSkinActivity> editor = Robolectric.buildActivity(CustomSkinActivity.class).setup();
        editor.get().onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("outpath", photo.getPath()));
        ViewGroup tabs = editor.get().findViewById(R.id.skin_view_pager_tabs);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        Bar.rest();
        RecyclerView builtIn = ((Fragment) Reflect.declaredField(editor.get(), CustomSkinActivity.class, "musicFragment"))
                .getView().findViewById(R.id.custom_skin_button_recycler_view);
        builtIn.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        builtIn.layout(0, 0, 1080, 1920);
        // After the tab's header and its first item (no sound).
        builtIn.getChildAt(2).performClick();
        editor.get().findViewById(R.id.next_btn_content).performClick();
        assertTrue(Bar.settle(() -> Shadows.shadowOf(editor.get()).getResultIntent() != null));
        editor.pause().stop().destroy();
        File drum = new File(SkinDataSource.getGalleryPath(ThemeManager.getInstance().getThemeId2()), "res/raw/drum.ogg");

        // The keyboard starts on a field, its number row on, and switches the skin in: q plays the drum.
        UserPreference.putBoolean(app, "key_number_row_enabled", true);
        Session s = Session.quiet();
        s.startIme();
        Map<?, ?> drums = (Map<?, ?>) Reflect.declaredField(SoundPoolManager.getInstance(), SoundPoolManager.class, "soundIds");
        assertTrue("the built-in sound loads", Bar.settle(() -> drums.containsKey("drum")));
        ShadowSoundPool drumPool = Shadows.shadowOf((SoundPool) Reflect.declaredField(SoundPoolManager.getInstance(),
                SoundPoolManager.class, "soundPool"));
        drumPool.notifyPathLoaded(drum.getPath(), true);
        Bar.rest();
        s.press('q');
        assertTrue("q plays the drum", Bar.settle(() -> drumPool.wasPathPlayed(drum.getPath())));
        UserPreference.putBoolean(app, "key_number_row_enabled", false);

        // A custom skin whose keyboard json gives its first key (q) the sound "click".
        File sound = skin("clicks", "click");
        // The user sets the key sound volume to 30 (the sound panel stores it so).
        UserPreference.putInt(s.ime.get(), "key_keyboard_music_volume", 30);
        // The keyboard's start switches to the stored theme on a worker: that switch settles first.
        Views.waitFor(() -> ThemeManager.getInstance().getTheme() != null);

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
        Views.waitFor(() -> ids.containsKey("click"));
        ShadowSoundPool pool = Shadows.shadowOf((SoundPool) Reflect.declaredField(manager, "soundPool"));
        pool.notifyPathLoaded(sound.getPath(), true);

        s.press('q');
        Views.waitFor(() -> pool.wasPathPlayed(sound.getPath()));
        assertTrue("q plays the skin's click", pool.wasPathPlayed(sound.getPath()));
        assertEquals(0.3f, pool.getPathPlaybacks(sound.getPath()).get(0).leftVolume, 0.001f);

        // Applied while the keyboard shows (on a new field, its toolbar up): a second skin, tapped
        // in the keyboard's quick theme panel, is switched in at once, and q plays its sound once
        // the panel is left.
        File tap = skin("taps", "tap");
        s.showOn(s.newField(InputType.TYPE_CLASS_TEXT));
        new CaldaViaStore(s.ime.get()).insert(new CaldaVia("", "taps", 1, -1, -1, System.currentTimeMillis()));
        Bar.tap(InputViewSwitcher.getInstance().getCandidateMenu().findViewById(R.id.control_skin));
        assertTrue(Bar.settle(() -> panel() != null));
        GLRecyclerView custom = (GLRecyclerView) panel().findViewById(R.id.recycler_custom);
        assertTrue(Bar.settle(() -> custom.getChildCount() > 1));
        Bar.rest();
        // After the add-a-skin item.
        Bar.tap(custom.getChildAt(1));
        assertTrue("the tapped skin's sound loads", Bar.settle(() -> ids.containsKey("tap")));
        s.sendCode(-16);
        ShadowSoundPool taps = Shadows.shadowOf((SoundPool) Reflect.declaredField(manager, SoundPoolManager.class, "soundPool"));
        taps.notifyPathLoaded(tap.getPath(), true);
        s.press('q');
        assertTrue("q plays the new skin's tap", Bar.settle(() -> taps.wasPathPlayed(tap.getPath())));

        // The user turns key sounds off: q is silent.
        UserPreference.putBoolean(s.ime.get(), "key_keyboard_music_enable_switch", false);
        taps.clearPlayed();
        s.press('q');
        Bar.rest();
        assertFalse(taps.wasPathPlayed(tap.getPath()));

        // Sounds on again, the user opens the custom-skin editor on a photo (its preview keyboard
        // shows) and leaves it without saving: the keyboard, in the same session, still types and q
        // still plays the skin's tap.
        UserPreference.putBoolean(s.ime.get(), "key_keyboard_music_enable_switch", true);
        s.hide();
        ActivityController<CustomSkinActivity> left = Robolectric.buildActivity(CustomSkinActivity.class).setup();
        left.get().onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("outpath", photo.getPath()));
        Bar.rest();
        left.pause().stop().destroy();
        s.showOn(s.field);
        assertTrue("the skin's sound loads again", Bar.settle(() -> ids.containsKey("tap")));
        ShadowSoundPool again = Shadows.shadowOf((SoundPool) Reflect.declaredField(manager, SoundPoolManager.class, "soundPool"));
        again.notifyPathLoaded(tap.getPath(), true);
        s.press('q');
        assertTrue("q plays the skin's tap after the editor", Bar.settle(() -> again.wasPathPlayed(tap.getPath())));
    }

    /**
     * Loads asked with no pool and none building (the editor's pause released it) wait for the
     * pool their load builds: it doesn't drop them.
     */
    @Test
    public void soundAskedAfterReleaseLoads() throws Exception {
        ListenerRegistry.getInstance().release();
        // A downloaded sound picked in the editor's sound tab: its folder's res/raw/preview.ogg.
        File sound = new File(RuntimeEnvironment.getApplication().getFilesDir(), "beep/res/raw/preview.ogg");
        sound.getParentFile().mkdirs();
        sound.createNewFile();
        SoundPoolManager.getInstance().loadPreviewSounds(sound.getParentFile().getParentFile().getParent());
        Map<?, ?> ids = (Map<?, ?>) Reflect.declaredField(SoundPoolManager.getInstance(), "soundIds");
        Views.waitFor(() -> ids.containsKey("preview"));
    }

    private static CandidateThemeView panel() {
        return Bar.find(InputViewSwitcher.getInstance().getKeyboardRegion(), CandidateThemeView.class);
    }

    /** A custom skin in the gallery (config, drawables, raw files) whose q key has the sound. */
    private static File skin(String id, String sound) throws Exception {
        File skin = new File(ThemeFileResolver.getGalleryLocalDir() + id);
        new File(skin, "res/drawable").mkdirs();
        new File(skin, "res/xml").mkdirs();
        Files.write(new File(skin, "res/xml/skin_" + id + "_config.xml").toPath(), ("<configuration version=\"1\">"
                + "<module type=\"keyboard\"><item name=\"background\" type=\"color\" value=\"#FF000000\" />"
                + "</module></configuration>").getBytes(StandardCharsets.UTF_8));
        File raw = new File(skin, "res/raw");
        raw.mkdirs();
        Files.write(new File(raw, "keyboard_10_9_9.json").toPath(),
                ("[[{\"background\":\"\",\"sound\":\"" + sound + "\"}]]").getBytes(StandardCharsets.UTF_8));
        File file = new File(raw, sound + ".ogg");
        file.createNewFile();
        return file;
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
