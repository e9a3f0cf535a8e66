/*
 * Draws text by rendering a string into a cached text texture and blitting it through
 * AssistBitmap.drawTextureRect at the requested position. drawChars groups positioned characters
 * into rows keyed by exact y and routes each row through drawText. Each row is therefore drawn
 * from its first character's x, using the paint's own spacing. The static lists are scratch
 * storage shared across calls.
 */
package gfx.assist;

import android.graphics.Paint;

import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;

import render.cache.TextCache;

import java.util.ArrayList;

public class TextDrawer {
    private static ArrayList<float[]> pointCoords = new ArrayList();
    private static ArrayList<String> pointChars = new ArrayList();

    /**
     * Linear search for an exact float match on y; returns -1 when no row has that y.
     */
    private static int findIndexByY(float y, ArrayList<float[]> coords) {
        int pos = -1;
        for (int i = 0; i < coords.size(); i++) {
            if (y == coords.get(i)[1]) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    public static void drawText(GLES20RecordingCanvas canvas, String text, float x, float y, Paint paint) {
        // Null or empty text draws nothing, and so does a null texture from the cache.
        if (!(text == null || text.length() == 0)) {
            TextCache.TextTexture texture = TextCache.getText(text, paint, canvas);
            if (texture != null) {


                float viewOffsetY = -canvas.getCanvasMatrix().values[canvas.getCanvasMatrix().offset + 13];
                // Space left below the text: canvas height minus the text top, the texture height
                // and the negated y translation. For example, height 100, y 90, textY 5, texture
                // height 16 and offset 0 give -1, so textY becomes 6 and the text moves up one
                // pixel.
                float clippedCount = (((float) canvas.getHeight()) - (y - ((float) texture.textY))) - ((float) texture.getHeight()) - viewOffsetY;

                // Pulls text back in when it overshoots the canvas bottom by less than two pixels.
                if (clippedCount < 0.0F && Math.abs(clippedCount) < 2.0F) {
                    texture.textY = (int) (texture.textY - clippedCount);
                }

                Paint actual = paint;
                // Centred text shifts left by half the texture width; other alignments get no
                // shift.
                if (paint.getTextAlign() == Paint.Align.CENTER) {
                    x -= ((float) texture.getWidth()) / 2.0f;
                }

                x -= (float) texture.textX;
                y -= (float) texture.textY;
                // A texture with a shadow is drawn with no paint.
                if (texture.hasShadow) {
                    actual = null;
                }
                AssistBitmap.drawTextureRect(canvas, texture, 0, 0, texture.getWidth2(), texture.getHeight(), x, y, x + texture.getWidth2(), y + texture.getHeight(), actual);
            }
        }
    }

    // Joins characters that share the same y position into one string and draws each string once.
    public static void drawChars(GLES20RecordingCanvas canvas, char[] text, int start, int count, float[] positions, Paint paint) {
        pointCoords.clear();
        pointChars.clear();
        // positions holds x,y pairs indexed by character, so character i reads entries 2i and
        // 2i+1. For example, "ab" on one baseline becomes a single string placed at a's x.
        for (int i = start; i < count + start; i++) {
            float x = positions[(i * 2) + 0];
            float y = positions[(i * 2) + 1];

            int pos = findIndexByY(y, pointCoords);
            if (pos == -1) {
                pointCoords.add(new float[]{x, y});
                pointChars.add(String.valueOf(text[i]));
            } else {
                String line = pointChars.get(pos) + String.valueOf(text[i]);
                pointChars.set(pos, line);
            }
        }
        for (int i = 0; i < pointChars.size(); i++) {
            float[] coords = pointCoords.get(i);
            drawText(canvas, pointChars.get(i), coords[0], coords[1], paint);
        }
    }
}
