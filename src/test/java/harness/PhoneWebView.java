package harness;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A phone's web view takes the room its layout gives it (Robolectric's has no page engine, whose
 * measure and frame it hands them to, so a page of the app's showed at 0x0): the view's default
 * size, as a loaded page larger than the screen fills what its parent allows, and its frame.
 */
@Implements(WebView.class)
public class PhoneWebView extends ShadowWebView {
    @RealObject
    private WebView real;

    @Implementation
    protected void onMeasure(int widthSpec, int heightSpec) {
        reflector(ViewReflector.class, real).setMeasuredDimension(View.getDefaultSize(real.getMinimumWidth(), widthSpec),
                View.getDefaultSize(real.getMinimumHeight(), heightSpec));
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewReflector.class, real).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface ViewReflector {
        void setMeasuredDimension(int width, int height);

        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
