/*
 * Singleton holding at most one platform View and one GLView, which it detaches from their
 * parents. releaseViews nulls each reference after removal, so a second call finds nothing to do.
 * releaseViewsLater releases at once and posts the same release to the main thread.
 */
package app.input;

import android.view.View;

import app.util2.ViewUtils;
import app.util2.ViewUtils2;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

import util.ThreadUtils;

public class ViewReleaser {
    private View view;
    private GLView glView;
    private static ViewReleaser instance = new ViewReleaser();

    public static ViewReleaser getInstance() {
        return instance;
    }

    private ViewReleaser() {
    }

    private Runnable releaseTask = new Runnable() {
        @Override
        public void run() {
            releaseViews();
        }
    };

    private Runnable deferredReleaseTask = new Runnable() {
        @Override
        public void run() {
            releaseViews();
        }
    };

    public void releaseViewsLater() {
        releaseViews();
        Runnable task = deferredReleaseTask;
        if (task != null) {
            ThreadUtils.runOnMainThread(task);
        }
    }

    public void releaseViews() {
        if (view != null) {
            ViewUtils.removeFromParent(view);
            view = null;
        }
        if (glView != null) {
            ViewUtils2.removeFromParent(glView);
            glView = null;
        }
    }
}
