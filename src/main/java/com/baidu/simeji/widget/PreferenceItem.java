/*
 * Preference row that opens a fragment on click, uses the app's own row layout by default, and
 * enables itself only for intents that some activity can handle. A click with a fragment class
 * name and an Activity context adds that fragment over the activity's content view.
 */
package com.baidu.simeji.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facemoji.lite.indian.R;

public class PreferenceItem extends Preference {

    public PreferenceItem(Context context) {
        super(context);
    }

    public PreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onClick() {
        super.onClick();
        String fragmentName = getFragment();
        if (!TextUtils.isEmpty(fragmentName) && getContext() instanceof Activity) {

            Fragment fragment = null;
            try {
                // The named class must be an android.app.Fragment with a public no-argument
                // constructor; otherwise the exception is printed and the click does nothing more.
                Class<?> clazz = Class.forName(fragmentName);
                fragment = (Fragment) clazz.newInstance();

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fragment != null) {
                try {
                    ((Activity) getContext())
                            .getFragmentManager()
                            .beginTransaction()
                            .add(android.R.id.content, fragment, null)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected View onCreateView(ViewGroup parent) {
        // A layout resource of 0 means none was given, so the app's own item layout is used.
        if (getLayoutResource() == 0) {
            return LayoutInflater.from(getContext()).inflate(R.layout.pref_item_simeji, parent, false);
        } else {
            return super.onCreateView(parent);
        }
    }

    @Override
    public void setIntent(Intent intent) {

        // The intent must be non-null. If no activity resolves it, the intent is not stored and
        // the item is disabled.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            super.setIntent(intent);

            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }
}
