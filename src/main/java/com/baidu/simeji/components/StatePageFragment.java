/*
 * Hosts a StatePageController as the fragment's whole view and acts as its callback. It supplies a
 * loading layout and an error layout, and uses a power-save view instead when power-save mode is
 * on. Each retry, from RetryFragment or from the refresh button, calls the controller's onResume,
 * which picks the content or loading page by network state. Subclasses supply the content view and
 * the network check.
 */
package com.baidu.simeji.components;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import util.PowerSaveViews;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.facemoji.lite.indian.R;

public abstract class StatePageFragment extends RetryFragment implements StatePageController.StateCallback {

    private StatePageController pageController;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The controller survives re-attachment and is created only when none exists yet.
        if (pageController == null) {
            pageController = new StatePageController(activity, this);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A view recreated without a new attach builds a fresh controller here.
        if (pageController == null) {
            pageController = new StatePageController(getActivity(), this);
        }
        return pageController != null ? pageController.inflate() : null;
    }

    @Override
    public void onDestroyView() {
        // Once the view is destroyed, onRetry does nothing until onCreateView builds a new
        // controller.
        pageController = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadingHidden() {
    }

    @Override
    protected final void onRetry() {
        if (pageController != null) {
            pageController.onResume();
        }
    }

    public StatePageController getPageController() {
        return pageController;
    }

    @Override
    public void onLoadingShown() {
    }

    @Override
    public View createLoadingView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_load_loading, container, false);
    }

    @Override
    public void onContentViewShown(View contentView) {
    }

    @Override
    public View createErrorView(LayoutInflater inflater, ViewGroup container) {
        // In power-save mode, the error text is set before the view is returned. showErrorView
        // reads it after creating the view, so the power_save_error message is displayed.
        StatisticManager2.onEvent(100324);
        if (PowerSaveViews.isPowerSaveMode(container.getContext())) {
            pageController.setErrorText(container.getContext().getString(R.string.power_save_error));
            return PowerSaveViews.createPowerSaveView(inflater, container);
        }
        View v = inflater.inflate(R.layout.layout_network_error, container, false);
        // Refresh goes through onRetry to the controller's onResume, which leaves the error page
        // for content or loading.
        v.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
        return v;
    }

    @Override
    public void onErrorViewShown(View errorView) {
    }

    @Override
    public void onLoadingViewShown(View loadingView) {
    }

}
