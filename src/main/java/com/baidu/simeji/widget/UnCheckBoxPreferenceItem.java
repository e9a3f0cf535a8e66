/*
 * Shows a checkbox preference as a row with a custom switch and a summary ending in a link to the
 * privacy screen. The row, not the switch, takes clicks; each click goes to a listener set through
 * setOnPreferenceClickListener if there is one, otherwise it flips the checked state. onCreateView
 * reuses one inflated row for as long as it is still reachable.
 */
package com.baidu.simeji.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.simeji.settings.PrivacyActivity;
import com.baidu.simeji.widget.switchbutton.SwitchButton;
import com.facemoji.lite.indian.R;

import app.ui.color.ClickableLinkSpan;

import java.lang.ref.WeakReference;

public class UnCheckBoxPreferenceItem extends CheckBoxPreference implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Held weakly so the row can be collected; onCreateView inflates a new one when it is.
     */
    private WeakReference<View> cachedView;
    /**
     * Kept here instead of being passed to the base class, so the base click handling never sees
     * it.
     */
    private OnPreferenceClickListener clickListener;

    public UnCheckBoxPreferenceItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UnCheckBoxPreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnCheckBoxPreferenceItem(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (view != null) {
            final SwitchButton toggleButton = (SwitchButton) view.findViewById(R.id.switch_button);
            // The switch is not clickable itself; it is synced to isChecked and row clicks reach
            // onClick.
            toggleButton.setClickable(false);
            toggleButton.setOnCheckedChangeListener(this);
            final boolean isChecked = isChecked();
            toggleButton.setCheckedImmediatelyNoEvent(isChecked);
            view.setOnClickListener(this);

            TextView summary = (TextView) view.findViewById(android.R.id.summary);
            String linkTitle = getContext().getString(R.string.session_log_link_title);
            // The span covers the whole link title and opens PrivacyActivity; LinkMovementMethod
            // makes it clickable. The link and suffix are appended to the summary text on each
            // bind.
            SpannableString ss = new SpannableString(linkTitle);
            ClickableLinkSpan linkSpan = new ClickableLinkSpan();
            linkSpan.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrivacyActivity.start(getContext());
                }
            });
            ss.setSpan(linkSpan, 0, linkTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            summary.append(ss);
            summary.append(getContext().getString(R.string.session_log_suffix));
            summary.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With a click listener set, that listener decides and the checked state is not changed
        // here.
        if (clickListener != null) {
            clickListener.onPreferenceClick(this);
        } else {
            setChecked(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onPreferenceClick(this);
        } else {
            setChecked(!isChecked());
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected View onCreateView(ViewGroup parent) {
        // Returns the cached row while it is still reachable instead of inflating a new one for
        // each call.
        if (cachedView == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.pref_item_simeji_checkbox, parent, false);
            cachedView = new WeakReference<>(view);
            return view;
        } else {
            View view = cachedView.get();
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.pref_item_simeji_checkbox, parent, false);
                cachedView = null;
                cachedView = new WeakReference<>(view);
            }
            return view;
        }
    }

    @Override
    public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
        this.clickListener = listener;
    }

}
