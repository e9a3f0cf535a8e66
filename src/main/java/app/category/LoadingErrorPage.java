/*
 * Base class for tab pages whose view moves between loading, error and content states through a
 * GLStatePageController. The controller is created with this page as its callback and calls back
 * into the create and notify methods here to build and report each state's view. getView resumes
 * the controller each time the view is handed out. A rotation animator spins the loading image:
 * onLoadingHidden tints the image and starts the animation, while onLoadingShown and detaching
 * from the window cancel it.
 */
package app.category;

import android.animation.ValueAnimator;
import android.content.Context;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextViewExt;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.GLStatePageController;
import com.baidu.simeji.components.GLStatePageController.GLStateCallback;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.keyboard.action.CandidateActionListener;
import util.PowerSaveViews;
import util.RotationAnimator;

public abstract class LoadingErrorPage extends BaseTabPage implements GLStateCallback {
    protected Context context;
    private GLView loadingView;
    private ValueAnimator loadingAnimator;
    /**
     * Owns the page's state views; createPageView returns the view it inflates, and the scrollbar
     * methods act on its content view.
     */
    private GLStatePageController pageStateHelper;

    public LoadingErrorPage(Context context) {
        this.context = context;
        this.pageStateHelper = new GLStatePageController(context, this);
    }

    @Override
    public GLView createPageView(Context context) {
        return this.pageStateHelper.inflate();
    }

    public GLStatePageController getPageStateHelper() {
        return this.pageStateHelper;
    }

    protected final void prepareStateView() {
        this.pageStateHelper.onResume();
    }

    @Override
    public void setScrollbarEnabled(boolean enabled) {
        applyScrollbar(this.pageStateHelper.getContentView(), enabled);
    }

    @Override
    public final GLView getView(Context context, CandidateActionListener actionListener) {
        // The base class builds the view first, so the controller only resumes once its view
        // exists.
        GLView view = super.getView(context, actionListener);
        prepareStateView();
        return view;
    }

    @Override
    public void onLoadingHidden() {
        if (this.loadingView != null) {
            // loadingView is set only by createLoadingView, so nothing happens before the
            // controller has built the loading view.
            GLImageView loadingImageView = (GLImageView) loadingView.findViewById(R.id.page_loading_gif);
            if (loadingImageView != null) {
                ThemeConfig theme = ThemeManager.getInstance().getTheme();
                if (theme != null) {
                    loadingImageView.setColorFilter(theme.getConfigColor("convenient", "gif_search_hint_color"));
                }
                // Cancels any running animator first, so calling this repeatedly never leaves two
                // rotations running.
                onLoadingShown();
                loadingAnimator = RotationAnimator.rotateView(loadingImageView, 359L, true);
            }
        }
    }

    @Override
    public void onLoadingShown() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
            loadingAnimator = null;
        }
    }

    @Override
    public void onLoadingViewShown(GLView loadingView) {
    }

    @Override
    public void setVerticalScrollbarEnabled(boolean enabled) {
        GLView contentView = pageStateHelper.getContentView();
        if (contentView != null){
            // Returns early when the state already matches; otherwise the change is followed by
            // invalidate so the scrollbar is redrawn. A missing content view is ignored.
            if (contentView.isVerticalScrollBarEnabled() == enabled){
                return;
            }
            if (enabled){
                contentView.setVerticalScrollBarEnabled(true);
            }else{
                contentView.setVerticalScrollBarEnabled(false);
            }
            contentView.invalidate();
        }
    }

    @Override
    public GLView createErrorView(LayoutInflater inflater, GLViewGroup parent) {
        StatisticManager2.onEvent(100324);
        // In power-save mode the error text is replaced and a power-save view stands in for the
        // normal error layout.
        if (PowerSaveViews.isPowerSaveMode(parent.getContext())) {
            pageStateHelper.setErrorText(context.getString(R.string.power_save_error));
            return PowerSaveViews.createGLPowerSaveView(inflater, parent);
        }
        GLView errorView = inflater.inflate(R.layout.gl_layout_page_error, parent, false);
        GLTextViewExt textView = (GLTextView) errorView.findViewById(R.id.text);
        GLImageView icon = (GLImageView) errorView.findViewById(R.id.page_error);
        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        // Without a theme, the text and icon keep the colors from the layout.
        if (theme != null) {
            int color = theme.getConfigColor("convenient", "gif_search_hint_color");
            textView.setTextColor(color);
            icon.setColorFilter(color);
        }
        return errorView;
    }

    @Override
    public void onViewDetachedFromWindow(GLView v) {
        super.onViewDetachedFromWindow(v);
        // Stops the rotation so it does not keep running on a detached view, then resets the
        // controller state to -1.
        onLoadingShown();
        pageStateHelper.setState(-1);
    }

    @Override
    public void onErrorViewShown(GLView errorView) {
    }

    @Override
    public void onContentViewShown(GLView contentView) {
    }

    @Override
    public GLView createLoadingView(LayoutInflater inflater, GLViewGroup parent) {
        // Stored so onLoadingHidden can later find the loading image inside it.
        loadingView = inflater.inflate(R.layout.gl_layout_page_loading, parent, false);
        GLTextViewExt textView = (GLTextView) loadingView.findViewById(R.id.page_loading_text);
        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        if (theme != null) {
            textView.setTextColor(theme.getConfigColor("convenient", "gif_search_hint_color"));
        }
        return loadingView;
    }
}
