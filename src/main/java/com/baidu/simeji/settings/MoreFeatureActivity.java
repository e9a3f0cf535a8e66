/*
 * Lists the labels in a ListView and starts the screen at the same index on tap; every intent also
 * carries InputSettingsFragment's tag as the settings fragment extra.
 */
package com.baidu.simeji.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.simeji.components.BaseActivity;
import com.facemoji.lite.indian.R;

import app.settings.InputSettingsFragment;

/**
 * The home menu's "More features" screen: the app's screens that the menu itself doesn't list
 * (voice input settings, power saving, FAQ), one a row; a tap opens it. The voice input switch
 * is in the input settings.
 */
public class MoreFeatureActivity extends BaseActivity {
    /**
     * LABELS and SCREENS are read by the same index, so they must keep the same length and order:
     * row 0 is the voice label and opens SettingsActivity.
     */
    private static final int[] LABELS = {R.string.item_text_voice_input, R.string.more_feature_power_save, R.string.pref_faq};
    private static final Class<?>[] SCREENS = {SettingsActivity.class, PowerSaveActivity.class, FaqActivity.class};

    public static void start(Context context) {
        Intent intent = new Intent(context, MoreFeatureActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_more_feature);
        // The string ids are resolved once, because ArrayAdapter shows strings, not resource ids.
        String[] labels = new String[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) {
            labels[i] = getString(LABELS[i]);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is the index into SCREENS; the fragment extra is added for
                // every row, not only the settings one.
                startActivity(new Intent(MoreFeatureActivity.this, SCREENS[position])
                        .putExtra(SettingsActivity.EXTRA_FRAGMENT_TAG, InputSettingsFragment.TAG));
            }
        });
        setContentView(list);
    }
}
