/*
 * Writes skin files into a temporary folder or into a zip asset package and feeds them to the skin
 * loaders, checking what they build. ColorStateListLoader reads state items and resolves @color
 * names through a map supplied by the caller. DrawableLoader turns an animation list into an
 * AnimationListDrawable and reports each decoded bitmap to a listener. The helpers write text as
 * UTF-8 and tiny 2 by 2 PNG frames, and the rule removes the folder after each test.
 */
package resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A skin's colour selectors and animation lists, read from its folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkinFileLoadersTest {
    /**
     * A new folder is made for each test, so file names can repeat across tests.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private void write(String name, String text) throws IOException {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void png(String name) throws IOException {
        // A 2 by 2 ARGB bitmap compressed as PNG at quality 100 is enough for the loader to decode
        // a frame.
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void colourSelectorTakesStatesAndNamedColours() throws IOException {
        // Three items in order: pressed, selected through a named colour, and a stateless last
        // item that becomes the default.
        write("key_text.xml", "<selector xmlns:android=\"http://schemas.android.com/apk/res/android\">"
                + "<item android:state_pressed=\"true\" android:color=\"#FFFF0000\"/>"
                + "<item android:state_selected=\"true\" android:color=\"@color/accent\"/>"
                + "<item android:color=\"#FF0000FF\"/></selector>");
        Map<String, String> colors = new HashMap<>();
        colors.put("accent", "#FF00FF00");
        // The name is given without .xml here and with it in the next test, so the loader must
        // accept both forms.
        ColorStateList list = ColorStateListLoader.loadFromFile(folder.getRoot().getPath(), "key_text", colors);
        assertEquals(Color.RED, list.getColorForState(new int[]{android.R.attr.state_pressed}, 0));
        // @color/accent resolves through the map to green.
        assertEquals(Color.GREEN, list.getColorForState(new int[]{android.R.attr.state_selected}, 0));
        assertEquals(Color.BLUE, list.getDefaultColor());
    }

    @Test(expected = RuntimeException.class)
    public void colourSelectorRejectsAnUnknownColourName() throws IOException {
        write("key_text.xml", "<selector xmlns:android=\"http://schemas.android.com/apk/res/android\">"
                + "<item android:color=\"@color/missing\"/></selector>");
        // The empty map leaves @color/missing unresolved, which must throw a RuntimeException.
        ColorStateListLoader.loadFromFile(folder.getRoot().getPath(), "key_text.xml", new HashMap<String, String>());
    }

    @Test
    public void animationListDecodesItsFramesInOrder() throws IOException {
        png("frame_1.png");
        png("frame_2.png");
        // The middle item points at a drawable with no file, so it is dropped and two frames
        // remain.
        write("pop.xml", "<animation-list xmlns:android=\"http://schemas.android.com/apk/res/android\" android:oneshot=\"true\">"
                + "<item android:drawable=\"@drawable/frame_1\" android:duration=\"50\"/>"
                + "<item android:drawable=\"@drawable/missing\" android:duration=\"60\"/>"
                + "<item android:drawable=\"@drawable/frame_2\" android:duration=\"70\"/></animation-list>");
        final List<Bitmap> bitmaps = new ArrayList<>();
        // The listener collects each bitmap as it is decoded, one per frame that loaded.
        Drawable drawable = DrawableLoader.load(folder.getRoot().getPath(), "pop.xml", new OnBitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                bitmaps.add(bitmap);
            }
        });
        assertTrue(drawable instanceof AnimationListDrawable);
        AnimationListDrawable frames = (AnimationListDrawable) drawable;
        assertEquals(2, frames.getNumberOfFrames());
        // After the missing frame is skipped, index 1 is frame_2, so its duration is 70, not 60.
        assertEquals(70, frames.getDuration(1));
        // android:oneshot="true" must carry over to the drawable.
        assertTrue(frames.isOneShot());
        assertEquals(2, bitmaps.size());
    }

    @Test
    public void animationListFromAssetsDecodesItsFramesFromAssets() throws Exception {
        File apk = new File(folder.getRoot(), "skin.apk");
        // Entries go under assets/skin in a zip that AssetManager can take as an asset path.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/skin/pop.xml"));
            zip.write(("<animation-list xmlns:android=\"http://schemas.android.com/apk/res/android\">"
                    + "<item android:drawable=\"@drawable/frame_1\" android:duration=\"50\"/>"
                    + "<item android:drawable=\"@drawable/frame_2\" android:duration=\"70\"/></animation-list>")
                    .getBytes(StandardCharsets.UTF_8));
            for (String name : new String[]{"frame_1.png", "frame_2.png"}) {
                zip.putNextEntry(new ZipEntry("assets/skin/" + name));
                Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
            }
        }
        // The AssetManager is created by reflection and given only this zip through addAssetPath,
        // so every asset read comes from it.
        AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // The folder inside assets and the file name are passed separately, and the listener is
        // null here.
        Drawable drawable = DrawableLoader.loadDrawable(assets, "skin", "pop.xml", null);
        assertTrue(drawable instanceof AnimationListDrawable);
        assertEquals(2, ((AnimationListDrawable) drawable).getNumberOfFrames());
    }
}
