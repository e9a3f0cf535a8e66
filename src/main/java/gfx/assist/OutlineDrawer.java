/*
 * Draws a rounded-rectangle outline by fetching a cached round-rect texture for the radii and
 * paint, then stretching it as a patch through PatchDrawer.addPatch. Only the central pixel pair
 * of the texture is stretched, so the corners keep their texture size.
 */
package gfx.assist;

import android.graphics.Paint;

import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;

import render.cache.RoundRectCache;

public class OutlineDrawer {
    private static int[] cornerXs = new int[2];
    private static int[] cornerYs = new int[2];

    public static void drawOutline(GLES20RecordingCanvas canvas, float left, float top, float right, float bottom, float rx, float ry, Paint paint) {
        RoundRectCache.RoundRectTexture outline = RoundRectCache.getRoundRect(rx, ry, paint);
        // Marks one stretch band at the texture centre; for example, a 20-pixel-wide texture
        // stretches between columns 9 and 10.
        cornerXs[0] = (outline.getWidth() / 2) - 1;
        cornerXs[1] = outline.getWidth() / 2;
        cornerYs[0] = (outline.getHeight() / 2) - 1;
        cornerYs[1] = outline.getHeight() / 2;
        // A stroked outline grows by half the stroke width on every side.
        if (outline.getStrokeWidth() > 0.0f) {
            float halfStroke = outline.getStrokeWidth() / 2.0f;
            bottom += halfStroke;
            top -= halfStroke;
            right += halfStroke;
            left -= halfStroke;
        }
        PatchDrawer.addPatch(canvas, outline, cornerXs, cornerYs, left, top, right, bottom, paint);
    }
}
