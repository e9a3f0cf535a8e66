/*
 * Builds a language-picker dialog listing the enabled subtypes in reverse order, with the first
 * row shown as the current language. Tapping a row hands that subtype to the IME's
 * applyPreferences and dismisses the dialog. The middle button opens the subtype settings activity
 * and dismisses the dialog. createDialog must run before either click handler fires, because both
 * read the adapter and dialog fields it sets.
 */
package app.language;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.DialogBuilder;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.facemoji.lite.indian.R;

import java.util.ArrayList;
import java.util.List;

import app.locale.Subtype;
import app.locale.SubtypeManager;

public class LanguageDialog implements AdapterView.OnItemClickListener, View.OnClickListener {
    private LanguageAdapter adapter;

    private Dialog dialog;
    private SimejiIME simeji;

    public LanguageDialog(SimejiIME simeji) {
        this.simeji = simeji;
    }

    public Dialog createDialog() {
        List<Subtype> subtypes = SubtypeManager.getEnabledSubtypes();
        List<LanguageItem> items = new ArrayList<>();
        // Iterates backwards so the last enabled subtype lands at position 0, the row getView
        // marks as current; enabled [A, B, C] is shown as C, B, A.
        for (int index = subtypes.size() - 1; index >= 0; --index) {
            items.add(new LanguageItem(subtypes.get(index)));
        }

        DialogBuilder builder = new DialogBuilder(simeji);
        builder.setTitleResId(R.string.language_selection_title);
        adapter = new LanguageAdapter(simeji,
                R.layout.pref_item_simeji_list_item, android.R.id.text1, items);
        builder.setAdapter(adapter);
        builder.setOnItemClickListener(this);
        builder.setMiddleTextResId(R.string.go_to_settings);
        builder.setMiddleListener(this);
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        StatisticManager2.onEvent(100028);

        Intent intent = new Intent(simeji.getBaseContext(), InputMethodSubtypeSettingActivity.class);
        // The IME is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK clears any existing task for that activity before it
        // starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        simeji.startActivity(intent);

        // Only createDialog assigns the dialog, so this guards a click that arrives without it.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the reversed list built in createDialog, so position 0 is the last
        // enabled subtype.
        LanguageItem item = adapter.getItem(position);
        Subtype subtype = item.language;

        StatisticManager2.onEvent(100027);

        simeji.applyPreferences(subtype);

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * ArrayAdapter shows each item's toString in the text view, so this wrapper makes each row
     * display the subtype's layout name.
     */
    public class LanguageItem {
        private Subtype language;

        public LanguageItem(Subtype language) {
            this.language = language;
        }

        @Override
        public String toString() {
            return SubtypeManager.getLayoutName(language);
        }
    }

    public class LanguageAdapter extends ArrayAdapter<LanguageItem> {
        public LanguageAdapter(Context context, int resId, int textViewResId, List<LanguageItem> items) {
            super(context, resId, textViewResId, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (view != null) {
                // The first entry is the current language.
                View checkBox = view.findViewById(android.R.id.checkbox);
                // Every row sets the state explicitly, so a recycled convertView never keeps an
                // earlier row's selection.
                checkBox.setSelected(position == 0 ? true : false);
            }

            return view;
        }
    }
}
