package com.baidu.simeji.skins.customskin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.theme.effect.ThemeLoader;
import com.baidu.facemoji.glframework.theme.Layer;
import com.baidu.simeji.skins.data.SkinDataSource;
import com.facemoji.lite.indian.R;

import harness.Reflect;
import harness.Session;
import harness.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Skins job 3 with the app's own presets: a background effect, an effect and a font the editor reads
 * from the app's assets (not downloaded) are copied into the saved skin.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomSkinPresetsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void builtInBackgroundEffectAndEffectReachTheSavedSkin() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.png");
        try (InputStream in = getClass().getResourceAsStream("/customskin/photo.png")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The keyboard runs on a field before the editor opens; its start checks the storage
        // again (the app took it for unmounted at its start), on a worker: that settles first.
        Session session = Session.quiet();
        session.startIme();
        Views.waitFor(() -> Boolean.TRUE.equals(Reflect.staticField(
                "com.baidu.simeji.common.util.ExternalStrageUtil", "mediaMounted")));
        // The app takes its first external files folder's parent for later ones, with "files"
        // (as on a device, whose folder ends in files/): that first look-up comes first here.
        com.baidu.simeji.common.util.ExternalStrageUtil.getExternalFilesDirectory(app);
        ActivityController<CustomSkinActivity> editorController = Robolectric.buildActivity(CustomSkinActivity.class).setup();
        CustomSkinActivity editor = editorController.get();
        // The cropped photo comes back to the editor.
        editor.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("outpath", photo.getPath()));
        idle();

        // The app's own presets: sparkle on the background-effect tab, the first effect after "none".
        ViewGroup tabs = editor.findViewById(R.id.skin_view_pager_tabs);
        tabs.getChildAt(1).performClick();
        Views.waitFor(() -> editor.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CustomSkinBackGroundNewFragment && f.getView() != null));
        RecyclerView bgList = fragment(editor, CustomSkinBackGroundNewFragment.class).getView()
                .findViewById(R.id.custom_skin_background_recycler_view);
        layout(bgList);
        RecyclerView lens = bgList.findViewById(R.id.lens_recycle_view);
        lens.scrollToPosition(1);
        layout(lens);
        lens.findViewHolderForAdapterPosition(1).itemView.performClick();
        Views.waitFor(() -> "assets/bg_effects/sparkle".equals(Reflect.declaredField(Reflect.declaredField(editor, "editor"), "currentSkinPath")));
        assertEquals("assets/bg_effects/sparkle", field(field(editor, "editor"), "currentSkinPath"));
        tabs.getChildAt(4).performClick();
        Views.waitFor(() -> editor.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CustomSkinEffectFragment && f.getView() != null));
        RecyclerView fxList = fragment(editor, CustomSkinEffectFragment.class).getView()
                .findViewById(R.id.custom_skin_button_recycler_view);
        layout(fxList);
        // After the list's header.
        fxList.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();

        // A local font (the list's first entry is the default slot): Baloo, after the header.
        tabs.getChildAt(2).performClick();
        Views.waitFor(() -> editor.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CustomSkinFontFragment && f.getView() != null));
        RecyclerView fontList = fragment(editor, CustomSkinFontFragment.class).getView()
                .findViewById(R.id.custom_skin_button_recycler_view);
        layout(fontList);
        fontList.findViewHolderForAdapterPosition(2).itemView.performClick();
        Views.waitFor(() -> "assets/fonts/0_Baloo".equals(Reflect.declaredField(Reflect.declaredField(editor, "editor"), "fontPath")));
        assertEquals("assets/fonts/0_Baloo", field(field(editor, "editor"), "fontPath"));

        editor.findViewById(R.id.next_btn_content).performClick();
        Views.waitFor(() -> Shadows.shadowOf(editor).getResultIntent() != null);
        String id = Shadows.shadowOf(editor).getResultIntent().getStringExtra("id");

        // The skin's GL folder, as the keyboard loads it: sparkle's layer over the photo, the effect's particles.
        File glRes = new File(SkinDataSource.getGalleryPath(id), "gl_res");
        ThemeLoader engine = new ThemeLoader(app, glRes.getPath(), false);
        Layer background = engine.getBackgroundView().layers.lists.get(0);
        assertEquals("sparkle.png", background.texture);
        assertTrue(new File(glRes, background.texture).isFile());
        assertTrue(new File(glRes, background.colorMap).isFile());
        assertTrue(new File(glRes, engine.getEffectView().layers.lists.get(0).config).isFile());
        // The font file the keyboard's skin theme reads from res/raw.
        assertTrue(new File(SkinDataSource.getGalleryPath(id), "res/raw/font.ttf").length() > 0);

        // The editor closes; the keyboard, shown on a new field of the same session, types.
        editorController.pause().stop().destroy();
        session.showOn(session.newField(android.text.InputType.TYPE_CLASS_TEXT));
        session.type("ok");
        Views.waitFor(() -> "ok".contentEquals(session.field.getText()));
    }

    private static <T> T fragment(CustomSkinActivity editor, Class<T> type) {
        for (androidx.fragment.app.Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " shows");
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        idle();
    }

    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
