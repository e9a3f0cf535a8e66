/*
 * Drives a DynamicDrawable's frame animation for the host theme through a FeatureAnimator that is
 * created on first start. prepare registers for KEY_START and KEY_FINISH and starts at once if the
 * input view is showing. Those events then post start or stop to the main handler, and the posted
 * task acts only while the host is still active. pause and resume hold or release the drawable and
 * animator without tearing them down, while release unregisters the listeners, stops the animation
 * and releases the drawable. The static pauseOrResumeGlobal reaches the controller of whichever
 * theme is current through ThemeManager.
 */
package app.feature;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import app.animation.FeatureAnimator;
import app.animation.FrameCallback;
import app.drawable.dynamic.DynamicDrawable;
import app.ime.AppState;
import app.ime.ImeHelper;
import input.InputManager;
import app.util2.MainHandler;

import com.baidu.simeji.EventDispatcher;
import com.baidu.simeji.ImeEventListener;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;

import util.Logger;

public class DynamicFeatureController implements FeatureLifecycle, ImeEventListener {
    private static final String TAG = "DynamicFeatureController";

    private DynamicFeatureHost host;
    private FeatureAnimator animator;

    public DynamicFeatureController(@NonNull DynamicFeatureHost host) {
        this.host = host;
    }

    /**
     * Runs on the main handler and re-checks host.isActive when it runs; true starts the animation
     * and requests the drawable's default frame, false stops it.
     */
    private void postPauseOrResume(boolean pause) {
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (host.isActive()) {
                    if (pause) {
                        start();
                        Drawable drawable = host.getDrawable2();
                        if (drawable instanceof DynamicDrawable) {
                            ((DynamicDrawable) drawable).requestDefaultFrame();
                        }
                    } else {
                        stop();
                    }
                }
            }
        });
    }

    /**
     * The flag is passed unchanged to setRunning and setPaused: pause() passes true, which holds
     * the drawable on its current frame and stops the animator following tilt, and resume() passes
     * false. The animator then seeks to the drawable's current frame.
     */
    private void pauseOrResume(boolean pause) {
        Logger.debugTag(TAG, "pauseOrResume pause: " + pause);

        Drawable drawable = host.getDrawable2();
        if (drawable instanceof DynamicDrawable) {
            ((DynamicDrawable) drawable).setRunning(pause);
            if (null != animator) {
                animator.setPaused(pause);
                animator.seekTo(((DynamicDrawable) drawable).currentIndex);
            }
        }
    }

    /**
     * One shared static task, so cancelCallback can remove a pause posted by an earlier call; it
     * looks up the current theme when it runs rather than holding a host.
     */
    private static Runnable delayedPauseTask = new Runnable() {
        @Override
        public void run() {
            ThemeConfig theme = ThemeManager.getInstance().getTheme();
            if (theme == null || !(theme instanceof DynamicFeatureHost)) {
                return;
            }
            DynamicFeatureHost host = (DynamicFeatureHost) theme;
            if (!host.isActive()) {
                return;
            }
            host.getController().pause();
        }
    };

    /**
     * true cancels any pending delayed pause and resumes the active host's controller at once;
     * false schedules the pause 1000 ms later, so a true arriving within that second cancels it.
     */
    public static void pauseOrResumeGlobal(boolean pause) {
        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        if (theme == null || !(theme instanceof DynamicFeatureHost)) {
            return;
        }
        DynamicFeatureHost host = (DynamicFeatureHost) theme;
        if (!host.isActive()) {
            return;
        }
        if (pause) {
            MainHandler.cancelCallback(delayedPauseTask);
            host.getController().resume();
        } else {
            MainHandler.postDelayed(delayedPauseTask, 1000);
        }
    }

    private void start() {
        Logger.debugTag(TAG, "start");

        Drawable drawable = host.getDrawable2();
        if (drawable == null || !(drawable instanceof DynamicDrawable)) {
            return;
        }
        DynamicDrawable dynamicDrawable = (DynamicDrawable) drawable;
        // The animator is built once, bound to this drawable and its frame count, and later starts
        // reuse it.
        if (animator == null) {
            animator = new FeatureAnimator(AppState.getContext());
            animator.setCallback(new FrameCallback(dynamicDrawable, dynamicDrawable.getFrameCount()));
        }

        // Starts from the middle frame by integer division, for example frame 15 of 30, or frame 2
        // of 5.
        animator.seekTo(dynamicDrawable.getFrameCount() / 2);
        animator.start();
    }

    private void stop() {
        Logger.debugTag(TAG, "stop");

        if (null != animator) {
            animator.stop();
        }

        Drawable drawable = host.getDrawable2();
        if (drawable instanceof DynamicDrawable) {
            ((DynamicDrawable) drawable).stop();
        }
    }

    @Override
    public void release() {
        Logger.debugTag(TAG, "release");

        // Matches prepare, which registers listeners only for an active host.
        if (!host.isActive()) {
            return;
        }
        EventDispatcher.getInstance().removeListener(this, ImeEvent.KEY_START);
        EventDispatcher.getInstance().removeListener(this, ImeEvent.KEY_FINISH);

        // Stops the animation before the drawable is released.
        stop();

        Drawable drawable = host.getDrawable2();
        if (null != drawable && drawable instanceof DynamicDrawable) {
            ((DynamicDrawable) drawable).release();
        }
    }

    @Override
    public void resume() {
        pauseOrResume(false);
    }

    @Override
    public void pause() {
        pauseOrResume(true);
    }

    @Override
    public void prepare() {
        Logger.debugTag(TAG, "prepare");

        if (!host.isActive()) {
            return;
        }

        // These registrations are undone in release.
        EventDispatcher.getInstance().addListener(this, ImeEvent.KEY_START);
        EventDispatcher.getInstance().addListener(this, ImeEvent.KEY_FINISH);

        ImeHelper helper = InputManager.getInstance().getImeHelper();
        // Starts directly when the input view is already shown, rather than waiting for KEY_START.
        if (null != helper && helper.isInputViewShown()) {
            start();
        }
    }

    @Override
    public void onEvent(ImeEvent event) {
        Logger.debugTag(TAG, "onDispose: " + event);

        // Only KEY_START and KEY_FINISH act; any other event is logged and ignored.
        if (event == ImeEvent.KEY_START) {
            postPauseOrResume(true);
        } else if (event == ImeEvent.KEY_FINISH) {
            postPauseOrResume(false);
        }
    }
}
