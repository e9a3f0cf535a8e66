package com.baidu.simeji.skins.customskin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.PrefStringUtils;
import app.sound.SoundPoolManager;
import app.util2.FileUtils;
import com.baidu.simeji.skins.data.CustomSkinLoader;
import com.baidu.simeji.skins.data.SkinDataSource;
import com.baidu.simeji.theme.ThemeManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.baidu.simeji.skins.customskin.cropper.CropActivity;
import com.baidu.simeji.skins.customskin.cropper.SkinEasyCreator;
import com.baidu.simeji.skins.customskin.cropper.widget.GestureImageView;
import com.baidu.simeji.skins.customskin.cropper.widget.view.TransformImageView;
import com.baidu.simeji.skins.customskin.imagepickerold.AboveImagePickerActivity;
import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.theme.effect.ThemeLoader;
import app3.ApiUrls;
import com.baidu.facemoji.glframework.theme.Layer;
import com.baidu.simeji.theme.GLThemeManager;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import server.ReplacementServer;
import server.SkinEndpoints;
import harness.Reflect;
import harness.Session;
import harness.Views;
import skin.Skin;

/**
 * Skins job 3: the custom-skin editor. A photo (a test file) is picked, cropped, dressed on the
 * editor's tabs and saved; the new skin is listed and applied.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomSkinEditorTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void pickedPhotoBecomesTheAppliedCustomSkin() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.png");
        try (InputStream in = getClass().getResourceAsStream("/customskin/photo.png")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        // The music tab offers a key sound, already downloaded (its icon and folder are there).
        PrefStringUtils.putString("key_custom_skin_music_net_info",
                "[{\"id\":\"m1\",\"title\":\"click\",\"zip\":\"http://127.0.0.1/m1.zip\",\"md5_zip\":\"0\"}]");
        new File(CustomSkinLoader.getMusicPreNewPath("m1", "click") + ".png").createNewFile();
        File sound = new File(CustomSkinLoader.getMusicPath("m1", "click"), "res/raw/preview.ogg");
        sound.getParentFile().mkdirs();
        Files.copy(photo.toPath(), sound.toPath(), StandardCopyOption.REPLACE_EXISTING);

        // The button tab offers the server's button (stubs/server/skin/custom/button/round),
        // already downloaded: its preview and zip are where the download puts them.
        PrefStringUtils.putString("key_custom_skin_button_net_info",
                "[{\"id\":\"round\",\"title\":\"round\",\"zip\":\"http://127.0.0.1/round.zip\",\"md5_zip\":\"0\"}]");
        String button = CustomSkinLoader.getButtonPath("round", "round");
        Files.copy(new File("stubs/server/skin/custom/button/round/preview.png").toPath(),
                new File(CustomSkinLoader.getBtnPreNewPath("round", "round") + ".png").toPath());
        Files.copy(new File("stubs/server/skin/custom/button/round.zip").toPath(), new File(button + ".zip").toPath());

        // So does the font tab (stubs/server/skin/custom/font/ogham).
        PrefStringUtils.putString("key_custom_skin_font_net_info",
                "[{\"id\":\"ogham\",\"title\":\"ogham\",\"zip\":\"http://127.0.0.1/ogham.zip\",\"md5_zip\":\"0\"}]");
        String font = CustomSkinLoader.getCropFontPath("ogham", "ogham");
        Files.copy(new File("stubs/server/skin/custom/font/ogham/preview.png").toPath(),
                new File(CustomSkinLoader.getCropFontPrePath("ogham", "ogham") + ".png").toPath());
        Files.copy(new File("stubs/server/skin/custom/font/ogham.zip").toPath(), new File(font + ".zip").toPath());

        // The catalogue, fetched from the server as the image picker fetches it (stubs/server/skin/
        // custom): its background effect (glow) and effect (spark) are listed once their previews are in.
        ReplacementServer server = ReplacementServer.start(0);
        SkinEndpoints.install(server);
        ApiUrls.setBaseUrl(server.getBaseUrl());
        CountDownLatch fetched = new CountDownLatch(1);
        CustomSkinNetManager.fetchSkinData(false, fetched::countDown);
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        String bgEffect = CustomSkinLoader.getCropBgEffectPrePath("glow", "glow");
        String effect = CustomSkinLoader.getEffectPath("spark", "spark");
        Views.waitFor(() -> new File(bgEffect + ".png").isFile()
                && new File(CustomSkinLoader.getEffPreNewPath("spark", "spark") + ".png").isFile());

        // The keyboard is enabled and chosen (a saved skin is applied only then).
        Shadows.shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                        app.getPackageName(), "com.baidu.simeji.SimejiIME", "keyboard", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/com.baidu.simeji.SimejiIME");
        // The device has storage with room for the crop.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);

        // The keyboard runs on a field before the editor opens.
        Session session = Session.quiet();
        session.startIme();

        Intent start = new Intent(app, CustomSkinActivity.class).putExtra("extra_entry", 1);
        ActivityController<CustomSkinActivity> editorController =
                Robolectric.buildActivity(CustomSkinActivity.class, start).setup();
        CustomSkinActivity editor = editorController.get();
        ShadowActivity.IntentForResult pickerRequest = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(AboveImagePickerActivity.class.getName(), pickerRequest.intent.getComponent().getClassName());

        // The picker asks the system's photo picker, which returns the photo.
        AboveImagePickerActivity picker = Robolectric.buildActivity(AboveImagePickerActivity.class,
                pickerRequest.intent).setup().get();
        ShadowActivity.IntentForResult photoRequest = Shadows.shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, photoRequest.intent.getAction());
        Shadows.shadowOf(picker).receiveResult(photoRequest.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Views.waitFor(() -> Shadows.shadowOf(picker).getResultIntent() != null);
        Shadows.shadowOf(editor).receiveResult(pickerRequest.intent, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        Views.waitFor(() -> Shadows.shadowOf(editor).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult cropRequest = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), cropRequest.intent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropRequest.intent).setup().get();
        idle();
        crop.findViewById(R.id.next_btn_content).performClick();
        Views.waitFor(() -> Shadows.shadowOf(crop).getResultIntent() != null);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(crop).getResultCode());
        Shadows.shadowOf(editor).receiveResult(cropRequest.intent, Shadows.shadowOf(crop).getResultCode(),
                Shadows.shadowOf(crop).getResultIntent());
        Views.waitFor(() -> field(editor, "sourceBitmap") != null);
        assertNotNull("the cropped photo is the editor's background", field(editor, "sourceBitmap"));

        // The button, on the first tab: it is unpacked and becomes the preview's keys.
        RecyclerView buttonList = buttonFragment(editor).getView().findViewById(R.id.custom_skin_button_recycler_view);
        layout(buttonList);
        row(buttonList, buttonFragment(editor).buttonAdapter.getHeaderCount()).itemView.performClick();
        Views.waitFor(() -> button.equals(field(field(editor, "editor"), "buttonPath")));
        assertEquals(button, field(field(editor, "editor"), "buttonPath"));

        // The font, on the third tab: it is unpacked and becomes the preview's font.
        ViewGroup tabs = editor.findViewById(R.id.skin_view_pager_tabs);
        tabs.getChildAt(2).performClick();
        Views.waitFor(() -> editor.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CustomSkinFontFragment && f.getView() != null));
        CustomSkinFontFragment fontTab = null;
        for (androidx.fragment.app.Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomSkinFontFragment) fontTab = (CustomSkinFontFragment) f;
        }
        RecyclerView fontList = fontTab.getView().findViewById(R.id.custom_skin_button_recycler_view);
        int fontItem = 0;
        for (Object item : (List<?>) field(fontTab, "items")) {
            if (item instanceof com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo
                    && "ogham".equals(((com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo) item).getId())) break;
            fontItem++;
        }
        fontList.scrollToPosition(fontItem + 1);
        layout(fontList);
        // After the list's header.
        fontList.findViewHolderForAdapterPosition(fontItem + 1).itemView.performClick();
        Views.waitFor(() -> font.equals(field(field(editor, "editor"), "fontPath")));
        assertEquals(font, field(field(editor, "editor"), "fontPath"));

        // The background effect, on the second tab: downloaded, unpacked and set behind the keys.
        pickBackgroundEffect(editor, "glow", bgEffect);
        assertEquals(bgEffect + "/res", field(field(editor, "editor"), "currentSkinPath"));

        // The effect, on the fifth tab: downloaded, unpacked and set as the keys' tap effect.
        tabs.getChildAt(4).performClick();
        Views.waitFor(() -> editor.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CustomSkinEffectFragment && f.getView() != null));
        CustomSkinEffectFragment fxTab = fragment(editor, CustomSkinEffectFragment.class);
        RecyclerView fxList = fxTab.getView().findViewById(R.id.custom_skin_button_recycler_view);
        List<?> effects = (List<?>) field(fxTab, "effectList");
        int fxItem = 0;
        while (!"spark".equals(((com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo) effects.get(fxItem)).getId())) fxItem++;
        fxList.scrollToPosition(fxItem + 1);
        layout(fxList);
        fxList.findViewHolderForAdapterPosition(fxItem + 1).itemView.performClick();
        Views.waitFor(() -> (effect + "/res").equals(field(field(editor, "editor"), "themeResourceDir")));
        assertEquals(effect + "/res", field(field(editor, "editor"), "themeResourceDir"));

        // The key sound, on its tab (the last): the chosen sound is loaded and its sample plays
        // through SoundPoolManager (jobs 3 and 6).
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        Views.waitFor(() -> editor.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CustomSkinMusicFragment && f.getView() != null));
        RecyclerView musicList = musicFragment(editor).getView().findViewById(R.id.custom_skin_button_recycler_view);
        layout(musicList);
        // The offered sound is the last item, before the list's footer.
        musicList.getChildAt(musicList.getChildCount() - 2).performClick();
        Views.waitFor(() -> sound.getParentFile().getParentFile().getParent().equals(field(field(editor, "editor"), "skinName")));
        assertEquals(sound.getParentFile().getParentFile().getParent(), field(field(editor, "editor"), "skinName"));
        java.util.Map<?, ?> sounds = (java.util.Map<?, ?>) field(SoundPoolManager.getInstance(), "soundIds");
        Views.waitFor(() -> sounds.containsKey("preview"));
        assertTrue("its sample is loaded to play", sounds.containsKey("preview"));
        // Once the pool has it, the sample plays.
        ShadowSoundPool pool = Shadows.shadowOf((SoundPool) field(SoundPoolManager.getInstance(), "soundPool"));
        pool.notifyPathLoaded(sound.getPath(), true);
        Views.waitFor(() -> pool.wasPathPlayed(sound.getPath()));
        assertTrue(pool.wasPathPlayed(sound.getPath()));

        editor.findViewById(R.id.next_btn_content).performClick();
        Views.waitFor(() -> Shadows.shadowOf(editor).getResultIntent() != null);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
        String id = Shadows.shadowOf(editor).getResultIntent().getStringExtra("id");

        // Applied as the custom skin, with the chosen button, font and key sound in its folder, and listed.
        assertEquals(5, ThemeManager.getInstance().getThemeType());
        assertEquals(id, ThemeManager.getInstance().getThemeId2());
        assertTrue(new File(SkinDataSource.getGalleryPath(id), "res/raw/preview.ogg").isFile());
        assertTrue(new File(SkinDataSource.getGalleryPath(id), "res/drawable/key_round.png").isFile());
        assertTrue(new File(SkinDataSource.getGalleryPath(id), "res/raw/font.ttf").isFile());
        // The record is written on a worker thread: the list is read again until it holds it.
        List<Skin> listed = new ArrayList<>();
        Views.waitFor(() -> {
            new CustomSkinLoader().addObserver(list -> {
                if (list != null) {
                    listed.addAll(list);
                }
            });
            return !listed.isEmpty();
        });
        assertEquals(id, listed.get(0).id);

        // The editor closes. The keyboard, shown next in the same session, switches the skin in:
        // its effect engine reads the skin's GL folder, the background effect's layer over the
        // saved photo and the tap effect's particles.
        editorController.pause().stop().destroy();
        File glRes = new File(SkinDataSource.getGalleryPath(id), "gl_res");
        session.showOn(session.newField(android.text.InputType.TYPE_CLASS_TEXT));
        Views.waitFor(() -> GLThemeManager.getInstance().getThemeEngine() != null
                && glRes.getPath().equals(GLThemeManager.getInstance().getThemeEngine().getThemeDir()));
        ThemeLoader engine = GLThemeManager.getInstance().getThemeEngine();
        assertEquals(glRes.getPath(), engine.getThemeDir());
        assertEquals(1, engine.getResources().getMainLayer().getLayers().size());
        Layer background = engine.getBackgroundView().layers.lists.get(0);
        assertTrue(new File(glRes, background.texture).isFile());
        assertTrue(new File(glRes, background.colorMap).isFile());
        assertTrue(new File(glRes, engine.getEffectView().layers.lists.get(0).config).isFile());
        // And it types.
        session.type("hi");
        Views.waitFor(() -> "hi".contentEquals(session.field.getText()));
        server.stop();
    }

    /**
     * Effects job 2 from a skin the user can get: the server's "tap" button carries a tap effect
     * (res/raw/tap_effect.json and its image). Picked in the editor and saved, the keyboard sets the
     * app's default tap effect up with the image, and a key press starts its particles.
     */
    @Test
    public void serversTapEffectButtonShowsOnKeyPresses() throws Exception {
        // The device has storage with room (the app took it for unmounted at its start).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Session session = Session.quiet();
        session.startServer();
        session.startIme();
        CustomSkinActivity editor = editorWithPhoto();
        String button = CustomSkinLoader.getButtonPath("tap", "tap");
        RecyclerView buttonList = buttonFragment(editor).getView().findViewById(R.id.custom_skin_button_recycler_view);
        layout(buttonList);
        int item = buttonFragment(editor).buttonAdapter.getHeaderCount();
        while (!((com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo) buttonFragment(editor).buttonAdapter.getItem(item)).getId().equals("tap")) item++;
        row(buttonList, item).itemView.performClick();
        Views.waitFor(() -> button.equals(field(field(editor, "editor"), "buttonPath")));

        String skin = saveAndTypeOn(session, editor) + "/gl_res";
        // The skin's tap effect: its image and the default tap effect beside it in the skin's GL
        // folder, shown by the keyboard.
        Views.waitFor(() -> hasTapLayer(skin));
        assertTrue(new File(skin, "gleffect_0.png").isFile());
        layers.LayerManager effects = GLThemeManager.getInstance().getThemeEngine().getResources();
        app.scene3.ParticleBatch hearts = (app.scene3.ParticleBatch) ((render.layer.LayerGroup) Reflect.declaredField(
                effects, layers.LayerManager.class, "primaryGroup")).getLayers().get(0).getLayer();
        com.baidu.facemoji.glframework.viewsystem.view.GLView tapView = layers.EffectSkin.view(R.id.kbd_gltap_effect_layer);
        // The hearts of the typing above end.
        Views.waitFor(() -> {
            android.os.SystemClock.sleep(100);
            layers.EffectSkin.frame(tapView);
            return shown(hearts) == 0;
        });
        assertTrue(session.press('a'));
        layers.EffectSkin.frame(tapView);
        assertTrue("a key press starts the hearts", shown(hearts) > 0);

        // The stored skin loaded again, as the keyboard's next start loads it: its tap effect is
        // set up already (once) and comes back from the skin's GL folder.
        GLThemeManager.getInstance().applyThemeInBackground(app, "", false);
        ThemeManager.getInstance().resetTheme(session.ime.get());
        Views.waitFor(() -> hasTapLayer(skin));
        assertEquals(1, GLThemeManager.getInstance().getThemeEngine().getEffectView().layers.lists.size());
    }

    /**
     * Effects jobs 3 to 5 from a skin the user can get: the server's "scene" background effect,
     * picked on the editor's background-effect tab and saved, is a 3D scene in the keyboard's
     * background layer. The scene
     * starts from the skin's files; its script runs on the frames, on a key press (onTouchDown) and
     * on the tilt sensor, moving its model node; the scene's init runs with the view's size.
     */
    @Test
    public void serversSceneEffectRunsItsScriptOnKeyPresses() throws Exception {
        Shadows.shadowOf((android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        // The device has storage with room (the app took it for unmounted at its start).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Session session = Session.quiet();
        session.startServer();
        session.startIme();
        CustomSkinActivity editor = editorWithPhoto();
        String bgEffect = CustomSkinLoader.getCropBgEffectPrePath("scene", "scene");
        pickBackgroundEffect(editor, "scene", bgEffect);
        // A button picked after it (the server's tap one, with its tap effect) leaves the scene behind the keys.
        String tap = CustomSkinLoader.getButtonPath("tap", "tap");
        RecyclerView buttonList = buttonFragment(editor).getView().findViewById(R.id.custom_skin_button_recycler_view);
        layout(buttonList);
        int item = buttonFragment(editor).buttonAdapter.getHeaderCount();
        while (!((com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo) buttonFragment(editor).buttonAdapter.getItem(item)).getId().equals("tap")) item++;
        row(buttonList, item).itemView.performClick();
        Views.waitFor(() -> tap.equals(field(field(editor, "editor"), "buttonPath")));

        String glRes = saveAndTypeOn(session, editor) + "/gl_res";
        // The button's tap effect joins the scene's layers.
        Views.waitFor(() -> hasTapLayer(glRes));
        layers.LayerManager layerSet = GLThemeManager.getInstance().getThemeEngine().getResources();
        render2.GlOverlayRenderer layer = (render2.GlOverlayRenderer) layerSet.getMainLayer().getLayers().get(0).getLayer();
        app.scene.GameSurface surface = (app.scene.GameSurface) Reflect.declaredField(layer, render2.GlOverlayRenderer.class, "glHelper");
        Views.waitFor(surface::isRunning);
        app.scene.GameEngine scene = surface.getScene().getEngine();
        // Its model node, Ball, built from the scene's file: the model the skin lists, read through the scene's resources.
        Views.waitFor(() -> scene.getRegistry().getRegistry().find("Ball") != null);
        app.scene2.ShapeNode ball = (app.scene2.ShapeNode) scene.getRegistry().getRegistry().find("Ball");
        assertEquals("Key", ball.getNode().getName());
        assertEquals(4, ball.getNode().getMesh().getPositions().getSize());

        // Each frame of the keyboard's background layer runs the script's drawWallpaper: 10 a frame.
        com.baidu.facemoji.glframework.viewsystem.view.GLView backgroundView = layers.EffectSkin.view(R.id.kbd_gltheme_layer);
        // (The first frame sizes the scene; the second, sized, starts it again by its init.)
        layers.EffectSkin.frame(backgroundView);
        layers.EffectSkin.frame(backgroundView);
        // Its init ran with the view's size.
        assertEquals(backgroundView.getWidth(), (int) ((java.util.Map<String, app.script.ScriptValue>)
                Reflect.declaredField(scene.getRegistry(), app.validation.TemplateEngine.class, "globals")).get("CANVAS_WIDTH").floatValue);
        float before = ball.getPosition().x;
        layers.EffectSkin.frame(backgroundView);
        assertEquals(before + 10, ball.getPosition().x, 0f);
        // The keyboard left idle past its 10 s rests its layers; a key held over a frame wakes them and runs its onTouchDown: 100 more (and 10 a frame, resting or not).
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(11));
        layers.EffectSkin.frame(backgroundView);
        // Resting, the scene no longer follows the tilt sensor.
        Shadows.shadowOf((android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                        .setSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER))
                        .setValues(new float[] {2f, 0f, 9.6f}).setTimestamp(0L).build());
        layers.EffectSkin.frame(backgroundView);
        assertEquals(0f, ball.getPosition().y, 0f);
        holdKey(session, 'a', backgroundView);
        layers.EffectSkin.frame(backgroundView);
        assertEquals(before + 100 + 50, ball.getPosition().x, 0f);

        // The tilt sensor runs its onSensorChanged.
        Shadows.shadowOf((android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                        .setSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER))
                        .setValues(new float[] {2f, 0f, 9.6f}).setTimestamp(1L).build());
        layers.EffectSkin.frame(backgroundView);
        assertEquals(40f, ball.getPosition().y, 0f);

        // Shown on another field, the keyboard rests its layers till a key; the key wakes the tilt again.
        session.showOn(session.newField(android.text.InputType.TYPE_CLASS_TEXT));
        holdKey(session, 'a', backgroundView);
        Shadows.shadowOf((android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                        .setSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER))
                        .setValues(new float[] {-1f, 0f, 9.8f}).setTimestamp(2L).build());
        layers.EffectSkin.frame(backgroundView);
        assertEquals(-20f, ball.getPosition().y, 0f);
    }

    /** The keyboard's effect engine reads this folder, with the default tap effect among its tap layers. */
    private static boolean hasTapLayer(String dir) {
        ThemeLoader engine = GLThemeManager.getInstance().getThemeEngine();
        return engine != null && dir.equals(engine.getThemeDir()) && engine.getEffectView() != null
                && engine.getEffectView().layers.lists.stream().anyMatch(l -> "tap_effect.p".equals(l.config));
    }

    /** A finger on a key of the keyboard: down, a frame of the view while it is held, then up. */
    private static void holdKey(Session session, int code, com.baidu.facemoji.glframework.viewsystem.view.GLView view) {
        com.baidu.simeji.inputview.InputViewSwitcher keyboard = com.baidu.simeji.inputview.InputViewSwitcher.getInstance();
        Object key = Reflect.call(keyboard.getCurrentKeyboard(), "getKey", code);
        float x = (Integer) Reflect.call(key, "getX") + (Integer) Reflect.call(key, "getWidth") / 2f;
        float y = (Integer) Reflect.call(key, "getY") + (Integer) Reflect.call(key, "getHeight") / 2f;
        for (com.baidu.facemoji.glframework.viewsystem.view.GLView v = keyboard.getMainKeyboardView(); v != null;
                v = v.getParent() instanceof com.baidu.facemoji.glframework.viewsystem.view.GLView
                        ? (com.baidu.facemoji.glframework.viewsystem.view.GLView) v.getParent() : null) {
            x += v.getLeft() - v.getScrollX();
            y += v.getTop() - v.getScrollY();
        }
        int[] at = new int[2];
        app2.GLViewManager.getInstance().getSurfaceView().getLocationInWindow(at);
        View window = session.ime.get().getWindow().getWindow().getDecorView();
        long t = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0);
        window.dispatchTouchEvent(down);
        idle();
        layers.EffectSkin.frame(view);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0);
        window.dispatchTouchEvent(up);
        idle();
    }

    /** The editor, opened on a keyboard session with the server's catalogue fetched, with a cropped photo. */
    private CustomSkinActivity editorWithPhoto() throws Exception {
        // The keyboard's start checks the storage again, on a worker: that settles first.
        Views.waitFor(() -> Boolean.TRUE.equals(Reflect.staticField(
                "com.baidu.simeji.common.util.ExternalStrageUtil", "mediaMounted")));
        // The app takes its first external files folder's parent for later ones, with "files"
        // (as on a device, whose folder ends in files/): that first look-up comes first here.
        com.baidu.simeji.common.util.ExternalStrageUtil.getExternalFilesDirectory(app);
        CountDownLatch fetched = new CountDownLatch(1);
        CustomSkinNetManager.fetchSkinData(false, fetched::countDown);
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        Views.waitFor(() -> new File(CustomSkinLoader.getBtnPreNewPath("tap", "tap") + ".png").isFile()
                && new File(CustomSkinLoader.getBtnPreNewPath("round", "round") + ".png").isFile()
                && new File(CustomSkinLoader.getCropBgEffectPrePath("scene", "scene") + ".png").isFile());
        Shadows.shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                        app.getPackageName(), "com.baidu.simeji.SimejiIME", "keyboard", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/com.baidu.simeji.SimejiIME");
        File photo = new File(app.getFilesDir(), "photo.png");
        try (InputStream in = getClass().getResourceAsStream("/customskin/photo.png")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        editorController = Robolectric.buildActivity(CustomSkinActivity.class).setup();
        CustomSkinActivity editor = editorController.get();
        // The cropped photo comes back to the editor.
        editor.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("outpath", photo.getPath()));
        idle();
        return editor;
    }

    private ActivityController<CustomSkinActivity> editorController;

    /** Saves the editor's skin, closes the editor, shows the keyboard on a new field and types; the skin's folder. */
    private String saveAndTypeOn(Session session, CustomSkinActivity editor) {
        editor.findViewById(R.id.next_btn_content).performClick();
        Views.waitFor(() -> Shadows.shadowOf(editor).getResultIntent() != null);
        String id = Shadows.shadowOf(editor).getResultIntent().getStringExtra("id");
        editorController.pause().stop().destroy();
        session.showOn(session.newField(android.text.InputType.TYPE_CLASS_TEXT));
        session.type("hi");
        Views.waitFor(() -> "hi".contentEquals(session.field.getText()));
        return SkinDataSource.getGalleryPath(id);
    }

    /** Picks the background effect of this id on the editor's second tab; it is set behind the keys. */
    private static void pickBackgroundEffect(CustomSkinActivity editor, String id, String path) throws Exception {
        ViewGroup tabs = editor.findViewById(R.id.skin_view_pager_tabs);
        tabs.getChildAt(1).performClick();
        Views.waitFor(() -> editor.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CustomSkinBackGroundNewFragment && f.getView() != null));
        CustomSkinBackGroundNewFragment bgTab = fragment(editor, CustomSkinBackGroundNewFragment.class);
        RecyclerView bgList = bgTab.getView().findViewById(R.id.custom_skin_background_recycler_view);
        layout(bgList);
        RecyclerView lens = bgList.findViewById(R.id.lens_recycle_view);
        int bgItem = 0;
        while (!id.equals(bgTab.resourceList.get(bgItem).getId())) bgItem++;
        lens.scrollToPosition(bgItem);
        layout(lens);
        lens.findViewHolderForAdapterPosition(bgItem).itemView.performClick();
        Views.waitFor(() -> (path + "/res").equals(field(field(editor, "editor"), "currentSkinPath")));
    }

    private static int shown(app.scene3.ParticleBatch batch) {
        int count = 0;
        for (int i = 0; i < batch.getParticleCount(); i++) {
            if (batch.getParticle(i).visible) count++;
        }
        return count;
    }

    /** The system's photo picker cancelled: the picker's screen offers the choice again, and its quit icon cancels. */
    @Test
    public void cancelledPhotoPickOffersTheChoiceAgain() throws Exception {
        AboveImagePickerActivity picker = Robolectric.buildActivity(AboveImagePickerActivity.class).setup().get();
        ShadowActivity.IntentForResult first = Shadows.shadowOf(picker).getNextStartedActivityForResult();
        Shadows.shadowOf(picker).receiveResult(first.intent, Activity.RESULT_CANCELED, null);
        idle();
        View choose = picker.findViewById(R.id.choose_photos);
        assertTrue(choose.isShown() && choose.getWidth() > 0 && choose.getHeight() > 0);
        choose.performClick();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, Shadows.shadowOf(picker).getNextStartedActivityForResult().intent.getAction());
        picker.findViewById(R.id.setting_title_back).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(picker).getResultCode());
    }

    @Test
    public void cropWithoutRoomOnTheDeviceCancels() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(app.getFilesDir(), "photo.png");
        try (InputStream in = getClass().getResourceAsStream("/customskin/photo.png")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File out = new File(app.getFilesDir(), "cropped.png");
        Intent intent = new Intent(app, CropActivity.class).putExtra("outpath", out.getPath())
                .putExtra("imguri", Uri.fromFile(photo)).putExtra("mineType", "image/png")
                .putExtra("aspect_x", 320f).putExtra("aspect_y", 227f).putExtra("scale_width", 1200)
                .putExtra("need_aspect", true);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        idle();
        crop.findViewById(R.id.next_btn_content).performClick();

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(crop).getResultCode());
        assertTrue(!out.exists());
    }

    /** A tap on a selected sticker's close handle takes the sticker off the editor's preview (its tap timing on the test's clock). */
    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = "com.baidu.simeji.skins.customskin.cropper.widget")
    public void stickersCloseHandleRemovesIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Session session = Session.quiet();
        session.startServer();
        session.startIme();
        CustomSkinActivity editor = editorWithPhoto();
        GestureImageView sticker = new GestureImageView(editor, null);
        sticker.setImageBitmap(android.graphics.Bitmap.createBitmap(60, 60, android.graphics.Bitmap.Config.ARGB_8888));
        ((com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout) field(editor, "customSkinFrame")).addView(sticker);
        ((List<GestureImageView>) field(editor, "gestureImages")).add(sticker);
        sticker.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(830, View.MeasureSpec.EXACTLY));
        sticker.layout(0, 0, 1080, 830);
        sticker.setActive(true);
        sticker.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 830, android.graphics.Bitmap.Config.ARGB_8888)));
        android.graphics.RectF close = (android.graphics.RectF) field(sticker, "closeRect");
        long now = android.os.SystemClock.uptimeMillis();
        sticker.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, close.centerX(), close.centerY(), 0));
        sticker.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, close.centerX(), close.centerY(), 0));
        assertTrue(sticker.getParent() == null && ((List<?>) field(editor, "gestureImages")).isEmpty());
    }

    /** A crop screen that loses focus while its photo loads (the notification shade pulled down) crops once focus is back. */
    @Test
    public void cropThatLostFocusWhileLoadingCropsOnceFocusReturns() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File photo = new File(app.getFilesDir(), "photo.png");
        try (InputStream in = getClass().getResourceAsStream("/customskin/photo.png")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The photo is decoded only once the shade is down.
        CountDownLatch shadeDown = new CountDownLatch(1);
        Shadows.shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.fromFile(photo), () -> {
            try {
                if (Looper.myLooper() != Looper.getMainLooper()) shadeDown.await();
                return new FileInputStream(photo);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Intent intent = new Intent(app, CropActivity.class).putExtra("outpath", new File(app.getFilesDir(), "cropped.png").getPath())
                .putExtra("imguri", Uri.fromFile(photo)).putExtra("mineType", "image/png");
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class, intent).setup();
        CropActivity crop = controller.get();
        controller.windowFocusChanged(false);
        shadeDown.countDown();
        TransformImageView image = crop.findViewById(R.id.image_view_crop);
        Views.waitFor(() -> image.getViewBitmap() != null);
        controller.windowFocusChanged(true);
        crop.findViewById(R.id.next_btn_content).performClick();
        Views.waitFor(() -> Shadows.shadowOf(crop).getResultIntent() != null);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(crop).getResultCode());
    }

    /** The crop screen's easy preview of a photo: the preview keyboard is built in the screen's keyboard frame, the photo its background. */
    @Test
    public void easyPreviewShowsThePhotoUnderThePreviewKeyboard() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.png");
        try (InputStream in = getClass().getResourceAsStream("/customskin/photo.png")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent intent = new Intent(app, CropActivity.class).putExtra("outpath", new File(app.getFilesDir(), "cropped.png").getPath())
                .putExtra("imguri", Uri.fromFile(photo)).putExtra("mineType", "image/png");
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        idle();
        ViewGroup frame = crop.findViewById(R.id.fl_keyboard_container);
        SkinEasyCreator creator = (SkinEasyCreator) field(crop, "skinEasyCreator");
        creator.showImage(photo.getPath(), frame, false, crop.findViewById(R.id.drawing_view));
        Views.waitFor(() -> frame.getChildCount() == 1);
        assertNotNull(creator.getPreview().getKeyboardShell());
        android.graphics.Bitmap background = (android.graphics.Bitmap) field(creator.getPreview(), "previewBitmap");
        assertTrue(background != null && !background.isRecycled());
    }

    @Test
    public void backgroundEffectNotMatchingItsMd5IsDroppedAndOfferedAgain() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReplacementServer server = ReplacementServer.start(0);
        // The catalogue's MD5 for the server's glow doesn't match what arrives (a broken download).
        String bgEffect = CustomSkinLoader.getCropBgEffectPrePath("broken", "broken");
        PrefStringUtils.putString("key_custom_skin_back_ground_effect", "[{\"id\":\"broken\",\"title\":\"broken\",\"zip\":\""
                + server.getBaseUrl() + "skin/custom/background_effect/glow.zip\",\"md5_zip\":\"0\"}]");
        Files.copy(new File("stubs/server/skin/custom/background_effect/glow/preview.png").toPath(),
                new File(bgEffect + ".png").toPath());
        CustomSkinActivity editor = Robolectric.buildActivity(CustomSkinActivity.class).setup().get();
        ViewGroup tabs = editor.findViewById(R.id.skin_view_pager_tabs);
        tabs.getChildAt(1).performClick();
        Views.waitFor(() -> editor.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CustomSkinBackGroundNewFragment && f.getView() != null));
        CustomSkinBackGroundNewFragment bgTab = fragment(editor, CustomSkinBackGroundNewFragment.class);
        RecyclerView bgList = bgTab.getView().findViewById(R.id.custom_skin_background_recycler_view);
        layout(bgList);
        RecyclerView lens = bgList.findViewById(R.id.lens_recycle_view);
        int bgItem = bgTab.resourceList.size() - 1;
        lens.scrollToPosition(bgItem);
        layout(lens);
        lens.findViewHolderForAdapterPosition(bgItem).itemView.performClick();
        idle();
        // The download is asked for and ends (it may already have ended: the file is small).
        Views.waitFor(() -> !server.received("/skin/custom/background_effect/glow.zip").isEmpty()
                && bgTab.resourceList.get(bgItem).getDownloadStatus() != 2);
        layout(lens);
        assertEquals(View.VISIBLE, lens.findViewHolderForAdapterPosition(bgItem).itemView
                .findViewById(R.id.custom_skin_button_effect_download_iv).getVisibility());
        assertTrue(!new File(bgEffect + ".zip").exists() && !new File(bgEffect + ".zip.temp").exists());
        assertTrue(!new File(bgEffect).exists());
        assertTrue(!(bgEffect + "/res").equals(field(field(editor, "editor"), "currentSkinPath")));
        server.stop();
    }

    /** The catalogue the picker fetches while it covers the editor reaches the editor's tabs as they start again. */
    @Test
    public void catalogueFetchedUnderThePickerFillsTheBackgroundEffectTab() throws Exception {
        org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents();
        ReplacementServer server = ReplacementServer.start(0);
        SkinEndpoints.install(server);
        ApiUrls.setBaseUrl(server.getBaseUrl());
        ActivityController<CustomSkinActivity> controller = Robolectric.buildActivity(CustomSkinActivity.class).setup();
        CustomSkinBackGroundNewFragment bgTab = fragment(controller.get(), CustomSkinBackGroundNewFragment.class);
        controller.pause().stop();
        Robolectric.buildActivity(AboveImagePickerActivity.class).setup();
        Views.waitFor(() -> new File(CustomSkinLoader.getCropBgEffectPrePath("glow", "glow") + ".png").isFile());
        controller.start().resume();
        Views.waitFor(() -> bgTab.resourceList.stream().anyMatch(vo -> "glow".equals(vo.getId())));
        server.stop();
    }

    /** The background-effect tab's view made again (its page detached and attached) while an online effect's icon is still missing: the tab shows again. */
    @Test
    public void backgroundTabMadeAgainWhileAnIconIsMissingShows() throws Exception {
        PrefStringUtils.putString("key_custom_skin_back_ground_effect", "[{\"id\":\"later\",\"title\":\"later\"}]");
        CustomSkinActivity editor = Robolectric.buildActivity(CustomSkinActivity.class).setup().get();
        ViewGroup tabs = editor.findViewById(R.id.skin_view_pager_tabs);
        tabs.getChildAt(1).performClick();
        Views.waitFor(() -> editor.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CustomSkinBackGroundNewFragment && f.getView() != null));
        CustomSkinBackGroundNewFragment bgTab = fragment(editor, CustomSkinBackGroundNewFragment.class);
        editor.getSupportFragmentManager().beginTransaction().detach(bgTab).commitNow();
        editor.getSupportFragmentManager().beginTransaction().attach(bgTab).commitNow();
        assertNotNull(bgTab.getView().findViewById(R.id.custom_skin_background_recycler_view));
        // The preference outlives this case (the app's context is kept statically); the catalogue case reads it.
        PrefStringUtils.putString("key_custom_skin_back_ground_effect", "");
    }

    /** Under another language an online background effect shows its translated title; its files, kept under the catalogue's title, are the ones set behind the keys. */
    @Test
    public void backgroundEffectUnderAnotherLanguageAppliesItsFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RuntimeEnvironment.setQualifiers("+pt-rBR");
        String bgEffect = CustomSkinLoader.getCropBgEffectPrePath("glow", "glow");
        PrefStringUtils.putString("key_custom_skin_back_ground_effect",
                "[{\"id\":\"glow\",\"title\":\"glow\",\"multi_lang\":[{\"system_lang\":\"pt\",\"name\":\"Brilho\"}]}]");
        Files.copy(new File("stubs/server/skin/custom/background_effect/glow/preview.png").toPath(),
                new File(bgEffect + ".png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Downloaded and unpacked before.
        FileUtils.unzip("stubs/server/skin/custom/background_effect/glow.zip", bgEffect);
        File photo = new File(app.getFilesDir(), "photo.png");
        try (InputStream in = getClass().getResourceAsStream("/customskin/photo.png")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        CustomSkinActivity editor = Robolectric.buildActivity(CustomSkinActivity.class).setup().get();
        editor.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("outpath", photo.getPath()));
        idle();
        pickBackgroundEffect(editor, "glow", bgEffect);
        assertEquals("Brilho", fragment(editor, CustomSkinBackGroundNewFragment.class).resourceList.stream()
                .filter(vo -> "glow".equals(vo.getId())).findFirst().get().getTitle());
        PrefStringUtils.putString("key_custom_skin_back_ground_effect", "");
    }

    /** A downloaded item whose zip is damaged (a byte of its data changed) is reported as not unpacked. */
    @Test
    public void damagedItemZipIsReportedAsNotUnpacked() throws Exception {
        File zip = new File(app.getFilesDir(), "damaged.zip");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("res/theme_config.json"));
            out.write("{\"effect\": \"glow\", \"colors\": [1, 2, 3, 4, 5, 6, 7, 8]}".getBytes("UTF-8"));
        }
        byte[] bytes = Files.readAllBytes(zip.toPath());
        bytes[30 + "res/theme_config.json".length() + 4] ^= 0x55;
        Files.write(zip.toPath(), bytes);
        CustomSkinActivity editor = Robolectric.buildActivity(CustomSkinActivity.class).setup().get();
        Boolean[] unpacked = new Boolean[1];
        buttonFragment(editor).unzipResource(zip.getPath(), (success, error) -> unpacked[0] = success);
        Views.waitFor(() -> unpacked[0] != null);
        assertFalse(unpacked[0]);
    }

    private static <T> T fragment(CustomSkinActivity editor, Class<T> type) {
        for (androidx.fragment.app.Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " shows");
    }

    private static CustomSkinButtonFragment buttonFragment(CustomSkinActivity editor) {
        for (androidx.fragment.app.Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomSkinButtonFragment) return (CustomSkinButtonFragment) f;
        }
        throw new AssertionError("the button tab shows");
    }

    private static CustomSkinMusicFragment musicFragment(CustomSkinActivity editor) {
        for (androidx.fragment.app.Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomSkinMusicFragment) return (CustomSkinMusicFragment) f;
        }
        throw new AssertionError("the music tab shows");
    }

    /** The list's row at the position, scrolled into the list's view as a finger scrolls it. */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        Views.waitFor(() -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        idle();
    }

    private static Object field(Object o, String name) {
        return Reflect.declaredField(o, name);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
