package app.anim;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import util.Logger;

/**
 * Helpers for Glide's animated drawables.
 */
public final class AnimUtils {

    private AnimUtils() {
    }

    /**
     * The frame a GIF drawable is showing now, read from its frame loader (Glide keeps it
     * private); null when there is none yet or it cannot be read.
     */
    public static Bitmap getCurrentFrame(GifDrawable drawable) {
        if (drawable == null) {
            return null;
        }
        try {
            Field field = GifDrawable.class.getDeclaredField("frameLoader");
            field.setAccessible(true);
            Object frameLoader = field.get(drawable);
            if (frameLoader == null) {
                return null;
            }
            Method method = frameLoader.getClass().getDeclaredMethod("getCurrentFrame");
            method.setAccessible(true);
            return (Bitmap) method.invoke(frameLoader);
        } catch (Exception e) {
            Logger.errorTagThrowable("AnimUtils", e.getMessage(), e);
            return null;
        }
    }
}
