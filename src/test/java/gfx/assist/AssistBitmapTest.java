package gfx.assist;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import graphics.mesh.Shapes;
import render.Transformer;
import render.command.DrawCommand;
import render4.Texture;

/** A texture region recorded on the GL canvas samples that region of the texture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AssistBitmapTest {

    /** A 20 x 20 texture already on the GPU (no GL under the test). */
    private static final Texture TEXTURE = new Texture() {
        public void update() { }
        public void setOptions(Transformer transformer) { }
        public void markUsed() { }
        public int getWidth2() { return 20; }
        public int getHeight() { return 20; }
        public int getId() { return 1; }
        public void updateMemory() { }
    };

    @Test
    public void aRegionAwayFromTheOriginSamplesFromItsOffsetToItsFarEdge() {
        Shapes.init();
        GLES20RecordingCanvas canvas = GLES20RecordingCanvas.obtain(null);
        canvas.setViewport(200, 100);
        canvas.onPreDraw(null);
        // The right half, from (10, 0), 10 wide and 20 high.
        AssistBitmap.drawTextureRect(canvas, TEXTURE, 10, 0, 10, 20, 0, 0, 10, 20, null);
        DrawCommand command = (DrawCommand) canvas.finishRecording().get(0).content;

        // Corners (far u, far v), (near u, far v), (far u, near v), (near u, near v).
        assertArrayEquals(new float[]{1f, 1f, 0.5f, 1f, 1f, 0f, 0.5f, 0f}, command.texCoordValues, 0.001f);
    }
}
