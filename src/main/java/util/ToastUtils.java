/*
 * Shows toasts for the keyboard, drawing them inside its GL view layer when a system toast would
 * be wrong. Below Android M in landscape, the show methods draw a GL toast on the preview placer
 * with a 30dp bottom margin; otherwise they go to ToastHelper. The interceptor does the same for a
 * fullscreen IME, with a 40dp margin and a width limit. showLayoutToastWithOptions reuses one
 * toast view per parent and schedules a single hide message on the shared handler. That handler
 * fades the view out and then detaches it.
 */
package util;

import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import app.util2.DisplayUtils;
import app.util2.ViewUtils2;
import com.android.inputmethod.keyboard.internal.GLDrawingPreviewPlacerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextViewExt;
import com.baidu.simeji.App;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.facemoji.lite.indian.R;

public class ToastUtils {

    /**
     * One handler serves all parents, so only the most recently scheduled hide is ever pending.
     */
    private static ToastHandler handler = new ToastHandler();

    public static class ToastHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.what == 0x121212) {
                if (msg.obj instanceof GLView) {
                    final GLView view = (GLView) msg.obj;
                    view.clearAnimation();
                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(200);
                    // Keeps the view transparent after the fade until it is detached.
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Removal is deferred to a later main-thread turn rather than
                                    // done inside the animation callback.
                                    ViewUtils2.removeFromParent(view);
                                }
                            });
                        }
                    });

                    view.startAnimation(animation);
                }
            }
        }
    }

    public static ToastHelper.ToastInterceptor createFullscreenToastCallback() {
        return new ToastHelper.ToastInterceptor() {
            @Override
            public boolean intercept(String text, int duration) {
                InputMethodService ims = InputViewSwitcher.getInstance().getIme();
                if (ims != null && ims.isFullscreenMode()) {
                    GLDrawingPreviewPlacerView view = InputViewSwitcher.getInstance().getGLPreviewPlacer();
                    if (view != null) {
                        // Maps the Toast length constants to milliseconds: 3500 for LENGTH_LONG
                        // and 2000 for anything else.
                        int d = duration == Toast.LENGTH_LONG ? 3500 : 2000;
                        showLayoutToastWithOptions(view, text, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                                DisplayUtils.dpToPx(App.requireInstance(), 40.0F), d, true);
                        // Returning true tells ToastHelper that this toast was handled here; false
                        // lets it show the toast its own way.
                        return true;
                    }
                }
                return false;
            }
        };
    }

    public static void showToast(int msgId) {
        showToastWithDuration(msgId, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(int msgId, int duration) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && DisplayUtils.isLandscape(App.requireInstance())) {
            showBottomToast(App.requireInstance().getString(msgId), duration);
        } else {
            ToastHelper.getInstance().showResourceWithDuration(msgId, duration);
        }
    }


    public static void showLayoutToast(GLFrameLayout parent, String text, int gravity, int topMargin, int bottomMargin, int duration) {
        showLayoutToastWithOptions(parent, text, gravity, topMargin, bottomMargin, duration, false);
    }

    public static void showLayoutToastWithOptions(GLFrameLayout parent, String text, int gravity, int topMargin, int bottomMargin, int duration, boolean limitWidth) {
        if (parent == null) {
            if (Logger.enabled) Logger.errorTag("GLToastCompat","showToast parent is null !!!");
            return;
        }
        try {
            // An existing toast view in this parent is reused, so repeated calls replace its text
            // and restart its timer instead of stacking views.
            GLView toastView = parent.findViewById(R.id.toast_gl_compat);
            if (toastView == null) {
                // The layout choice and the 200 ms fade-in apply only when the view is first
                // inflated; a reused view keeps its first layout.
                toastView = LayoutInflater.from(App.requireInstance()).inflate(limitWidth ?
                        R.layout.gl_layout_toast_transizent_notification_2 : R.layout.gl_layout_toast_transizent_notification, null);
                GLFrameLayout.LayoutParams layoutParams = new GLFrameLayout.LayoutParams(GLFrameLayout.LayoutParams.WRAP_CONTENT, GLFrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = gravity;
                layoutParams.topMargin = topMargin;
                layoutParams.bottomMargin = bottomMargin;
                ViewUtils2.replaceView(parent, toastView, layoutParams);

                Animation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(200L);
                toastView.startAnimation(animation);
            }

            GLTextViewExt toastMessage = (GLTextView) toastView.findViewById(R.id.toast_message);
            toastMessage.setText(text);
            if (limitWidth) {
                // Caps the text width at the shorter screen side minus 80dp, so it fits in either
                // orientation.
                toastMessage.setMaxWidth(Math.min(DisplayUtils.realWidth, DisplayUtils.realHeight) - DisplayUtils.dpToPx(App.requireInstance(), 80.0F));
            }

            // Dropping the pending hide means the last call's duration decides when the view
            // fades, measured from that call.
            if (handler.hasMessages(0x121212)) {
                handler.removeMessages(0x121212);
            }
            final Message message = Message.obtain();
            message.what = 0x121212;
            message.obj = toastView;
            // duration is in milliseconds here, not a Toast length constant.
            handler.sendMessageDelayed(message, duration);
        } catch (Throwable e) {
            // Any failure while building or updating the view is logged, and no toast is shown.
            Logger.errorThrowable("GLToastCompat", e);
        }

    }

    public static void showText(String msg) {
        showTextWithDuration(msg, Toast.LENGTH_SHORT);
    }
    public static void showTextWithDuration(String msg, int duration) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && DisplayUtils.isLandscape(App.requireInstance())) {
            showBottomToast(msg, duration);
        } else {
            ToastHelper.getInstance().showWithInterceptor(msg, duration);
        }
    }

    private static void showBottomToast(String msg, int duration) {
        GLDrawingPreviewPlacerView placerView = InputViewSwitcher.getInstance().getGLPreviewPlacer();
        // Without a preview placer the message is dropped silently, and ToastHelper is not tried.
        if (placerView == null) {
            return;
        }
        ToastUtils.showLayoutToast(placerView, msg, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0, DisplayUtils.dpToPx(App.requireInstance(), 30.0F), duration == Toast.LENGTH_LONG ? 3500 : 2000);
    }

}
