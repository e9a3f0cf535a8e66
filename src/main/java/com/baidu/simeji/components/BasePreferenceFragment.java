/*
 * Gives preference screens a common base: it inflates a shared fragment_preferences layout, calls
 * the resetTitle hook once the activity is created, and reports its own destruction through
 * App.logDestroy. It also has helpers that enable or disable one preference by its key.
 */
package com.baidu.simeji.components;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.simeji.App;
import com.facemoji.lite.indian.R;

public abstract class BasePreferenceFragment extends PreferenceFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // resetTitle does nothing here and runs after super, so a subclass that overrides it can
        // rely on the activity already existing.
        resetTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preferences, parent, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.logDestroy(this);
    }

    public void resetTitle() {
    }

    protected final void setPreferenceEnabled(String key, boolean enabled) {
        setPreferenceEnabled(key, enabled, getPreferenceScreen());
    }

    /**
     * Looks the key up on the given screen. A key with no matching preference is ignored rather
     * than throwing.
     */
    static void setPreferenceEnabled(String key, boolean enabled,
            PreferenceScreen prefScreen) {
        Preference pref = prefScreen.findPreference(key);
        if (pref != null) {
            pref.setEnabled(enabled);
        }
    }
}
