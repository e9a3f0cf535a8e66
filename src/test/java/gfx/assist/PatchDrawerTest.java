package gfx.assist;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.gl.view.RenderNode;
import op.PatchData;
import render.Transformer;
import render4.Texture;

/** A nine-patch recorded on the GL canvas becomes one op whose triangles cover the drawn rect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PatchDrawerTest {

    /** A 20 x 20 texture already on the GPU (no GL under the test); AssistBitmapTest draws it too. */
    static final Texture TEXTURE = new Texture() {
        public void update() { }
        public void setOptions(Transformer transformer) { }
        public void markUsed() { }
        public int getWidth2() { return 20; }
        public int getHeight() { return 20; }
        public int getId() { return 1; }
        public void updateMemory() { }
    };

    @Test
    public void stretchesTheMiddleCellsToFillTheRect() {
        GLES20RecordingCanvas canvas = GLES20RecordingCanvas.obtain(null);
        canvas.setViewport(200, 100);
        canvas.onPreDraw(null);
        PatchDrawer.addPatch(canvas, TEXTURE, new int[]{9, 10}, new int[]{9, 10}, 0, 0, 100, 60, null);
        RenderNode list = canvas.finishRecording();

        assertEquals(1, list.size());
        assertEquals(200, list.getWidth());
        PatchData patch = (PatchData) list.get(0).content;
        // Three columns and three rows, two triangles a cell.
        assertEquals(54, patch.vertexCount);
        float maxX = 0, minY = 0;
        for (int i = 0; i < patch.vertexCount; i++) {
            maxX = Math.max(maxX, patch.vertexData.get(i * 5));
            minY = Math.min(minY, patch.vertexData.get(i * 5 + 1));
        }
        // The fixed 9 and 10 px edges stay; the one-texel middle takes the other 81 px (41 down).
        assertEquals(100f, maxX, 0.001f);
        assertEquals(-60f, minY, 0.001f);
    }

    @Test
    public void aFixedFirstColumnKeepsItsWidthInEveryRow() {
        GLES20RecordingCanvas canvas = GLES20RecordingCanvas.obtain(null);
        canvas.setViewport(200, 100);
        canvas.onPreDraw(null);
        // Two columns: a fixed 10 px one, then a stretch to the texture's right edge; three rows.
        PatchDrawer.addPatch(canvas, TEXTURE, new int[]{10, 20}, new int[]{9, 10}, 0, 0, 100, 60, null);
        PatchData patch = (PatchData) canvas.finishRecording().get(0).content;

        assertEquals(36, patch.vertexCount);
        for (int i = 0; i < patch.vertexCount; i++) {
            // the column stop at u 0.5 lies 10 px in, whatever the row
            if (patch.vertexData.get(i * 5 + 3) == 0.5f) {
                assertEquals("vertex " + i, 10f, patch.vertexData.get(i * 5), 0.001f);
            }
        }
    }
}
