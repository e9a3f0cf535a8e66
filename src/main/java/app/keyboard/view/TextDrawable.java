/*
 * Draws a string as a Drawable, serving as the fallback icon when no emoji image is available.
 * setText measures the text at the current paint size and makes the bounds match. A later bounds
 * change rescales the text size so it fits.
 */
package app.keyboard.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class TextDrawable extends Drawable {

    private Paint paint = new Paint();
    private String text;
    private Rect textBounds;

    public TextDrawable() {
        paint.setTextSize(36F);
        textBounds = new Rect();
    }

    private void measureText(String text) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
    }

    public void setText(String text) {
        this.text = text;
        measureText(text);

        // Sets the bounds rectangle in place, so onBoundsChange does not run and the text keeps
        // its size.
        getBounds().set(textBounds);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (text != null) {
            // textBounds is measured from the baseline origin, with top usually negative, so
            // shifting by -left and -top puts the glyphs' top-left corner at the drawable's
            // origin.
            canvas.drawText(text, -textBounds.left, -textBounds.top, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        final int alpha = paint.getAlpha();
        if (alpha == 0) return PixelFormat.TRANSPARENT;
        if (alpha == 0xFF) return PixelFormat.OPAQUE;
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return textBounds.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return textBounds.height();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Equal bounds mean the text already fits, including a setBounds call that passes the
        // measured rectangle.
        if (textBounds.equals(bounds)) {
            return;
        }

        float textSize = paint.getTextSize();

        int textWidth = textBounds.width();
        int textHeight = textBounds.height();
        int boundWidth = bounds.width();
        int boundHeight = bounds.height();

        // scale the text so it fits the new bounds
        float scale;
        // Fits by the tighter side while keeping the aspect: text 40x30 into 80x80 compares 3200
        // with 2400, so scale is 80/40 = 2 and the text size doubles.
        if (textWidth * boundHeight > boundWidth * textHeight) {
            scale = boundWidth / (float) textWidth;
        } else {
            scale = boundHeight / (float) textHeight;
        }

        paint.setTextSize(textSize * scale);
        measureText(text);
    }
}
