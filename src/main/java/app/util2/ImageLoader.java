package app.util2;

import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageLoader {

    /**
     * Loads without the animate flag and with auto-play on.
     */
    public static void loadImage(@NonNull SimpleDraweeView view, @NonNull Uri uri) {
        loadImageWithFlag(view, uri, false);
    }

    public static void loadImageWithFlag(@NonNull SimpleDraweeView view, @NonNull Uri uri, boolean animate) {
        loadImageWithListener(view, uri, animate, null);
    }

    public static void loadImageWithListener(@NonNull SimpleDraweeView view, @NonNull Uri iconUri,
                                             boolean animate, he.d_2<ye.f_2> listener) {
        loadImageInternal(view, iconUri, animate, listener, true);
    }

    public static void loadImageInternal(@NonNull SimpleDraweeView view, @NonNull Uri iconUri,
                                         boolean animate, he.d_2<ye.f_2> listener, boolean autoPlayAnimations) {
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        // A zero measured size means the view has not been laid out yet. The load waits for the
        // next pre-draw so the measured size can go into the request.
        if (width == 0 || height == 0) {
            //need deffer loading
            DeferredLoader loader = new DeferredLoader(view, iconUri, animate, listener, autoPlayAnimations);
            // Both listeners are needed: pre-draw runs the load, and detach drops it if the view
            // leaves the window first.
            view.addOnAttachStateChangeListener(loader);
            view.getViewTreeObserver().addOnPreDrawListener(loader);
        } else {
            // The measured width and height are passed into the request.
            final ef.a_2 imageRequest = ef.b_2.m(iconUri)
                    .o(ue.a_2
                            .b().i(true).a())
                    .p(new ue.d_2(width, height))
                    .n(true)
                    .a();

            fe.c_2 controllerBuilder = (fe.c_2) fe.a_2.f()
                    .y(imageRequest)
                    .d(view.getController());
            controllerBuilder = (fe.c_2) controllerBuilder.v(animate);
            controllerBuilder = (fe.c_2) controllerBuilder.x(listener);
            controllerBuilder = (fe.c_2) controllerBuilder.A(autoPlayAnimations);

            view.setController(controllerBuilder.a());
        }
    }

    public static void evictAndLoadImage(@NonNull SimpleDraweeView view, @NonNull Uri iconUri,
                                         boolean animate, he.d_2<ye.f_2> listener, boolean autoPlayAnimations,
                                         boolean evictCache) {
        if (evictCache) {
            fe.a_2.b().a(iconUri);
        }
        ImageLoader.loadImageInternal(view, iconUri, animate, listener, true);
    }

    /**
     * One-shot holder that retries loadImageInternal at the first pre-draw. If the size is still
     * zero at that point, a new DeferredLoader is registered.
     */
    public static class DeferredLoader implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {

        private final Uri uri;
        private final SimpleDraweeView view;
        private final boolean animate;
        private he.d_2<ye.f_2> listener;
        private boolean autoPlay;

        public DeferredLoader(SimpleDraweeView view, Uri uri, boolean animate, he.d_2<ye.f_2> listener, boolean autoPlay) {
            this.view = view;
            this.uri = uri;
            this.animate = animate;
            this.autoPlay = autoPlay;
            this.listener = listener;
        }

        @Override
        public boolean onPreDraw() {
            loadImageInternal(view, uri, animate, listener, autoPlay);
            view.removeOnAttachStateChangeListener(this);
            view.getViewTreeObserver().removeOnPreDrawListener(this);
            // Returning false cancels this draw pass, so the next frame draws with the new
            // controller.
            return false;
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Detaching before any pre-draw removes both listeners, so nothing is loaded for this
            // request.
            view.removeOnAttachStateChangeListener(this);
            view.getViewTreeObserver().removeOnPreDrawListener(this);

        }
    }
}
