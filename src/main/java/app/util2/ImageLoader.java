/*
 * Loads images into Fresco SimpleDraweeView instances, decoding them at the view's measured size.
 * The public overloads fill in defaults and all end in loadImageInternal. If the view has no size
 * yet, a DeferredLoader waits for the next pre-draw pass and then calls loadImageInternal again.
 * evictAndLoadImage can first drop the URI from the pipeline caches so the image is fetched again.
 */
package app.util2;

import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageLoader {

    /**
     * Defaults to animate false, no listener and autoplay on.
     */
    public static void loadImage(@NonNull SimpleDraweeView view, @NonNull Uri uri) {
        loadImageWithFlag(view, uri, false);
    }

    public static void loadImageWithFlag(@NonNull SimpleDraweeView view, @NonNull Uri uri, boolean animate) {
        loadImageWithListener(view, uri, animate, null);
    }

    public static void loadImageWithListener(@NonNull SimpleDraweeView view, @NonNull Uri iconUri,
                                             boolean animate, ControllerListener<ImageInfo> listener) {
        loadImageInternal(view, iconUri, animate, listener, true);
    }

    public static void loadImageInternal(@NonNull SimpleDraweeView view, @NonNull Uri iconUri,
                                         boolean animate, ControllerListener<ImageInfo> listener, boolean autoPlayAnimations) {
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        // Until layout, measured width or height is 0, which would produce a useless resize
        // target. The load is therefore put off until just before drawing.
        if (width == 0 || height == 0) {
            //need deffer loading
            DeferredLoader loader = new DeferredLoader(view, iconUri, animate, listener, autoPlayAnimations);
            view.addOnAttachStateChangeListener(loader);
            view.getViewTreeObserver().addOnPreDrawListener(loader);
        } else {
            final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(iconUri)
                    .setImageDecodeOptions(ImageDecodeOptions
                            .newBuilder().setDecodePreviewFrame(true).build())
                    .setResizeOptions(new ResizeOptions(width, height))
                    .setProgressiveRenderingEnabled(true)
                    .build();

            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(view.getController());
            // The animate flag is passed to setTapToRetryEnabled.
            controllerBuilder = controllerBuilder.setTapToRetryEnabled(animate);
            controllerBuilder = controllerBuilder.setControllerListener(listener);
            controllerBuilder = controllerBuilder.setAutoPlayAnimations(autoPlayAnimations);

            view.setController(controllerBuilder.build());
        }
    }

    public static void evictAndLoadImage(@NonNull SimpleDraweeView view, @NonNull Uri iconUri,
                                         boolean animate, ControllerListener<ImageInfo> listener, boolean autoPlayAnimations,
                                         boolean evictCache) {
        if (evictCache) {
            // Eviction runs before the load, so the request cannot be served from the cached copy.
            Fresco.getImagePipeline().evictFromCache(iconUri);
        }
        ImageLoader.loadImageInternal(view, iconUri, animate, listener, autoPlayAnimations);
    }

    /**
     * Registered as both a pre-draw listener and an attach-state listener on one view. Whichever
     * event comes first removes both registrations. If the size is still zero at pre-draw,
     * loadImageInternal registers a fresh loader, so the wait repeats each frame.
     */
    public static class DeferredLoader implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {

        private final Uri uri;
        private final SimpleDraweeView view;
        private final boolean animate;
        private ControllerListener<ImageInfo> listener;
        private boolean autoPlay;

        public DeferredLoader(SimpleDraweeView view, Uri uri, boolean animate, ControllerListener<ImageInfo> listener, boolean autoPlay) {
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
            // Once the load has started, returning false cancels this draw pass, so the next frame
            // draws with the new controller. While the size is still zero the draw goes ahead.
            return view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0;
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // A view detached before its first draw drops both listeners, so no load starts for
            // it.
            view.removeOnAttachStateChangeListener(this);
            view.getViewTreeObserver().removeOnPreDrawListener(this);

        }
    }
}
