/*
 * Plays a wide sprite-sheet bitmap as a looping animation in a rounded image view. setSpriteSheet
 * cuts fixed-width frames at even steps across the sheet and runs them as an AnimationDrawable at
 * 100 ms per frame.
 */
package com.baidu.simeji.inputview.convenient.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import app.ui.color.RoundedImageView;
import app.util2.DisplayUtils;
import app.util2.BitmapUtils;

public class TextGifView extends RoundedImageView {
    private AnimationDrawable frameAnimation;
    private Bitmap sourceBitmap;
    /**
     * Width in pixels of each frame cut from the sheet. GIF_FRAME sets how many steps the
     * remaining width is split into.
     */
    private final int GIF_WIDTH = 344;
    private final int GIF_FRAME = 40;
    private final int FRAME_OFFSET = 0;

    public TextGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setSpriteSheet(Bitmap spriteSheet) {
        setRadius(DisplayUtils.dpToPx(getContext(), 2.0F));
        // Only the first non-null sheet is ever used; later calls change just the corner radius.
        if (spriteSheet == null || sourceBitmap != null) return;
        sourceBitmap = spriteSheet;
        int height = sourceBitmap.getHeight();
        float widthF = sourceBitmap.getWidth();
        // The step size spreads the frame starts over the extra width. For a 744px sheet, space is
        // (744 - 344) / 40 = 10, which gives starts 0, 10, … 400: 41 frames, about 4.1 seconds per
        // loop. A sheet narrower than 344px produces no frames.
        float space = (widthF - GIF_WIDTH) / GIF_FRAME;
        frameAnimation = new AnimationDrawable();
        // Step by at least one pixel so that narrow sheets cannot loop forever
        for (int i = FRAME_OFFSET; i + GIF_WIDTH <= widthF; i += Math.max(1, (int) space)) {
            // Each frame is a full-height slice of the sheet starting at offset i.
            Bitmap frameBitmap = BitmapUtils.createBitmap(sourceBitmap, i, 0, GIF_WIDTH, height);
            frameAnimation.addFrame(new BitmapDrawable(getResources(), frameBitmap), 100);
        }
        setImageDrawable(frameAnimation);
        frameAnimation.setOneShot(false);
        frameAnimation.start();
    }
}
