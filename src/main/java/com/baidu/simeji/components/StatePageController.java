/*
 * Holds a FrameLayout that shows one of three pages: loading, content or error. The views come
 * from a StateCallback and are cached until inflate() clears them. Call inflate() before
 * onResume(), which picks content when the network is available and loading otherwise. The
 * callback must return non-null views, since each show method uses the created view directly. Each
 * shown view goes to ViewUtils.replaceChildView with the container.
 */
package com.baidu.simeji.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import util.PowerSaveViews;

import com.facemoji.lite.indian.R;

import app.util2.ViewUtils;

public class StatePageController {
    private final StateCallback callback;
    private ViewGroup container;
    /**
     * Starts at -1 so that the first setState call always passes the check for a changed state.
     */
    private int state = -1;
    private View contentView;
    private View errorView;
    private View loadingView;
    private final Context context;
    private boolean needsRebuild;

    /**
     * The text for the next error page only. showErrorView clears it after use.
     */
    public String errorText;

    public StatePageController(Context context,
            StateCallback callback) {
        this.context = context;
        if (callback == null) {
            throw new NullPointerException("callback cannot be null.");
        }
        this.callback = callback;
    }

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
            // The cached error view is thrown away when its power_layout id no longer matches the
            // current power-save mode, so that the matching view is created.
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
            errorView = callback.createErrorView(LayoutInflater.from(context), container);
        }
        // errorText is read after the view is created, so text the callback sets while building
        // the view is still applied.
        callback.onErrorViewShown(errorView);
        errorView.setVisibility(View.VISIBLE);
        TextView tv = (TextView) errorView.findViewById(R.id.text);
        if (tv != null) {
            if (errorText != null) {
                tv.setText(errorText);
                errorText = null;
            } else {
                // With no pending text, the error page shows the network_error string.
                tv.setText(tv.getResources().getString(R.string.network_error));
            }
        }
        ViewUtils.replaceChildView(container, errorView);
    }

    private void showLoadingView() {
        if (loadingView == null) {
            loadingView = callback.createLoadingView(LayoutInflater.from(context), container);
        }
        callback.onLoadingViewShown(loadingView);
        // When the loading page is shown, onLoadingHidden is called, and the content and error
        // pages call onLoadingShown instead.
        notifyLoadingHidden();
        loadingView.setVisibility(View.VISIBLE);
        ViewUtils.replaceChildView(container, loadingView);
    }

    private void showContentView() {
        notifyLoadingShown();
        // The content view is built on first use, or when a rebuild is flagged, and is reused
        // after that.
        if (contentView == null || needsRebuild) {
            contentView = callback.createContentView(LayoutInflater.from(context), container);
            needsRebuild = false;
        }
        callback.onContentViewShown(contentView);
        contentView.setVisibility(View.VISIBLE);
        ViewUtils.replaceChildView(container, contentView);
    }

    public View inflate() {
        container = new FrameLayout(context);
        loadingView = contentView =
                errorView = null;
        state = -1;
        // After resetting to -1, this call always shows a fresh loading view.
        setState(0);
        return container;
    }

    public void onResume() {
        if (container == null) {
            throw new RuntimeException("Should call inflate before onResume.");
        }
        // Without a network, the page returns to loading before the callback is told.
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
        // Repeating the current state is ignored, which prevents showing the same page twice.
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

    public interface StateCallback {

        void onNetworkUnavailable();

        boolean hasNetwork();

        View createLoadingView(LayoutInflater inflater, ViewGroup parent);

        View createContentView(LayoutInflater inflater, ViewGroup parent);

        View createErrorView(LayoutInflater inflater, ViewGroup parent);


        void onLoadingHidden();

        void onLoadingShown();

        void onContentViewShown(View contentView);

        void onErrorViewShown(View errorView);

        void onLoadingViewShown(View loadingView);
    }
}
