/*
 * An image span that scales its drawable to 1.2 times the text size and draws it with its bottom
 * on the line's bottom. On lines whose baseline is not the bottom, it is raised by half the font's
 * bottom metric unless alignTop is set.
 */
package app.suggestion;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class VerticalImageSpan extends DynamicDrawableSpan {
    private Drawable drawable;
    private boolean alignTop;

    public VerticalImageSpan(Drawable drawable) {
        this(drawable, false);
    }

    public VerticalImageSpan(Drawable drawable, boolean alignTop) {
        this.drawable = drawable;
        this.alignTop = alignTop;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();

        canvas.save();

        // Moves the bounds' bottom onto the line bottom: with bottom 100 and bounds bottom 36,
        // transY is 64.
        int transY = bottom - b.getBounds().bottom;
        if (y != bottom && !alignTop) {
            transY -= paint.getFontMetricsInt().bottom / 2;// align bottom to multipleLine
        }

        canvas.translate(x, transY);

        b.draw(canvas);
        canvas.restore();

    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // With text size 30, the height becomes 36, and a 48x24 drawable gets width 36*48/24 = 72;
        // the returned width is then 72*1.1, truncated to 79.
        float textSize = paint.getTextSize() * 1.2f;
        Drawable d = getDrawable();
        // A null drawable or zero intrinsic height leaves the bounds unchanged and avoids dividing
        // by zero.
        if (d != null && d.getIntrinsicHeight() != 0) {
            d.setBounds(0, 0, (int) ((textSize * d.getIntrinsicWidth()) / d.getIntrinsicHeight()), (int) textSize);
        }
        return (int) (super.getSize(paint, text, start, end, fm) * 1.1f);
    }

}
