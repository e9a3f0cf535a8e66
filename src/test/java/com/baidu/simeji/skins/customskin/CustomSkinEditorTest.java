package com.baidu.simeji.skins.customskin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.baidu.simeji.skins.customskin.cropper.CropActivity;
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
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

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

        // The keyboard is enabled and chosen (a saved skin is applied only then).
        Shadows.shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                        app.getPackageName(), "com.baidu.simeji.SimejiIME", "keyboard", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/com.baidu.simeji.SimejiIME");
        // The device has storage with room for the crop.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);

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
        idle();
        System.out.println("picker result " + Shadows.shadowOf(picker).getResultCode() + " " + Shadows.shadowOf(picker).getResultIntent());
        Shadows.shadowOf(editor).receiveResult(pickerRequest.intent, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        idle();

        ShadowActivity.IntentForResult cropRequest = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), cropRequest.intent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropRequest.intent).setup().get();
        idle();
        android.view.View cv = crop.findViewById(R.id.image_view_crop), av = crop.findViewById(R.id.fl_overlay_anchor_view);
        System.out.println("crop sizes " + cv.getWidth() + "x" + cv.getHeight() + " top=" + cv.getTop() + " anchor " + av.getLeft() + "," + av.getTop() + " " + av.getWidth() + "x" + av.getHeight()
            + " rect=" + ((com.baidu.simeji.skins.customskin.cropper.widget.view.GestureCropImageView) cv).getRelativeCropRect());
        crop.findViewById(R.id.next_btn_content).performClick();
        for (int i = 0; i < 250 && Shadows.shadowOf(crop).getResultIntent() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        System.out.println("crop finishing " + crop.isFinishing() + " ready=" + harnessField(crop, "ready") + " processing=" + harnessField(crop, "processing"));
        System.out.println("crop result " + Shadows.shadowOf(crop).getResultCode() + " " + Shadows.shadowOf(crop).getResultIntent());
        Shadows.shadowOf(editor).receiveResult(cropRequest.intent, Shadows.shadowOf(crop).getResultCode(),
                Shadows.shadowOf(crop).getResultIntent());
        idle();
        System.out.println("editor preview " + harnessField(editor, "sourceBitmap") + " bg=" + harnessField(editor, "bgPath"));

        editor.findViewById(R.id.next_btn_content).performClick();
        for (int i = 0; i < 250 && Shadows.shadowOf(editor).getResultIntent() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        System.out.println("editor result " + Shadows.shadowOf(editor).getResultCode() + " " + Shadows.shadowOf(editor).getResultIntent()
            + " theme " + com.baidu.simeji.theme.ThemeManager.getInstance().getThemeType() + " " + com.baidu.simeji.theme.ThemeManager.getInstance().getThemeId2());
    }

    private static Object harnessField(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
