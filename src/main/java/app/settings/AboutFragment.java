/*
 * Builds the About settings screen from the prefs_about resource and wires its entries: the
 * version row shows a fixed version name, the follow-us row opens a dialog and the FAQ row starts
 * an activity. While the fragment lives it listens to its preference store and copies the
 * notification toggle into UserPreference. The listener is registered in onActivityCreated and
 * unregistered in onDestroy, so the two calls must stay paired.
 */
package app.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.ListView;

import app.debug.DebugFlags;
import prefs.UserPreference;
import util.PackageQueryCache;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.BasePreferenceFragment;
import com.baidu.simeji.settings.FaqActivity;
import com.baidu.simeji.widget.PreferenceItem;
import com.facemoji.lite.indian.R;

public class AboutFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private String soVersion;
    private String dicVersion;
    private long lastClickTime = 0L;
    private int clickCount = 0;

    public static final String TAG = "i";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ListView listView = (ListView) getView().findViewById(android.R.id.list);
        // Removing the divider draws the preference list without separators between rows.
        listView.setDivider(null);
        final String versionName = "2.5.6";
        PreferenceItem prefVersion = (PreferenceItem) findPreference("pref_key_setting_about_version");
        // In debug builds the summary gains the revision number read from the package meta-data,
        // giving "2.5.6    Rev.<value>"; otherwise it is just the version name.
        prefVersion.setSummary(DebugFlags.enabled ? (versionName + "    Rev." + PackageQueryCache.getMetaDataString(getActivity(), "REVISION_NUMBER")) : versionName);
        prefVersion.setOnPreferenceClickListener(this);

        Preference prefFollowUs = findPreference("pref_key_follow_us");
        prefFollowUs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                StatisticManager2.onEvent(200265);
                FollowUsDialog followUsDialog = new FollowUsDialog();
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, at the cost that the transaction may be lost on restore.
                getFragmentManager().beginTransaction().add(followUsDialog, FollowUsFragment.class.getSimpleName()).commitAllowingStateLoss();
                return true;
            }
        });

        Preference prefAbout = findPreference("pref_key_faq");
        prefAbout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                StatisticManager2.onEvent(100271);
                AboutFragment.this.startActivity(new Intent(AboutFragment.this.getActivity(), FaqActivity.class));
                return true;
            }
        });
        // Only changes made after this call reach onSharedPreferenceChanged; the matching
        // unregister is in onDestroy.
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        Resources resources = App.requireInstance().getResources();
        // The version strings are filled only when resources are available; otherwise both fields
        // stay null.
        if (resources != null) {
            soVersion = resources.getString(R.string.so_version);
            dicVersion = resources.getString(R.string.dic_version);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be inflated here, before onActivityCreated looks them up by key;
        // otherwise findPreference returns null and the listener calls there throw.
        addPreferencesFromResource(R.xml.prefs_about);
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        switch (key) {
            case "pref_key_setting_about_notification":
                // The toggle's value, defaulting to false, is mirrored into UserPreference under
                // key_show_notification so code reading that store sees it.
                boolean showNotification = sp.getBoolean(key, false);
                UserPreference.putBoolean(App.requireInstance().getApplicationContext(), "key_show_notification", showNotification);
                break;
        }
    }

    @Override
    public void resetTitle() {
        super.resetTitle();
        // Restores the activity title to the About label when this screen becomes current again.
        getActivity().setTitle(getString(R.string.menu_about));
    }

}
