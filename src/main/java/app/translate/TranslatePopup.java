/*
 * Shows the translation panel as a full-width PopupWindow whose bottom edge rests on the top of
 * the keyboard inside the anchor view. showLoading creates the window and container, or reuses
 * them, at a short height, and showSourceText grows the window to the full layout height.
 * updatePosition moves it when the keyboard height changes. Each resize or move calls
 * showBackgroundTemporarily, which paints the theme background over the popup's area on a GL panel
 * and hides it again shortly after the next layout. Result, error and language calls go straight
 * to the container. dismiss tears everything down so that the next showLoading starts fresh.
 */
package app.translate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import util.ThemeViewUtils;
import util.ThreadUtils;

import com.android.inputmethod.latin.utils.ViewLayoutUtils;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.KeyboardViewUtils;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.translate.TranslateContainerView;
import com.facemoji.lite.indian.R;

public class TranslatePopup implements TranslateView {

    private Context context;
    private View anchorView;

    private PopupWindow popupWindow;

    /**
     * Full screen width from the display metrics, fixed at construction.
     */
    private int popupWidth;
    private int popupHeight;
    /**
     * Top offset of the popup from the anchor's top edge, kept so that updatePosition can skip
     * updates when nothing moved.
     */
    private int popupY;

    private TranslateContainerView containerView;
    private Resources resources;

    private TranslatePresenter presenter;

    public TranslatePopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;

        this.resources = context.getResources();
        this.popupWidth = resources.getDisplayMetrics().widthPixels;
    }

    /**
     * Shows the theme background in the area of the popup and hides it again shortly after the
     * popup has been laid out.
     */
    private void showBackgroundTemporarily(boolean special) {
        final GLView panel = InputViewSwitcher.getInstance().getPopupCompatView();
        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        if (panel != null && theme != null && popupWindow != null) {
            final Drawable background = theme.getThemeDrawable("convenient", "background");
            if (background != null) {
                panel.setBackgroundDrawable(background);
            } else {
                panel.setBackgroundColor(Color.WHITE);
            }

            panel.setVisibility(View.VISIBLE);
            int height = KeyboardViewUtils.getKeyboardOffset();
            // The panel is placed to end at the keyboard offset and is popupHeight tall, so it
            // covers the popup's rectangle.
            ViewLayoutUtils.placeViewAt(panel, 0, height - this.popupHeight, -1, this.popupHeight);
            // The listener removes itself on the first pre-draw, so it fires once per call;
            // returning false cancels that draw pass, and the panel is hidden after 200 ms when
            // special is set or after 50 ms otherwise.
            popupWindow.getContentView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    popupWindow.getContentView().getViewTreeObserver().removeOnPreDrawListener(this);

                    ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            panel.setVisibility(View.GONE);
                        }
                    }, special ? 200 : 50);
                    return false;
                }
            });
        }
    }

    @Override
    public void showLoading() {
        // The loading state's height is the language region plus the edit region; it is stored
        // even when the method returns early below.
        int layoutHeight = resources.getDimensionPixelOffset(R.dimen.translate_layout_language_region_height);
        layoutHeight += resources.getDimensionPixelOffset(R.dimen.translate_layout_edit_region_height);
        popupHeight = layoutHeight;

        if (anchorView == null || anchorView.getWindowToken() == null) {
            return;
        }

        // The window and container are created lazily and reused until dismiss clears them.
        if (popupWindow == null) {
            containerView = (TranslateContainerView) LayoutInflater.from(context).inflate(R.layout.input_translate_layout, null);
            popupWindow = new PopupWindow(containerView, popupWidth, popupHeight);
            popupWindow.setAnimationStyle(R.style.StyleDelayEmptyPopupWindow);

            ThemeViewUtils.setWindowLayoutType(popupWindow, 1001);
        }

        if (!popupWindow.isShowing()) {
            // Offset from the anchor's top so that the popup's bottom meets the keyboard's top: an
            // anchor of 1500, a keyboard of 700 and a popup of 200 give 1500 - 700 - 200 = 600, so
            // the popup spans 600 to 800.
            popupY = anchorView.getHeight()
                    - KeyboardSizeManager.getTotalKeyboardHeight(context) - popupHeight;
            // PopupWindow.setWindowLayoutType exists only from API 23; on older versions only the
            // type set when the window was created applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                popupWindow.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
            }
            popupWindow.showAtLocation(anchorView, Gravity.TOP, 0, popupY);
        } else {
            // A window that is already visible is moved and resized in place instead of being
            // shown again.
            popupY = anchorView.getHeight()
                    - KeyboardSizeManager.getTotalKeyboardHeight(context) - popupHeight;
            popupWindow.update(0, popupY, popupWidth, popupHeight);
        }

        if (containerView != null) {
            // The presenter is handed over here, so setPresenter must be called before showLoading
            // for the container to receive it.
            containerView.setPresenter(presenter);
            containerView.showLoading();
            containerView.requestFocus();
        }

        showBackgroundTemporarily(false);
    }

    @Override
    public void showSourceText(String text) {
        if (popupWindow != null && anchorView != null && anchorView.getWindowToken() != null) {
            int layoutHeight = resources.getDimensionPixelOffset(R.dimen.translate_layout_height);
            // Resizes only when the height actually changes, so repeated source-text updates
            // neither move the window nor flash the background, which here uses the longer delay.
            if (layoutHeight != popupHeight) {
                popupHeight = layoutHeight;
                popupY = anchorView.getHeight()
                        - KeyboardSizeManager.getTotalKeyboardHeight(context) - popupHeight;
                popupWindow.update(0, popupY, popupWidth, popupHeight);
                showBackgroundTemporarily(true);
            }
        }

        // The text is forwarded even when the window could not be resized.
        if (containerView != null) {
            containerView.showSourceText(text);
        }
    }

    @Override
    public void showResult(String text) {
        if (containerView != null) {
            containerView.showResult(text);
        }
    }

    @Override
    public void showErrorCode(int code) {
        if (containerView != null) {
            containerView.showErrorCode(code);
        }
    }

    @Override
    public void dismiss() {
        // Tears down the container and then the window; both references are nulled so that the
        // next showLoading inflates fresh ones.
        if (containerView != null) {
            containerView.dismiss();
            containerView = null;
        }

        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
        // The height is cleared so that no stale size outlives the window.
        popupHeight = 0;
        InputViewSwitcher.getInstance().releaseControllers();
    }

    @Override
    public void setPresenter(TranslatePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLanguages(String initial, String target, String localeCode) {
        if (containerView != null) {
            containerView.showLanguages(initial, target, localeCode);
        }
    }

    public int getVisibleHeight() {
        // Reports popupHeight only while the container exists and is visible, and 0 otherwise,
        // including after dismiss.
        return containerView != null && containerView.getVisibility() == View.VISIBLE ? popupHeight : 0;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void attachInput(SimejiIME ime) {
        // Input is forwarded only while the popup is on screen.
        if (isShowing() && ime != null && containerView != null) {
            containerView.translateFromIme(ime);
        }
    }

    public void updatePosition() {
        if (popupWindow != null && anchorView != null && anchorView.getWindowToken() != null) {
            int newY = anchorView.getHeight()
                    - KeyboardSizeManager.getTotalKeyboardHeight(context) - popupHeight;
            // Updates only when the offset changed; for example, with the numbers above, a
            // keyboard growing from 700 to 760 moves the top from 600 to 540.
            if (newY != popupY) {
                popupY = newY;
                popupWindow.update(0, newY, popupWidth, popupHeight);
                showBackgroundTemporarily(false);
            }
        }
    }
}
