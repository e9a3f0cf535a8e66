/*
 * Image view that skips drawing when its drawable's bitmap is missing or recycled, logging an
 * error instead. onDraw checks BitmapDrawable, GifDrawable and GlideBitmapDrawable in that order;
 * any other drawable, or null, goes straight to the normal draw.
 */
package com.baidu.simeji.inputview.convenient.gif.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import app.anim.AnimUtils;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;

import util.Logger;

public class GLImageViewReinforce extends GLImageView {

    public GLImageViewReinforce(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                Logger.errorTag("GLImageViewReinforce", "BitmapDrawable bitmap is null or isRecycled !!!");
                // Returning before super.onDraw leaves the view without its image for this frame.
                return;
            }
        } else if (drawable instanceof GifDrawable) {
            GifDrawable animatedImage = ((GifDrawable) drawable);
            // For a GIF the current frame is checked, falling back to the first frame when
            // AnimUtils returns none; if both are null or recycled nothing is drawn.
            Bitmap bitmap = AnimUtils.getCurrentFrame(animatedImage);
            if (bitmap == null) {
                bitmap = animatedImage.getFirstFrame();
            }
            if (bitmap == null || bitmap.isRecycled()) {
                Logger.errorTag("GLImageViewReinforce", "GifDrawable toDraw is null or isRecycled !!!");
                return;
            }
        } else if (drawable instanceof GlideBitmapDrawable) {
            Bitmap bitmap = ((GlideBitmapDrawable) drawable).getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                Logger.errorTag("GLImageViewReinforce", "GlideBitmapDrawable bitmap is null or isRecycled !!!");
                return;
            }
        }
        // Reached only by drawables that passed their check or match none of the three types.
        super.onDraw(canvas);
    }
}
