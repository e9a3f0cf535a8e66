/*
 * A seek bar that paints three filled node circles behind its track, at the left edge, the center
 * and the right edge, all on the vertical midline.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.facemoji.lite.indian.R;

public class SeekBarWithNode extends AppCompatSeekBar {

    private Paint paint = new Paint();

    public SeekBarWithNode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarWithNode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(getResources().getColor(R.color.seek_bar_circle_color));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float w = getWidth();
        final float h = getHeight();
        float radius = getResources().getDimension(R.dimen.seek_bar_radius);
        float padding = getResources().getDimension(R.dimen.seek_bar_padding);
        // The outer nodes sit radius plus padding in from each edge: with width 300, radius 4 and
        // padding 10 the centers are at 14, 150 and 286.
        canvas.drawCircle(radius + padding, h / 2, radius, paint);
        canvas.drawCircle(w / 2, h / 2, radius, paint);
        canvas.drawCircle(w - padding - radius, h / 2, radius, paint);
        // Drawn last so the track and thumb appear over the nodes.
        super.onDraw(canvas);
    }
}
