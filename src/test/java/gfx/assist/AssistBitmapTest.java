package gfx.assist;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import graphics.mesh.Shapes;
import render.command.DrawCommand;

/** A texture region recorded on the GL canvas samples that region of the texture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AssistBitmapTest {

    @Test
    public void aRegionAwayFromTheOriginSamplesFromItsOffsetToItsFarEdge() {
        Shapes.init();
        GLES20RecordingCanvas canvas = GLES20RecordingCanvas.obtain(null);
        canvas.setViewport(200, 100);
        canvas.onPreDraw(null);
        // The right half, from (10, 0), 10 wide and 20 high.
        AssistBitmap.drawTextureRect(canvas, PatchDrawerTest.TEXTURE, 10, 0, 10, 20, 0, 0, 10, 20, null);
        DrawCommand command = (DrawCommand) canvas.finishRecording().get(0).content;

        // Corners (far u, far v), (near u, far v), (far u, near v), (near u, near v).
        assertArrayEquals(new float[]{1f, 1f, 0.5f, 1f, 1f, 0f, 0.5f, 0f}, command.texCoordValues, 0.001f);
    }
}
