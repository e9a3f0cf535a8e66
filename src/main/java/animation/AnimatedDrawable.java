/*
 * Turns a skin's animator entries into sprites, which are copies of an image that each own a set
 * of ValueAnimators, and draws them above the keyboard. A factory builds an empty drawable,
 * resolves at most one image name per entry, and adds sprites for each image it can decode.
 * start() then runs every animator at once. Each animator update writes one property into its
 * sprite and invalidates the drawable, so draw() always paints the latest values. release()
 * cancels the animators, frees the images and tells the listener, which then drops this drawable.
 */
package animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.baidu.simeji.inputview.keyboard.AnimatorParams;
import com.baidu.simeji.theme.ThemeFileFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.util2.ResourceUtils;

/**
 * A skin's animation over the area above the keyboard: for each animator entry of the skin,
 * "count" copies of its image whose properties (x, y, alpha, scale, rotation) run from "from" to
 * "to" over "duration", after "delay", "repeat" times (values picked in their random ranges).
 */
public class AnimatedDrawable extends Drawable {

    /**
     * One shared source for every random pick, so each copy and each property gets its own value
     * and copies of one entry do not move in step.
     */
    private static final Random RANDOM = new Random();

    private final List<Sprite> sprites = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int areaTop;
    private DrawableCallbackListener listener;

    /** Drawn from areaTop down; the area's height bounds nothing here (the images move freely). */
    private AnimatedDrawable(int areaTop, int areaHeight) {
        // Only the top is kept, and draw() adds it to every sprite's y.
        this.areaTop = areaTop;
    }

    /** Images come from the zip skin's files, found by name. Null without any image. */
    public static AnimatedDrawable createFromTheme(Context context, String resourcePath, ThemeFileFinder finder,
                                                   List<AnimatorParams> animators, int top, int height) {
        AnimatedDrawable drawable = new AnimatedDrawable(top, height);
        for (AnimatorParams params : animators) {
            // imageNames gives zero or one name, so each entry adds sprites for at most one image.
            for (String name : imageNames(params)) {
                String file = finder.findFile(name);
                // A name with no file gives a null bitmap, which addSprites skips, so that entry
                // adds nothing.
                Bitmap bitmap = file != null ? BitmapFactory.decodeFile(file) : null;
                drawable.addSprites(params, bitmap);
            }
        }
        // start() returns null when no sprite was added, so callers must check the result before
        // using it.
        return drawable.start();
    }

    /** Images are drawables of the skin's package, by name. Null without any image. */
    public static AnimatedDrawable createFromRaw(Context context, List<AnimatorParams> animators, int top, int height) {
        AnimatedDrawable drawable = new AnimatedDrawable(top, height);
        for (AnimatorParams params : animators) {
            for (String name : imageNames(params)) {
                int id = ResourceUtils.getIdentifier(context, "drawable", name);
                // An id of zero is taken as no such drawable and leaves the bitmap null, so the
                // entry is skipped.
                Bitmap bitmap = id != 0 ? BitmapFactory.decodeResource(context.getResources(), id) : null;
                drawable.addSprites(params, bitmap);
            }
        }
        return drawable.start();
    }

    private static List<String> imageNames(AnimatorParams params) {
        List<String> names = new ArrayList<>();
        if (params.images != null && !params.images.isEmpty()) {
            // A list of images with an index range picks one of them. The index is clamped into
            // the list, so with 3 images a pick of 5 uses the last one and a pick of -1 uses the
            // first. Without a range the first image is used.
            int index = params.imageIndex != null ? pick(params.imageIndex.getLow(), params.imageIndex.getHigh()) : 0;
            names.add(params.images.get(Math.max(0, Math.min(index, params.images.size() - 1))));
        } else if (!TextUtils.isEmpty(params.image)) {
            names.add(params.image);
        }
        return names;
    }

    private void addSprites(AnimatorParams params, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // A missing or zero count still gives one copy.
        int count = Math.max(1, pickInt(params.count));
        for (int i = 0; i < count; i++) {
            Sprite sprite = new Sprite(bitmap);
            for (AnimatorParams.AnimatorsBean bean : params.animators) {
                // The start and end values are picked once per animator, so two copies of one
                // entry can run between different values.
                ValueAnimator animator = ValueAnimator.ofFloat(pickFloat(bean.from), pickFloat(bean.to));
                // A property's own duration replaces the entry's duration, and a negative pick
                // becomes 0.
                animator.setDuration(Math.max(0, bean.duration != null ? pickInt(bean.duration) : pickInt(params.duration)));
                // The delays add up: a property delay of 100 and an entry delay of 200 start the
                // animator after 300 ms.
                animator.setStartDelay(Math.max(0, pickInt(bean.delay) + pickInt(params.delay)));
                int repeat = bean.repeatCount != null ? pickInt(bean.repeatCount) : params.repeat;
                // The entry's repeat is used when the property has none, and any negative value
                // repeats forever.
                animator.setRepeatCount(repeat < 0 ? ValueAnimator.INFINITE : repeat);
                if (bean.interpolator != null) {
                    animator.setInterpolator(bean.interpolator);
                }
                final String name = bean.name;
                final Sprite target = sprite;
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator a) {
                        // The value goes into the sprite field named by the property, and
                        // invalidateSelf() asks for the redraw that shows it.
                        target.set(name, (Float) a.getAnimatedValue());
                        invalidateSelf();
                    }
                });
                sprite.animators.add(animator);
            }
            sprites.add(sprite);
        }
    }

    /**
     * Animators start only after all sprites are built, so copies with equal delays begin
     * together.
     */
    private AnimatedDrawable start() {
        if (sprites.isEmpty()) {
            return null;
        }
        for (Sprite sprite : sprites) {
            for (ValueAnimator animator : sprite.animators) {
                animator.start();
            }
        }
        return this;
    }

    public void setCallbackListener(DrawableCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Cancelling leaves each sprite at its last values. It does not reset them.
     */
    public void stopAnimation() {
        for (Sprite sprite : sprites) {
            for (ValueAnimator animator : sprite.animators) {
                animator.cancel();
            }
        }
    }

    /** Stops the animation and frees its images; the listener drops this drawable. */
    public void release() {
        stopAnimation();
        for (Sprite sprite : sprites) {
            sprite.bitmap.recycle();
        }
        sprites.clear();
        if (listener != null) {
            listener.removeDrawable(this);
            listener = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        for (Sprite sprite : sprites) {
            // A recycled bitmap cannot be drawn, so that sprite is skipped.
            if (sprite.bitmap.isRecycled()) {
                continue;
            }
            canvas.save();
            // The image's top-left corner goes to (x, areaTop + y). Rotation and scale then pivot
            // on the image's centre, so a sprite turns and grows in place.
            canvas.translate(sprite.x, areaTop + sprite.y);
            canvas.rotate(sprite.rotation, sprite.bitmap.getWidth() / 2f, sprite.bitmap.getHeight() / 2f);
            canvas.scale(sprite.scaleX, sprite.scaleY, sprite.bitmap.getWidth() / 2f, sprite.bitmap.getHeight() / 2f);
            // The sprite's alpha runs from 0 to 1 and is mapped to 0–255, clamped. For example,
            // 0.5 gives round(127.5) = 128.
            paint.setAlpha(Math.max(0, Math.min(255, Math.round(sprite.alpha * 255))));
            canvas.drawBitmap(sprite.bitmap, 0, 0, paint);
            canvas.restore();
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
        return PixelFormat.TRANSLUCENT;
    }

    private static int pick(int low, int high) {
        // The range includes both ends, so pick(2, 4) gives 2, 3 or 4. When high is not above low,
        // the result is low.
        return high > low ? low + RANDOM.nextInt(high - low + 1) : low;
    }

    private static int pickInt(com.baidu.simeji.inputview.keyboard.RandomValue<Integer> value) {
        // A missing range, or one with no low value, counts as 0.
        if (value == null || value.getLow() == null) {
            return 0;
        }
        return pick(value.getLow(), value.getHigh());
    }

    private static float pickFloat(com.baidu.simeji.inputview.keyboard.RandomValue<?> value) {
        if (value == null || value.getLow() == null) {
            return 0f;
        }
        float low = ((Number) value.getLow()).floatValue();
        float high = ((Number) value.getHigh()).floatValue();
        // Floats are picked from low up to, but not including, high. An empty or reversed range
        // gives low.
        return high > low ? low + RANDOM.nextFloat() * (high - low) : low;
    }

    /**
     * One copy of an image with its drawing state. The defaults (no offset, full alpha, unit
     * scale, no rotation) draw the image unchanged at the area's top-left.
     */
    private static final class Sprite {
        final Bitmap bitmap;
        final List<ValueAnimator> animators = new ArrayList<>();
        float x;
        float y;
        float alpha = 1f;
        float scaleX = 1f;
        float scaleY = 1f;
        float rotation;

        Sprite(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Unknown property names are ignored. "scale" sets both axes, and "x"/"translationX" and
         * "y"/"translationY" are synonyms.
         */
        void set(String name, float value) {
            if (name == null) {
                return;
            }
            switch (name) {
                case "x":
                case "translationX":
                    x = value;
                    break;
                case "y":
                case "translationY":
                    y = value;
                    break;
                case "alpha":
                    alpha = value;
                    break;
                case "scale":
                    scaleX = value;
                    scaleY = value;
                    break;
                case "scaleX":
                    scaleX = value;
                    break;
                case "scaleY":
                    scaleY = value;
                    break;
                case "rotation":
                    rotation = value;
                    break;
                default:
                    break;
            }
        }
    }
}
