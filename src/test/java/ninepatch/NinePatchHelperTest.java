package ninepatch;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A skin's .9 image: the content markers on the bottom row and right column give its padding. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NinePatchHelperTest {

    @Test
    public void paddingComesFromTheContentMarkersAlikeOnBothAxes() throws Exception {
        // 12x12 with a 10x10 image inside; content markers cover inner pixels 2..7 on both axes.
        Bitmap bitmap = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
        for (int i = 3; i <= 8; i++) {
            bitmap.setPixel(i, 11, Color.BLACK);
            bitmap.setPixel(11, i, Color.BLACK);
        }
        bitmap.setPixel(5, 0, Color.BLACK);
        bitmap.setPixel(0, 5, Color.BLACK);

        Rect padding = new Rect();
        NinePatchHelper.getPadding(NinePatchHelper.createChunk(bitmap), padding);
        assertEquals(new Rect(2, 2, 2, 2), padding);
    }
}
