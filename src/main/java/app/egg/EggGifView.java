/*
 * Shows a cached animated image for an egg, then runs the base class's tryShow once the animation
 * has played. show loads the first gif entry from the file cache into a full-size drawee view.
 * When the final image is an AnimatedDrawable2, the listener writes and reads private fields
 * through reflection, schedules setShown(false) and tryShow on the UI thread after the delay it
 * read, and starts the animation. Missing data or an uncached file skips straight to tryShow.
 */
package app.egg;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.widget.ImageView;

import util.Logger;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.egg.EggFileCache;
import com.baidu.simeji.egg.EggServerData;
import com.baidu.simeji.egg.EggsDataManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gclub.global.lib.task.bolts.Continuation;
import com.gclub.global.lib.task.bolts.Task;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;

import java.io.File;
import java.lang.reflect.Field;

import app.util2.ImageLoader;

import com.facebook.imagepipeline.image.ImageInfo;

public class EggGifView extends EggPopupView {

    private SimpleDraweeView gifView;
    /**
     * Set as soon as the load is requested, not when it finishes, so repeated show calls do not
     * start a second load; only release resets it.
     */
    private boolean gifLoaded;

    public EggGifView(Context context, EggServerData data) {
        super(context, data);
        gifView = new SimpleDraweeView(context);
        gifView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(gifView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void release() {
        if (gifView != null) {
            // Replacing the image with a transparent color drops the animated drawable when the
            // view detaches.
            gifView.setImageResource(android.R.color.transparent);
        }
        gifLoaded = false;
    }

    @Override
    public void show(int width, int height) {
        super.show(width, height);

        if (gifLoaded)
            return;

        // Only the first gif entry is used; an absent or empty list counts as lost data.
        if (eggData == null || eggData.gif == null || eggData.gif.size() == 0) {
            StatisticManager2.sendEvent(200432, "datalose");
            tryShow();
        } else {
            if (!EggFileCache.isCached(eggData.gif.get(0))){
                StatisticManager2.sendEvent(200432, "filemiss");
                tryShow();
                return;
            }
            String gifPath = EggFileCache.getCachePath(eggData.gif.get(0));
            ImageLoader.loadImageWithListener(gifView, Uri.fromFile(new File(gifPath)), true, new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, final Animatable anim) {
                    // Only AnimatedDrawable2 results get the reflection step, the follow-up and a
                    // start. Any other result is left to the timed removal scheduled in
                    // EggPopupView.show, which does not call tryShow.
                    if (anim instanceof AnimatedDrawable2) {
                        try {
                            // 通过反射读写动画对象的内部字段
                            Field j = AnimatedDrawable2.class.getDeclaredField("j");
                            // The previous accessibility flag is saved and restored around each
                            // field access.
                            boolean accessible = j.isAccessible();
                            j.setAccessible(true);
                            j.set(anim, 1);
                            j.setAccessible(accessible);

                            Field h = AnimatedDrawable2.class.getDeclaredField("h");
                            accessible = h.isAccessible();
                            h.setAccessible(true);
                            // The value read from field h becomes the wait before the follow-up.
                            // If either field lookup fails, the exception is logged and no
                            // follow-up is scheduled, but the animation still starts.
                            int delay = (int) h.get(anim);
                            h.setAccessible(accessible);

                            // Task.UI_THREAD_EXECUTOR runs the follow-up on the main thread, where
                            // tryShow removes this view and may open the share dialog.
                            Task.delay(delay).continueWith(new Continuation<Void, Void>() {
                                @Override
                                public Void then(Task<Void> task) {
                                    EggsDataManager.getInstance().setShown(false);
                                    tryShow();
                                    return null;
                                }
                            }, Task.UI_THREAD_EXECUTOR);
                        } catch (Exception e) {
                            Logger.logStackTrace(e);
                        }
                        anim.start();
                    }
                }
            });
            gifLoaded = true;
        }
    }
}
