/*
 * Calls onRetry once the fragment is both resumed and visible to the user, from whichever of
 * onResume or setUserVisibleHint happens last.
 */
package com.baidu.simeji.components;

public abstract class RetryFragment extends BaseFragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isResumed()) {
                onRetry();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if(getUserVisibleHint()){
            onRetry();
        }
    }

    protected abstract void onRetry();

}
