/*
 * A GL image view that keeps a corner radius in two fields, which setRadius sets together and
 * onLayout clamps to half the view's shorter side. It also builds, from every constructor, an
 * anti-aliased white paint in DST_OUT mode and a second paint with no transfer mode. Four corner
 * flags all start true.
 */
package app.ui.color;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;

@SuppressLint("AppCompatCustomView")
public class RoundedImageView extends GLImageView {
    private boolean roundTopRight = true;
    private Paint paint;

    /**
     * Two copies of the radius are kept; both are set by setRadius and clamped together in
     * onLayout.
     */
    private int currentRadius = 0;

    private int radius = 0;

    private boolean roundTopLeft = true;
    private boolean roundBottomLeft = true;
    private boolean roundBottomRight = true;
    private Paint clearPaint;

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);

        // DST_OUT erases the destination where this paint draws, so shapes drawn with it cut holes
        // in what is already there.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        clearPaint = new Paint();
        clearPaint.setXfermode(null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // The radius can't exceed half of the shorter side
        if (currentRadius > getWidth() / 2 || radius > getHeight() / 2)
        {
            // currentRadius is tested against half the width and radius against half the height.
            // In a 100 by 60 view, a radius of 40 passes the width test (40 ≤ 50) but fails the
            // height test (40 > 30), so both become 30.
            int newRadius = 0;
            if (getWidth() > getHeight())
            {
                newRadius = getHeight() / 2;
            } else
            {
                newRadius = getWidth() / 2;
            }
            currentRadius = newRadius;
            radius = newRadius;
        }
    }

    public void setRadius(int radius) {
        // Skips the redraw when both copies already equal the new value; a value set here can
        // still be lowered by the next layout.
        if (this.radius != radius || currentRadius != radius) {
            this.radius = radius;
            currentRadius = radius;
            invalidate();
        }
    }
}
