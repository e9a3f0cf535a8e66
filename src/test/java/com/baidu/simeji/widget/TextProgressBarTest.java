/*
 * Draws a TextProgressBar built from code alone, with no label set, into a 300×40 bitmap under
 * native graphics, and checks the colour of one pixel.
 */
package com.baidu.simeji.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextProgressBarTest {

    /** A bar declared without its label draws its progress. */
    @Test
    public void barWithoutALabelDraws() {
        TextProgressBar bar = new TextProgressBar(RuntimeEnvironment.getApplication());
        // Measure and layout give the view its 300×40 size before `draw`; without them it would
        // draw into a zero-sized area.
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 300, 40);
        bar.setStateType(2);
        bar.setProgress(40);
        Bitmap bitmap = Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        // Pixel (10, 20) sits near the left edge, halfway down the 40-pixel height.
        assertEquals(Color.BLUE, bitmap.getPixel(10, 20));
    }
}
