/*
 * Switches a container built on the GL view framework among three pages: loading, content and
 * error. Each page is created lazily through a GLStateCallback and cached. inflate() must run
 * first, since it creates the container and starts in loading. onResume() then chooses content or
 * loading depending on network availability. setState ignores repeated requests for the same
 * state. Each show method tells the callback, makes its view visible and passes it to
 * ViewUtils2.setSingleView with the container. A null view from the callback is skipped.
 */
package com.baidu.simeji.components;

import android.content.Context;
import android.view.View;

import util.PowerSaveViews;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.facemoji.lite.indian.R;

import app.util2.ViewUtils2;

public class GLStatePageController {
    private final GLStateCallback callback;
    private GLViewGroup container;
    /**
     * -1 is not one of the three states, so the first setState call always shows a page.
     */
    private int state = -1;
    private GLView contentView;
    private GLView errorView;
    private GLView loadingView;
    private final Context context;
    private boolean needsRebuild;

    /**
     * A one-shot message for the next error page, cleared once it has been shown.
     */
    public String errorText;

    public GLStatePageController(Context context, GLStateCallback callback) {
        this.context = context;
        if (callback == null) {
            throw new NullPointerException("callback cannot be null.");
        }
        this.callback = callback;
    }

    /**
     * Both notify helpers call the callback only after a loading view has been created.
     */
    private void notifyLoadingHidden() {
        if(loadingView != null) {
            callback.onLoadingHidden();
        }
    }

    private void notifyLoadingShown() {
        if(loadingView != null) {
            callback.onLoadingShown();
        }
    }

    private void showErrorView() {
        notifyLoadingShown();
        if (errorView != null) {
            // A cached error view is kept only if it matches the current power-save mode. In
            // power-save mode it must have the id power_layout, and otherwise it must not. A
            // mismatch forces a rebuild.
            if (PowerSaveViews.isPowerSaveMode(context)) {
                if (errorView.getId() != R.id.power_layout) {
                    errorView = null;
                }
            } else {
                if (errorView.getId() == R.id.power_layout) {
                    errorView = null;
                }
            }
        }
        if (errorView == null) {
            // The callback may return null here, and in that case nothing is shown and the state
            // still changes.
            errorView = callback.createErrorView(LayoutInflater.from(context), container);
        }
        if (errorView != null) {
            callback.onErrorViewShown(errorView);
            errorView.setVisibility(View.VISIBLE);
            GLTextView tv = (GLTextView) errorView.findViewById(R.id.text);
            if (tv != null) {
                // Custom text is used once and then cleared, so the next error page falls back to
                // the network_error string.
                if (errorText != null) {
                    tv.setText(errorText);
                    errorText = null;
                } else {
                    tv.setText(tv.getResources().getString(R.string.network_error));
                }
            }
            ViewUtils2.setSingleView(container, errorView);
        }
    }

    private void showLoadingView() {
        if (loadingView == null) {
            loadingView = callback.createLoadingView(LayoutInflater.from(context), container);
        }
        if (loadingView != null) {
            callback.onLoadingViewShown(loadingView);
            // When the loading view is shown, onLoadingHidden is called, and the other pages call
            // onLoadingShown instead.
            notifyLoadingHidden();
            loadingView.setVisibility(View.VISIBLE);
            ViewUtils2.setSingleView(container, loadingView);
        }
    }

    private void showContentView() {
        notifyLoadingShown();
        // needsRebuild is reset after a rebuild so that later content shows reuse the view.
        if (contentView == null || needsRebuild) {
            contentView = callback.createContentView(LayoutInflater.from(context), container);
            needsRebuild = false;
        }
        callback.onContentViewShown(contentView);
        contentView.setVisibility(View.VISIBLE);
        ViewUtils2.setSingleView(container, contentView);
    }

    public GLView getContentView() {
        return contentView;
    }

    /**
     * Drops every cached view and resets the state to -1, so the call to setState(0) shows loading
     * even if loading was the last state.
     */
    public GLView inflate() {
        container = new GLFrameLayout(context);
        loadingView = contentView =
                errorView = null;
        state = -1;
        setState(0);
        return container;
    }

    public void onResume() {
        if (container == null) {
            throw new RuntimeException("Should call inflate before onResume.");
        }
        // Without a network this falls back to the loading page and leaves the reaction to the
        // callback. It does not switch to the error page, which needs setState(2).
        if (!callback.hasNetwork()) { // no network
            setState(0);
            callback.onNetworkUnavailable();
        } else {
            setState(1);
        }
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    // 0: loading, 1: content, 2: error
    public void setState(int state) {
        // Repeated requests for the current state do nothing. Values other than 0, 1 and 2 are
        // still stored, but no page is shown.
        if (this.state != state) {
            this.state = state;
            switch (state) {
                case 2:
                    showErrorView();
                    break;
                case 0:
                    showLoadingView();
                    break;
                case 1:
                    showContentView();
                    break;
            }
        }
    }

    public interface GLStateCallback {

        void onNetworkUnavailable();

        boolean hasNetwork();

        GLView createLoadingView(LayoutInflater inflater, GLViewGroup parent);

        GLView createContentView(LayoutInflater inflater, GLViewGroup parent);

        GLView createErrorView(LayoutInflater inflater, GLViewGroup parent);


        void onLoadingHidden();

        void onLoadingShown();

        void onContentViewShown(GLView contentView);

        void onErrorViewShown(GLView errorView);

        void onLoadingViewShown(GLView loadingView);
    }
}
