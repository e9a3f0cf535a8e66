/*
 * Lets the user edit a mixed input-language group passed in the intent extra "mixed". Each primary
 * subtype is listed as a row, and tapping a row opens a popup of the group's secondary subtypes.
 * Picking one swaps it in for the tapped primary, moves the replaced one into the secondary set,
 * persists the group through SubtypeManager and sends a statistics event. The list adapter and the
 * activity share the same SubtypeGroup object, so onBackPressed returns the edited group, but only
 * after at least one swap.
 */
package com.baidu.simeji.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.locale.Subtype;
import app.locale.SubtypeGroup;
import app.locale.SubtypeManager;
import app.util2.DisplayUtils;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.BaseActivity;
import com.facemoji.lite.indian.R;
import prefs.UserPreference;

import java.util.ArrayList;
import java.util.List;

public class MixedInputLanguageActivity extends BaseActivity {
    SubtypeGroup mixedLanguages;
    LanguageAdapter adapter;
    /**
     * Set by the first popup choice and never cleared; it decides whether onBackPressed sets a
     * result.
     */
    boolean languageChanged;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tags read here come from onBindViewHolder: the CHANGE view carries the whole
            // group, and its direct parent carries the row's layout name. The layout must keep the
            // CHANGE view as a direct child of that tagged parent.
            if (v.getId() == R.id.layout) {
                SubtypeGroup subtypeGroup = (SubtypeGroup) v.getTag();
                String name = (String) ((View) v.getParent()).getTag();
                Subtype curLanguage = findLanguageByName(name, subtypeGroup);
                Subtype[] languages = getLanguageValues(subtypeGroup);
                showLanguagePopup(v, curLanguage, languages);
            }
        }
    };

    enum ViewType {
        HEADER, ITEM
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        initLanguageList();

        // The event is tagged with the stored current area, or "none" when no area is saved.
        StatisticManager2.sendEvent(200361, UserPreference.getString(this, "key_current_area", "none"));
    }

    /**
     * Returns a screen position for the popup: below the anchor if the space under it fits the
     * measured popup, otherwise directly above it. For example, on a 2000 px tall screen an anchor
     * at y=1800 that is 100 px high leaves 100 px below; a 300 px popup does not fit there, so y
     * becomes 1800-300=1500. With the anchor at y=500, the 1400 px below do fit, so y becomes
     * 500+100=600. The x value is screen width minus popup width, but the caller uses only y.
     */
    private int[] calculatePopupOffset(View anchor, View popup) {
        int[] offset = new int[2];
        int[] p = new int[2];
        anchor.getLocationOnScreen(p);
        int anchorHeight = anchor.getHeight();
        int realHeight = DisplayUtils.getRealHeight();
        int realWidth = DisplayUtils.getRealWidth();

        // The popup is not laid out yet, so it is measured unconstrained to learn its natural
        // size.
        popup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = popup.getMeasuredHeight();
        int popupWidth = popup.getMeasuredWidth();

        if (realHeight - p[1] - anchorHeight < popupHeight) {
            offset[0] = realWidth - popupWidth;
            offset[1] = p[1] - popupHeight;
        } else {
            offset[0] = realWidth - popupWidth;
            offset[1] = p[1] + anchorHeight;
        }
        return offset;
    }

    /**
     * Copies the secondary subtypes into an array in the map's iteration order; popup list
     * positions index this array.
     */
    private Subtype[] getLanguageValues(SubtypeGroup subtypeGroup) {
        List<Subtype> languages = new ArrayList<>(subtypeGroup.secondarySubtypes.values());
        Subtype[] values = new Subtype[languages.size()];
        languages.toArray(values);
        return values;
    }

    /**
     * Linear search of the primary subtypes by layout name; returns null when none matches.
     */
    private Subtype findLanguageByName(String name, SubtypeGroup subtypes) {
        List<Subtype> languages = new ArrayList<>(subtypes.primarySubtypes.values());
        for (Subtype language : languages) {
            if (name.equals(SubtypeManager.getLayoutName(language))) {
                return language;
            }
        }
        return null;
    }

    private void initLanguageList() {
        mixedLanguages = (SubtypeGroup) getIntent().getSerializableExtra("mixed");
        adapter = new LanguageAdapter(mixedLanguages);

        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) list.getItemAnimator()).setSupportsChangeAnimations(false);
        list.setAdapter(adapter);
    }

    private void showLanguagePopup(View anchor, Subtype curLanguage, final Subtype[] languages) {
        int margin = DisplayUtils.dpToPx(this, 5f);
        View contentView = getLayoutInflater().inflate(R.layout.layout_popup_window_languages, null);

        // The last argument makes the popup focusable, and with outside touches enabled, a tap
        // outside it dismisses it.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.StylePopupWindow);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_background));

        ListView listView = (ListView) contentView.findViewById(R.id.popup_list);
        PopupLanguageAdapter adapter = new PopupLanguageAdapter(this,
                R.layout.pref_item_facemoji_list_item, android.R.id.text1, languages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatisticManager2.sendEvent(200362,
                        UserPreference.getString(MixedInputLanguageActivity.this, "key_current_area", "none"));
                languageChanged = true;
                Subtype newLanguage = languages[position];
                // This calls the list adapter, not the local popup adapter of the same name.
                MixedInputLanguageActivity.this.adapter.replaceLanguage(curLanguage, newLanguage);
                MixedInputLanguageActivity.this.adapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });

        int[] offset = calculatePopupOffset(anchor, contentView);
        // Horizontally the popup sits a 5 dp margin from the right edge; only the vertical offset
        // comes from calculatePopupOffset.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, margin, offset[1]);
    }

    @Override
    public void onBackPressed() {
        // Without a change, no result is set, so the caller gets the default cancelled result.
        if (languageChanged) {
            Intent result = new Intent();
            result.putExtra("mixed", mixedLanguages);
            setResult(Activity.RESULT_OK, result);
        }
        super.onBackPressed();
    }

    /**
     * Row holder for the shared preference item layout. The checkbox and download-progress parts
     * are hidden, and a click anywhere on the row is forwarded to the CHANGE view, so both routes
     * run itemClickListener.
     */
    class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView changeView;
        View parentView;

        public LanguageViewHolder(View view) {
            super(view);
            parentView = view.findViewById(R.id.parent);
            titleView = (TextView) view.findViewById(R.id.title);
            changeView = (TextView) view.findViewById(R.id.layout);
            view.findViewById(R.id.checkbox).setVisibility(View.GONE);
            view.findViewById(R.id.dict_download_progress).setVisibility(View.GONE);

            changeView.setOnClickListener(itemClickListener);
            changeView.setText("CHANGE");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeView.performClick();
                }
            });
        }
    }

    /**
     * ArrayAdapter over Subtype objects whose getItem returns the layout name instead, so the base
     * getView puts that name into text1.
     */
    class PopupLanguageAdapter extends ArrayAdapter {
        public PopupLanguageAdapter(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId, @NonNull Object[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Nullable
        @Override
        public Object getItem(int position) {
            Subtype locale = (Subtype) super.getItem(position);
            return SubtypeManager.getLayoutName(locale);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (view != null) {
                // The reused list item layout has a checkbox and an indented label; hiding one and
                // zeroing the other's margin leaves plain names.
                View checkBox = view.findViewById(android.R.id.checkbox);
                View text = view.findViewById(android.R.id.text1);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
                params.leftMargin = 0;
                checkBox.setVisibility(View.GONE);
            }
            return view;
        }
    }

    class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private SubtypeGroup mixedLanguages;

        LanguageAdapter(SubtypeGroup languages) {
            mixedLanguages = languages;
        }

        /**
         * Builds a fresh list on every call, so positions stay consistent only while the map's
         * iteration order does not change between calls.
         */
        public Subtype getLanguage(int position) {
            List<Subtype> languages = new ArrayList<>(mixedLanguages.primarySubtypes.values());
            return languages.get(position);
        }

        /**
         * Rebuilds primarySubtypes by re-inserting every entry, putting newLanguage where an
         * entry's locale tag matches oldLanguage's. It then moves oldLanguage into the secondary
         * set, removes newLanguage from it and stores the group.
         */
        public void replaceLanguage(Subtype oldLanguage, Subtype newLanguage) {
            // Log the languages before and after the change, followed by the current area
            StringBuilder builder = new StringBuilder();
            List<Subtype> languages = new ArrayList<>(mixedLanguages.primarySubtypes.values());
            // The map is cleared first and then refilled; the loop reads only the copied list.
            mixedLanguages.primarySubtypes.clear();
            for (int i = 0; i < languages.size(); i++) {
                Subtype tmp = languages.get(i);
                // The event text lists the old tags, each followed by "&" except the last, which
                // is followed by ">", and then the new tags. For primaries A, B, with B replaced
                // by C and no saved area, this gives "A&B>A&C,none": the trailing "&" after C is
                // deleted before the area is appended.
                builder.append(tmp.getLocaleTag()).append(i == languages.size() - 1 ? ">" : "&");
                if (tmp.getLocaleTag().equals(oldLanguage.getLocaleTag())) {
                    // The copy is patched at the same index, so its size and the loop bound stay
                    // the same.
                    languages.remove(i);
                    languages.add(i, newLanguage);
                    mixedLanguages.primarySubtypes.put(newLanguage.getLocaleTag(), newLanguage);
                } else {
                    mixedLanguages.primarySubtypes.put(tmp.getLocaleTag(), tmp);
                }
            }
            for (Subtype subtype : mixedLanguages.primarySubtypes.values()) {
                builder.append(subtype.getLocaleTag()).append("&");
            }
            builder.deleteCharAt(builder.length() - 1).append("," + UserPreference.getString(MixedInputLanguageActivity.this, "key_current_area", "none"));
            StatisticManager2.sendEvent(200363, builder.toString());

            mixedLanguages.secondarySubtypes.remove(newLanguage.getLocaleTag());
            mixedLanguages.secondarySubtypes.put(oldLanguage.getLocaleTag(), oldLanguage);
            mixedLanguages.displayName = null;
            // Persists on every replacement, whether or not the activity later returns a result.
            SubtypeManager.storeMixedInputFamily(mixedLanguages);
        }

        @Override
        public int getItemCount() {
            return mixedLanguages.primarySubtypes.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the ITEM type, so onCreateViewHolder does not reach its exception
            // branch through this adapter.
            return ViewType.ITEM.ordinal();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof LanguageViewHolder) {
                LanguageViewHolder item = (LanguageViewHolder) holder;
                Subtype language = getLanguage(position);
                String text = SubtypeManager.getLayoutName(language);
                item.parentView.setTag(text);
                item.titleView.setText(text);
                item.changeView.setTag(mixedLanguages);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ViewType.ITEM.ordinal()) {
                View view = LayoutInflater.from(MixedInputLanguageActivity.this)
                        .inflate(R.layout.custom_checkbox_preference_layout, parent, false);
                return new LanguageViewHolder(view);
            } else {
                throw new IllegalStateException("Unknown Item type in Mixed Input Language List.");
            }
        }
    }
}
