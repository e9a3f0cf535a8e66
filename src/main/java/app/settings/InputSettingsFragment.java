/*
 * Shows the main input settings from prefs_main, logs each toggled option and mirrors several
 * toggles into UserPreference or MainProcessPrefs so other parts of the app see them. onCreate
 * inflates the screen, caches the auto-punctuation item and its divider, registers the change
 * listener and may show a number-row hint. onResume re-reads the voice setting and then adds or
 * removes those two cached preferences, depending on whether voice input is available. Changes
 * reach onSharedPreferenceChanged until onDestroy unregisters the listener.
 */
package app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Toast;

import util.ToastHelper;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.BasePreferenceFragment;
import com.baidu.simeji.settings.SettingsActivity;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.voice.VoiceInputSwitcher;
import com.baidu.simeji.voice.VoiceManager;
import com.baidu.simeji.widget.CheckBoxPreferenceItem;
import com.facemoji.lite.indian.R;

import java.lang.ref.WeakReference;

import prefs.MainProcessPrefs;
import prefs.UserPreference;
import app.debug.MonkeyHooks;

public class InputSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Holds the default shared preferences weakly; every read in the change handler goes through
     * it, and the handler does nothing once the reference is cleared.
     */
    private WeakReference<SharedPreferences> preferencesRef;
    public static final String TAG = "j";

    private void showNumberRowHint() {
        // The cast requires the host activity to be a SettingsActivity. The hint toast appears
        // only when that activity was opened by "number_row_key" and the number row is still off.
        String startedBy = ((SettingsActivity) getActivity()).getStartedBy();
        SharedPreferences prefs = preferencesRef.get();
        boolean isNumberChecked = prefs.getBoolean("number_row", false);
        if ("number_row_key".equals(startedBy) && !isNumberChecked) {
            ToastHelper.getInstance().showWithInterceptor(getString(R.string.setting_input_num_key_hint), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ListView listView = (ListView) getView().findViewById(android.R.id.list);
        listView.setDivider(null);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_main);
        Preference inputSetting = findPreference("screen_advanced");
        inputSetting.setOnPreferenceClickListener(this);

        // Must be assigned before showNumberRowHint below, which dereferences it.
        preferencesRef = new WeakReference<>(PreferenceManager.getDefaultSharedPreferences(App.requireInstance()));

        // These are kept in fields because onResume may remove them from their group, after which
        // findPreference can no longer find them; the fields are the only way to add them back.
        autoPunctuationItem = (CheckBoxPreferenceItem) findPreference("auto_punctuation");
        autoPunctuationDivider = findPreference("auto_punctuation_divider");

        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Runs last so that preferencesRef is already assigned.
        showNumberRowHint();
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "screen_advanced":
                StatisticManager2.onEvent(100219);
                break;
        }
        // Returning false leaves the click unhandled, so the preference's default action, such as
        // opening its sub-screen, still runs after the event is logged.
        return false;
    }

    private CheckBoxPreferenceItem autoPunctuationItem;
    private Preference autoPunctuationDivider;

    @Override
    public void onResume() {
        super.onResume();
        // Defaults to true when the user never changed the setting; the auto_punctuation case
        // below writes this same key.
        boolean userSetting = UserPreference.getBoolean(App.requireInstance(), "key_voice_sdk_user_enable", true);
        autoPunctuationItem.setChecked(userSetting);
        PreferenceGroup firstCategory = (PreferenceGroup) findPreference("first_category");
        boolean voiceInputAvailable = VoiceInputSwitcher.isVoiceInputAvailable(App.requireInstance()
                .getApplicationContext());
        // The item and divider are shown only when voice input is available and the voice SDK
        // reports ready; in every other case both are removed. This runs on each resume, so the
        // group always reflects the current state.
        if (voiceInputAvailable && (!voiceInputAvailable || VoiceManager.getInstance().isVoiceSdkReady())) {
            firstCategory.addPreference(autoPunctuationItem);
            firstCategory.addPreference(autoPunctuationDivider);
        } else {
            firstCategory.removePreference(autoPunctuationItem);
            firstCategory.removePreference(autoPunctuationDivider);
        }
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sp, final String key) {
        SharedPreferences defaultPrefs = preferencesRef.get();
        if (defaultPrefs == null) {
            return;
        }
        switch (key) {
            case "auto_cap":
                StatisticManager2.sendEvent(200079, String.valueOf(defaultPrefs.getBoolean(key, false)));
                break;
            case "auto_correction":
                boolean autoRepair = sp.getBoolean(key, false);
                // While resumed, the change comes from this screen and is only logged; otherwise
                // the checkbox is set to the stored value so the screen matches when it is shown
                // again.
                if (isResumed()) {
                    StatisticManager2.sendEvent(200073,
                            String.valueOf(defaultPrefs.getBoolean(key, false)));
                } else {
                    CheckBoxPreferenceItem autoCorrection = (CheckBoxPreferenceItem) findPreference("auto_correction");
                    if (autoCorrection != null) {
                        autoCorrection.setChecked(autoRepair);
                    }
                }
                break;
            case "auto_punctuation":
                // Records that the user touched the switch, then stores its value under
                // key_voice_sdk_user_enable, which onResume reads back to set the checkbox.
                UserPreference.putBoolean(App.requireInstance(), "key_voice_sdk_switch_clicked", true);
                final boolean autoPunctuation = defaultPrefs.getBoolean(key, false);
                UserPreference.putBoolean(App.requireInstance(), "key_voice_sdk_user_enable", autoPunctuation);
                if (autoPunctuation) {
                    StatisticManager2.onEvent(100418);
                } else {
                    StatisticManager2.onEvent(100419);
                }
                break;
            case "show_suggestions":
                StatisticManager2.sendEvent(200074,
                        String.valueOf(defaultPrefs.getBoolean(key, false)));
                break;
            case "next_word_prediction":
                StatisticManager2.sendEvent(200077,
                        String.valueOf(defaultPrefs.getBoolean(key, false)));
                break;
            case "symbol_hint":
                boolean isSymbolHint = defaultPrefs.getBoolean(key, false);
                UserPreference.putBoolean(App.requireInstance().getApplicationContext(),
                        "key_symbol_enabled", isSymbolHint);
                StatisticManager2.sendEvent(200289,
                        String.valueOf(isSymbolHint));
                break;
            case "number_row":
                boolean ischecked = defaultPrefs.getBoolean(key, false);
                // The new state is passed on, the number-row dialog flag is set only when
                // enabling, and registered theme listeners are told of the change;
                // MonkeyHooks.setSugEnabled is called with true whether the row was turned on or
                // off.
                App.requireInstance().getVersionInfo().store.setEnabled(ischecked);
                if (ischecked) {
                    MainProcessPrefs.putBoolean(App.requireInstance().getApplicationContext(), "key_show_number_row_dialog", true);
                }
                UserPreference.putBoolean(App.requireInstance().getApplicationContext(), "key_number_row_enabled", ischecked);
                ThemeManager.getInstance().notifyThemeListeners();
                StatisticManager2.sendEvent(200260,
                        String.valueOf(ischecked));
                MonkeyHooks.setSugEnabled(true);
                break;
        }
    }

    @Override
    public void resetTitle() {
        super.resetTitle();
        getActivity().setTitle(getString(R.string.menu_input));
    }
}
