/*
 * Backs a RecyclerView of languages with checkboxes for choosing keyboard languages in an area.
 * Rows are built in a fixed order: enabled subtypes first, already checked, then the area's
 * languages not yet listed, then all remaining subtypes sorted by layout key. Clicks toggle rows
 * and record newly checked items and unchecked enabled subtypes in two sets. saveSelection applies
 * those sets to SubtypeManager and reports the choice as a statistics event. selectionKey
 * accumulates the area, the initially enabled tags and the final choice for that event.
 */
package app.language.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.locale.Subtype;
import app.locale.SubtypeManager;
import app.settings.LanguageAreas;

import util.Logger;
import util.ToastHelper;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.facemoji.lite.indian.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

public class LanguageFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<LanguageItem> items;
    private String[] locales;
    /**
     * Starts empty: only rows checked by a click are added, not those checked from the start.
     */
    private LinkedHashSet<LanguageItem> selectedLanguages;
    /**
     * Enabled subtypes the user unchecked; saveSelection removes them unless they were checked
     * again.
     */
    private LinkedHashSet<LanguageItem> removedDefaults;
    /**
     * Number of checked rows, starting from the count of enabled subtypes; used to keep at least
     * one checked.
     */
    private int selectedCount;
    /**
     * Built as "area|enabledTags|selectedTags", for example "IN|en_US,hi|ta", or ending in "none".
     */
    private StringBuilder selectionKey;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LanguageItem item = (LanguageItem) v.getTag();
            if (item == null) {
                return;
            }

            // Unchecking the last checked row is refused with a toast, so at least one language
            // always stays checked.
            if (selectedCount == 1 && item.selected) {
                ToastHelper.getInstance().showResource(R.string.guide_apply_min_one);
                return;
            }

            item.selected = !item.selected;
            final View titleView = v.findViewById(R.id.title);
            // The row position comes from the title's tag set in onBindViewHolder, and is used to
            // rebind that row's checkbox image.
            int position = (Integer) titleView.getTag();
            notifyItemChanged(position);

            if (item.selected) {
                selectedLanguages.add(item);
                selectedCount++;

                if (removedDefaults.contains(item)) {
                    removedDefaults.remove(item);
                }
            } else {
                selectedLanguages.remove(item);
                selectedCount--;
                // Only subtypes that are currently enabled need removing on save; an unchecked row
                // that was never enabled is simply dropped from selectedLanguages.
                if (SubtypeManager.isSubtypeEnabled(item.locale) && !removedDefaults.contains(item)) {
                    removedDefaults.add(item);
                }
            }
        }
    };

    /**
     * One row: a subtype and its checked state. equals compares locale tags, which is what
     * items.contains uses to avoid duplicate rows.
     */
    class LanguageItem {
        Subtype locale;
        boolean selected;

        public LanguageItem(Subtype lang, boolean isSelected) {
            locale = lang;
            selected = isSelected;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (o instanceof LanguageItem && locale.getLocaleTag().equals(((LanguageItem) o).locale.getLocaleTag())) {
                return true;
            }

            return false;
        }
    }

    public LanguageFilterAdapter(Context context, String area) {
        this.context = context;
        this.items = new ArrayList<LanguageItem>();
        selectedLanguages = new LinkedHashSet<LanguageItem>();
        removedDefaults = new LinkedHashSet<LanguageItem>();
        selectionKey = new StringBuilder();
        selectionKey.append(area);
        selectionKey.append('|');
        // Call order sets row order; each later step skips subtypes already present.
        addSupportedLocales(items);
        addAreaLocales(area, items);
        addOtherLocales(items);
    }

    private void addAreaLocales(String area, List<LanguageItem> items) {
        locales = LanguageAreas.getLanguages(area);
        for (String locale : locales) {
            Subtype lang = SubtypeManager.getSubtype(locale);
            if (lang == null) {
                Logger.error("Locale " + locale + " in area " + area + " is not supported in Facemoji");
                continue;
            }
            LanguageItem item = new LanguageItem(lang, SubtypeManager.isSubtypeEnabled(lang));
            if (!items.contains(item)) {
                items.add(item);
            }
        }
    }

    private void addSupportedLocales(List<LanguageItem> items) {
        List<Subtype> locales = SubtypeManager.getEnabledSubtypes();
        // With no enabled subtypes, the deleteCharAt below removes the '|' after the area instead
        // of a trailing comma.
        selectedCount = locales.size();
        for (Subtype locale : locales) {
            items.add(new LanguageItem(locale, true));
            selectionKey.append(locale.getLocaleTag());
            selectionKey.append(',');
        }

        // Drops the trailing comma left by the loop, e.g. "IN|en_US,hi," becomes "IN|en_US,hi".
        selectionKey.deleteCharAt(selectionKey.length() - 1);
        selectionKey.append('|');
    }

    private void addOtherLocales(List<LanguageItem> items) {
        List<Subtype> locales = SubtypeManager.getAllSubtypes();
        List<LanguageItem> other = new ArrayList<LanguageItem>();
        for (Subtype locale : locales) {
            LanguageItem item = new LanguageItem(locale, SubtypeManager.isSubtypeEnabled(locale));
            // Subtypes already listed as enabled or area rows are skipped, and the rest are sorted
            // before appending.
            if (!items.contains(item)) {
                other.add(item);
            }
        }
        sortByName(other);
        items.addAll(other);
    }

    private void sortByName(List<LanguageItem> others) {
        Collections.sort(others, new Comparator<LanguageItem>() {

            @Override
            public int compare(LanguageItem lhs, LanguageItem rhs) {
                return SubtypeManager.getLayoutKey(lhs.locale).compareTo(SubtypeManager.getLayoutKey(rhs.locale));
            }
        });
    }

    public void saveSelection() {
        // If no row was newly checked, pending removals are not applied and only "none" is
        // recorded.
        if (selectedLanguages.size() == 0) {
            selectionKey.append("none");
        } else {
            for (LanguageItem item : removedDefaults) {
                SubtypeManager.removeSubtype(item.locale);
            }

            // Each newly checked language is moved to the end of the subtype order, marked
            // downloaded and has its dictionaries requested, in click order.
            for (LanguageItem item : selectedLanguages) {
                selectionKey.append(item.locale.getLocaleTag());
                selectionKey.append(',');

                SubtypeManager.moveToEnd(item.locale);
                SubtypeManager.addDownloaded(item.locale.getLocaleTag());
                DictionaryUtils.downloadAllLanguages(item.locale.getLocaleTag(), DictionaryUtils.getLanguagePrefix(item.locale.getLocaleTag()));
            }

            SubtypeManager.getGroups();
            // Removes the comma after the last selected tag before the event is sent.
            selectionKey.deleteCharAt(selectionKey.length() - 1);
        }

        StatisticManager2.sendEvent(200324, selectionKey.toString());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        LanguageViewHolder vh = (LanguageViewHolder) holder;
        LanguageItem item = items.get(position);
        vh.title.setText(SubtypeManager.getDisplayName(item.locale));
        vh.checkbox.setImageResource(item.selected ? R.drawable.subtype_checkbox_checked : R.drawable.subtype_checkbox_unchecked);
        vh.itemView.setTag(item);
        // Stores the position on the title view so the click listener can find which row to
        // refresh.
        vh.title.setTag(Integer.valueOf(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_recyclerview_language_filter, parent, false);
        RecyclerView.ViewHolder vh = new LanguageViewHolder(v);

        return vh;
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView checkbox;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            checkbox = (ImageView) itemView.findViewById(R.id.checkbox);
            // Every row's title gets the same disabled color; the checkbox image alone shows the
            // selection.
            title.setTextColor(context.getResources().getColor(R.color.guide_language_disabled));
            itemView.setOnClickListener(itemClickListener);
        }
    }
}
