/*
 * Shows the keyboard language settings screen as one RecyclerView list: a mixed-input switch
 * header, the mixed-language groups, the user's downloaded languages and the languages still
 * available to add. loadSubtypes builds the three item lists from SubtypeManager and the saved
 * area, and SubtypeAdapter maps each flat list position onto a header or one of those lists by
 * offsets. Row taps go through itemClickListener, which enables or disables a language, may start
 * a dictionary download reported to downloadListener, and moves newly added languages into the
 * downloaded section. Taps on a row's layout label go through layoutClickListener and
 * showLayoutDialog. The lifecycle methods share the pendingRefresh, fromEntry and
 * returningFromMixed flags to decide when dictionary status is re-read and when the screen closes
 * itself.
 */
package com.baidu.simeji.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dictionary2.ListenerRegistry;
import app.debug.ServerEnvironment;
import app.locale.OnLayoutSelectedListener;
import app.locale.Subtype;
import app.locale.SubtypeGroup;
import app.locale.SubtypeManager;
import app.monitor.SubdivideMonitor;
import app.network.NetworkUtils;
import app.settings.LanguageAreas;
import app.settings.SearchBarFragment;
import app.util2.DisplayUtils;
import app.util2.FileUtils;
import prefs.UserPreference;
import util.ToastHelper;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.components.BaseActivity;
import com.baidu.simeji.components.DialogBuilder;
import com.baidu.simeji.dictionary.bean.DictionaryBean;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.skins.BlockGuideManager;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.SkinTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.widget.switchbutton.SwitchButton;
import com.facemoji.lite.indian.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class InputMethodSubtypeSettingActivity extends BaseActivity {
    /**
     * Created once in loadSubtypes during onCreate; the listeners and download callbacks check it
     * for null or use it directly afterwards.
     */
    private SubtypeAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set to the base context in onCreate before loadSubtypes runs, because the adapter
     * constructor reads header strings through it.
     */
    private Context mContext;
    private Dialog popupDialog;
    /**
     * True means the list already reflects current dictionary status; onResume re-reads status
     * only while it is false, and onPause clears it so each return to the screen refreshes once.
     */
    private boolean pendingRefresh = false;
    private int pendingCount = 0;
    /**
     * Read from the "entry" intent extra, defaulting to true; when false, onStop finishes the
     * screen unless the mixed-language screen was just opened.
     */
    private boolean fromEntry = true;
    /**
     * Mirrors the saved "key_language_mixed_input" preference and is updated by the header switch,
     * so binds and the switch guard compare against it.
     */
    private boolean mixedInputEnabled;
    /**
     * Decides only whether the mixed header content is visible; position 0 is still reserved for
     * the header either way.
     */
    private boolean mixedInputAllowed;
    /**
     * Set just before opening the mixed-language screen so the onStop that follows does not finish
     * this one; onResume clears it again.
     */
    private boolean returningFromMixed = false;

    private Dialog languageDialog;
    /**
     * Saved area code, "none" when unset; used only to build a statistics message after a
     * successful download.
     */
    private String currentArea;
    private static final String[] LAYOUTS = {"QWERTY", "QWERTZ"};
    /**
     * Lookup table for isLayoutSupported; each entry maps a layout name to itself, so a non-null
     * get means the name is listed.
     */
    private static final Map<String, String> LAYOUT_MAP = new TreeMap<>();
    /**
     * Rebuilt every time showLayoutDialog runs with a non-null item array; the dialog's click
     * handler refreshes this latest instance.
     */
    private LanguageAdapter<String> languageAdapter;
    /**
     * Kept with pianoHint so repeated taps with the same hint re-show one toast instead of
     * stacking new ones.
     */
    private Toast pianoToast;
    private String pianoHint;
    /**
     * Created lazily on the first attempt to turn off the last enabled language and reused after
     * that.
     */
    private Toast emptyToast;

    static {
        // Fills LAYOUT_MAP once at class load, so after this block only "QWERTY" and "QWERTZ"
        // count as supported.
        for (int i = 0; i < LAYOUTS.length; ++i) {
            LAYOUT_MAP.put(LAYOUTS[i], LAYOUTS[i]);
        }
    }

    /**
     * Common type for list rows so click listeners can read either row kind from a view tag and
     * branch with instanceof.
     */
    public static class BaseItem implements Serializable {
    }

    /**
     * One language row; the same class backs both the downloaded and the available sections, with
     * downloadStatus deciding how it is drawn and whether taps are ignored.
     */
    public static class SubtypeItem extends BaseItem {
        public boolean enabled = false;
        // -1: default, 0: available to add, 1: already added
        public int downloadStatus = -1;
        public int event;
        public String title;
        public String layout;
        public String localeCode;
        public int percent = 0;
        public boolean sysDicExist = false;
        public String sysDicMd5;
        public boolean singleLayout;

        /**
         * Fills title and base layout from SubtypeManager and marks singleLayout when the subtype
         * has exactly one layout set, which hides the layout label and blocks the layout dialog.
         */
        public SubtypeItem(Subtype subtype) {
            this.localeCode = subtype.getLocaleTag();
            this.title = SubtypeManager.getDisplayName(subtype);
            this.layout = SubtypeManager.getLayoutBase(subtype);
            this.singleLayout = SubtypeManager.getLayoutSets(subtype).length == 1;
            // Runs after layout is set, because it rewrites that value for Spanish locales.
            applySpanishLayout();
        }

        @Override
        public String toString() {
            return "local : " + localeCode + ", title : " + title + ", isEnable : "
                    + enabled + ", event : " + event + ", isDownload : "
                    + downloadStatus + ", percent : " + percent + ", isSysDicExist : " + sysDicExist
                    + ", sysDicMd5 : " + sysDicMd5;
        }

        @Override
        public boolean equals(Object obj) {
            return obj != null && obj instanceof SubtypeItem && ((SubtypeItem) obj).localeCode
                    .equals(localeCode);
        }

        /**
         * For a locale tag starting with "es" whose base layout is "QWERTY", the shown layout
         * becomes "QWERTY_Spanish"; that name is not in LAYOUT_MAP, so isLayoutSupported returns
         * false for it.
         */
        private void applySpanishLayout() {
            if (localeCode.startsWith("es") && TextUtils.equals(layout, "QWERTY")) {
                this.layout = "QWERTY_Spanish";
            }
        }

    }

    /**
     * One mixed-language row backed by a SubtypeGroup; each getter reads from the group each time,
     * so replacing or editing the group changes what the next bind shows.
     */
    public static class MixedItem extends BaseItem {
        SubtypeGroup mixedLanguage;

        public MixedItem(SubtypeGroup group) {
            mixedLanguage = group;
        }

        /**
         * Called by updateMixedLanguage with the group returned from the mixed-language screen,
         * replacing the old instance in place.
         */
        public void setMixedLanguage(SubtypeGroup group) {
            mixedLanguage = group;
        }

        public String getSummary() {
            return mixedLanguage.getDisplayName();
        }

        public String getMixedKey() {
            return mixedLanguage.getLabelKeys();
        }

        /**
         * The layout dialog offers these names and indexes back into this same array, and the row
         * shows its layout label only when there are more than one.
         */
        public String[] getLayoutOptions() {
            return mixedLanguage.getAllSubtypeNames();
        }

        public String getTitle() {
            return mixedLanguage.getDisplayLabels();
        }
    }

    /**
     * Single-choice style list adapter for the layout dialog that marks the row equal to the
     * current layout as selected.
     */
    public static class LanguageAdapter<T> extends ArrayAdapter<T> {
        private String selectedItem;
        private String[] items;

        /**
         * The second int reaches ArrayAdapter as the text view id and the first as the row layout;
         * data must really be a String array, since it is cast to String[] for the selection
         * check.
         */
        public LanguageAdapter(Context context, String selected, int dropDownViewId, int layout,
                               T[] data) {
            super(context, dropDownViewId, layout, data);

            items = (String[]) data;
            selectedItem = selected;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Lets ArrayAdapter inflate or reuse the row, then overwrites the text and sets the
            // checkbox's selected state so the current layout stays marked after view reuse.
            View view = super.getView(position, convertView, parent);
            if (view != null) {
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setText(items[position]);
                View checkBox = view.findViewById(android.R.id.checkbox);
                // selectedItem is compared by equals, so the marked row is the one whose text
                // matches the active layout exactly.
                checkBox.setSelected(selectedItem.equals(items[position]));
            }
            return view;
        }
    }

    /**
     * Holder for list position 0, the mixed-input header with its on/off switch.
     */
    class MixedHeaderViewHolder extends RecyclerView.ViewHolder {
        SwitchButton mixedSwitch;
        View itemLayout;
        View contentLayout;

        public MixedHeaderViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.dict_item_layout);
            contentLayout = view.findViewById(R.id.multi_language_content);
            mixedSwitch = (SwitchButton) view.findViewById(R.id.mixed_input_switch);
            // Zero duration makes a bind-time setChecked show the new state at once.
            mixedSwitch.setAnimationDuration(0);
            mixedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Storing and refreshing happen only when the switch state differs from
                    // mixedInputEnabled, so a bind that sets the current value writes nothing and
                    // sends no event.
                    if (isChecked != mixedInputEnabled) {
                        UserPreference.putBoolean(InputMethodSubtypeSettingActivity.this,
                                "key_language_mixed_input", isChecked);
                        // The preference is written first because loadMixedInputFlag re-reads it;
                        // the mixed group rows are then rebuilt from the updated SubtypeManager.
                        SubtypeManager.loadMixedInputFlag();
                        mixedInputEnabled = isChecked;
                        adapter.setMixedLanguages(SubtypeManager.getGroups());
                        StatisticManager2.sendEvent(mixedInputEnabled ? 200358 : 200359,
                                UserPreference.getString(InputMethodSubtypeSettingActivity.this, "key_current_area", null));
                    }

                    // Sits outside the change guard, so clearMixedInput runs on every unchecked
                    // callback, including one where the state did not change.
                    if (!isChecked) {
                        SubtypeManager.clearMixedInput();
                    }
                }
            });

            // A tap anywhere on the header content flips the switch, which then goes through the
            // listener above.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mixedSwitch.toggle();
                }
            });
        }
    }

    /**
     * Holder shared by language rows and mixed-group rows; onBindViewHolder reconfigures every
     * visual property per kind because holders are reused between them.
     */
    class SubtypeViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        TextView titleView;
        TextView layoutView;
        ImageView checkBox;
        TextView hintView;
        LinearLayout statusLayout;

        public SubtypeViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.dict_item_layout);
            titleView = (TextView) view.findViewById(R.id.title);
            layoutView = (TextView) view.findViewById(R.id.layout);
            checkBox = (ImageView) view.findViewById(R.id.checkbox);
            hintView = (TextView) view.findViewById(R.id.dict_download_hint);
            statusLayout = (LinearLayout) view.findViewById(R.id.dict_download_status_layout);

            // Row taps and layout-label taps go to separate listeners, which find the bound item
            // through the tags set in onBindViewHolder.
            view.setOnClickListener(itemClickListener);
            layoutView.setOnClickListener(layoutClickListener);
        }
    }

    /**
     * Section header whose whole view is the TextView built in onCreateViewHolder, so no lookup is
     * needed.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public HeaderViewHolder(View view) {
            super(view);
            textView = (TextView) view;
        }
    }

    /**
     * Restores the look of an "available to add" row: only the add icon and title showing, black
     * title, default background; mixed rows start from this before overriding parts.
     */
    private void resetItemView(SubtypeViewHolder subtypeHolder) {
        subtypeHolder.statusLayout.setVisibility(View.GONE);
        subtypeHolder.hintView.setVisibility(View.GONE);
        subtypeHolder.layoutView.setVisibility(View.GONE);
        subtypeHolder.checkBox.setVisibility(View.VISIBLE);
        subtypeHolder.checkBox.setImageResource(R.drawable.subtype_add);
        subtypeHolder.titleView.setTextColor(Color.BLACK);
        subtypeHolder.itemLayout.setBackgroundResource(
                R.drawable.background_keyboard_layout_item);
    }

    /**
     * Flat list layout, with m, d and s the sizes of the three lists: position 0 is the mixed
     * header, 1..m the mixed groups, m+1 the downloaded header, m+2..m+d+1 the downloaded items,
     * m+d+2 the support header and the rest the support items. For m=2, d=3, s=4 that gives
     * headers at 0, 3 and 7 and a count of 12.
     */
    class SubtypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<MixedItem> mixedItems;
        private List<SubtypeItem> downloadedItems;
        private List<SubtypeItem> supportItems;
        private String mixHeaderText;
        private String downloadedHeaderText;
        private String supportHeaderText;

        /**
         * With two mixed groups the downloaded header sits at 3.
         */
        private int downloadedHeaderPosition() {
            return mixedItems.size() + 1;
        }

        /**
         * The +2 counts the mixed and downloaded headers; with m=2 and d=3 the support header sits
         * at 7.
         */
        private int supportHeaderPosition() {
            return mixedItems.size() + downloadedItems.size() + 2;
        }

        public SubtypeAdapter(List<MixedItem> mixedItems, List<SubtypeItem> downloadedItems,
                              List<SubtypeItem> supportItems) {
            super();
            this.mixedItems = mixedItems;
            this.downloadedItems = downloadedItems;
            this.supportItems = supportItems;
            downloadedHeaderText = mContext.getString(R.string.settings_your_languages);
            supportHeaderText = mContext.getString(R.string.settings_more_languages);
        }

        /**
         * Adds a fresh item for the same locale at the top of the downloaded section, so the
         * support row and the new downloaded row are separate objects with their own status: the
         * new one starts at -1 and copies only the enabled flag.
         */
        public void insertDownloaded(SubtypeItem subType) {
            if (supportItems == null) {
                return;
            }
            Subtype subtype = SubtypeManager.getSubtype(subType.localeCode);
            SubtypeItem item = new SubtypeItem(subtype);
            item.downloadStatus = -1;
            item.enabled = subType.enabled;
            downloadedItems.add(0, item);
            // The first downloaded row is just under its header; with two mixed groups that is
            // position 4.
            notifyItemInserted(downloadedHeaderPosition() + 1);
        }

        /**
         * Re-reads dictionary presence and checksum for downloaded items only; onResume calls
         * notifyDataSetChanged after it to redraw.
         */
        public void refreshAllDictInfo() {
            for (int i = 0; i < downloadedItems.size(); i++) {
                SubtypeItem item = downloadedItems.get(i);
                updateDictStatus(item);
            }
        }

        /**
         * Returns null for the three header positions. Otherwise it subtracts the headers and
         * earlier lists: with m=2 and d=3, position 5 gives downloadedItems[1] and position 9
         * gives supportItems[9-2-3-3]=supportItems[1].
         */
        public BaseItem getItem(int position) {
            if (position == 0 || position == downloadedHeaderPosition() || position == supportHeaderPosition()) {
                return null;
            }

            if (position < downloadedHeaderPosition()) {
                return mixedItems.get(position - 1);
            }

            if (position < supportHeaderPosition()) {
                int idx = position - mixedItems.size() - 2;
                return downloadedItems.get(idx);
            }

            return supportItems.get(position - mixedItems.size() - downloadedItems.size() - 3);
        }

        /**
         * Returns the first adapter position whose downloaded item has this locale, or -1 when
         * none match; with m=2, a match at index 1 is position 5.
         */
        public int findDownloadedPosition(String localeCode) {
            if (downloadedItems == null || downloadedItems.size() == 0) {
                return -1;
            }

            for (int i = 0; i < downloadedItems.size(); i++) {
                SubtypeItem item = downloadedItems.get(i);
                if (TextUtils.equals(localeCode, item.localeCode)) {
                    return (mixedItems.size() + 2 + i);
                }
            }

            return -1;
        }

        /**
         * Same search over the support section; positions start one past the support header, and
         * -1 means no match.
         */
        public int findSupportPosition(String localeCode) {
            if (supportItems == null || supportItems.size() == 0) {
                return -1;
            }
            for (int i = 0; i < supportItems.size(); i++) {
                SubtypeItem item = supportItems.get(i);
                if (TextUtils.equals(localeCode, item.localeCode)) {
                    return (supportHeaderPosition() + 1 + i);
                }
            }

            return -1;
        }

        /**
         * Changes only the first downloaded item with this locale, then redraws the whole list.
         */
        public void updateSubtypeLayout(String localeCode, String layout) {
            if (downloadedItems == null || downloadedItems.size() == 0) {
                return;
            }
            for (SubtypeItem item : downloadedItems) {
                if (item.localeCode.equals(localeCode)) {
                    item.layout = layout;
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Matches groups by label key, writes the chosen layout name into the group's displayName,
         * redraws and then persists the group through SubtypeManager.
         */
        public void updateMixedLayout(String key, String layout) {
            if (mixedItems == null || mixedItems.size() == 0) {
                return;
            }
            for (MixedItem item : mixedItems) {
                if (key.equals(item.getMixedKey())) {
                    item.mixedLanguage.displayName = layout;
                    notifyDataSetChanged();
                    SubtypeManager.storeMixedInputFamily(item.mixedLanguage);
                    break;
                }
            }
        }

        /**
         * The group is matched by SubtypeGroup.equals, so the returned instance replaces the one
         * that compares equal; only the first match is replaced and stored.
         */
        public void updateMixedLanguage(SubtypeGroup language) {
            if (mixedItems == null || mixedItems.size() == 0) {
                return;
            }
            for (MixedItem item : mixedItems) {
                if (language.equals(item.mixedLanguage)) {
                    item.setMixedLanguage(language);
                    notifyDataSetChanged();
                    SubtypeManager.storeMixedInputFamily(item.mixedLanguage);
                    break;
                }
            }
        }

        /**
         * Replaces the mixed items in the same list object the adapter reads, so the position
         * offsets move at once. When the count changes, the old range is reported removed and the
         * new one inserted, both starting at 1; when it matches, newCount+1 rows from 1 are
         * reported changed, which also covers the downloaded header just after them.
         */
        public void setMixedLanguages(List<SubtypeGroup> mixedLanguages) {
            int oldCount = mixedItems.size();
            mixedItems.clear();
            for (SubtypeGroup language : mixedLanguages) {
                mixedItems.add(new MixedItem(language));
            }
            int newCount = mixedItems.size();
            if (oldCount != newCount) {
                notifyItemRangeRemoved(1, oldCount);
                notifyItemRangeInserted(1, newCount);
            } else {
                notifyItemRangeChanged(1, newCount + 1);
            }
        }

        /**
         * Flags the support row as added and redraws it. itemClickListener calls this before
         * insertDownloaded, so the position is computed while the downloaded list is still its old
         * size and matches the list as the adapter knew it.
         */
        public void markAdded(SubtypeItem subtype) {
            if (supportItems == null || supportItems.size() == 0) {
                return;
            }
            subtype.downloadStatus = 1;
            int position = findSupportPosition(subtype.localeCode);
            notifyItemChanged(position);
        }

        @Override
        public int getItemCount() {
            // The +3 counts the three header rows, which always exist even when every list is
            // empty.
            return mixedItems.size() + downloadedItems.size() + supportItems.size() + 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return ItemType.ITEM_TYPE_HEADER_MIX.ordinal();
            }

            if (position == downloadedHeaderPosition()) {
                return ItemType.ITEM_TYPE_HEADER_DOWNLOADED.ordinal();
            }

            if (position == supportHeaderPosition()) {
                return ItemType.ITEM_TYPE_HEADER_SUPPORT.ordinal();
            }

            return ItemType.ITEM_TYPE_SUBTYPE.ordinal();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
            if (viewHolder == null) {
                return;
            }

            // Header positions end here: position 0 only syncs the switch, while the other two set
            // their text.
            if (pos == 0 || pos == downloadedHeaderPosition() || pos == supportHeaderPosition()) {
                if (pos != downloadedHeaderPosition() && pos != supportHeaderPosition()) {
                    if (pos == 0) {
                        MixedHeaderViewHolder mixedHolder = (MixedHeaderViewHolder) viewHolder;
                        mixedHolder.mixedSwitch.setChecked(mixedInputEnabled);
                    }
                } else {
                    HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                    // With nothing left to add, the support header turns into a centred note with
                    // its own padding, colour, typeface and size instead of a section title.
                    if (pos == supportHeaderPosition() && supportItems.size() == 0) {
                        holder.textView.setPadding(DisplayUtils.dpToPx(InputMethodSubtypeSettingActivity.this, 8), DisplayUtils
                                .dpToPx(InputMethodSubtypeSettingActivity.this, 15), 0, DisplayUtils
                                .dpToPx(InputMethodSubtypeSettingActivity.this, 7));
                        holder.textView.setText(R.string.no_more_languages_download);
                        holder.textView.setTextColor(InputMethodSubtypeSettingActivity.this.getResources()
                                .getColor(R.color.setting_dict_download_succ));
                        holder.textView.setGravity(Gravity.CENTER);
                        holder.textView.setTypeface(Typeface.DEFAULT);
                        holder.textView.setTextSize(14);
                    } else {
                        // Position 0 never reaches this branch, so only the downloaded and support
                        // header texts are shown here.
                        holder.textView.setText(pos == 0 ? mixHeaderText :
                                (pos == downloadedHeaderPosition() ? downloadedHeaderText :
                                        supportHeaderText));
                    }
                }
                return;
            }

            // Positions between the mixed header and the downloaded header are mixed groups.
            if (pos < downloadedHeaderPosition()) {
                MixedItem item = (MixedItem) getItem(pos);
                SubtypeViewHolder holder = (SubtypeViewHolder) viewHolder;
                resetItemView(holder);
                holder.layoutView.setTextSize(12);
                holder.layoutView.setGravity(Gravity.CENTER);
                holder.layoutView.setBackgroundResource(R.drawable.selector_switch_layout);
                holder.titleView.setText(item.getTitle());
                holder.hintView.setTextColor(mContext.getResources().getColor(R.color.setting_dict_download_succ));
                holder.hintView.setText(getString(R.string.settings_tap_to_change_mixed_languages));
                holder.hintView.setVisibility(View.VISIBLE);
                // The status area shows only when the group has secondary subtypes;
                // itemClickListener ignores taps on groups without any.
                holder.statusLayout.setVisibility(item.mixedLanguage.secondarySubtypes.size() > 0 ? View.VISIBLE : View.GONE);
                holder.layoutView.setVisibility(item.getLayoutOptions().length > 1 ? View.VISIBLE : View.GONE);
                holder.layoutView.setText(item.getSummary());
                // Both tags are set because layoutClickListener reads the label's tag and
                // itemClickListener reads the checkbox's tag.
                holder.layoutView.setTag(item);
                holder.checkBox.setTag(item);
                holder.checkBox.setVisibility(View.GONE);
                return;
            }

            SubtypeItem item = (SubtypeItem) getItem(pos);
            SubtypeViewHolder holder = (SubtypeViewHolder) viewHolder;
            holder.titleView.setText(item.title);
            // Rows already added show a fixed "added" text in place of a layout name.
            holder.layoutView.setText(item.downloadStatus == 1 ? mContext.getString(R.string.settings_language_added) : item.layout);
            // Set here as a default; each downloadStatus case and the mixed-input check below may
            // change it again.
            holder.layoutView.setVisibility(item.singleLayout ? View.GONE : View.VISIBLE);
            holder.layoutView.setTag(item);
            holder.checkBox.setTag(item);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.hintView.setVisibility(View.GONE);
            switch (item.downloadStatus) {
                // Already added: muted title and label, no background, label always visible; both
                // listeners return early for this status.
                case 1:
                    holder.itemLayout.setBackgroundDrawable(null);
                    holder.checkBox.setImageResource(R.drawable.subtype_add);
                    holder.titleView.setTextColor(mContext.getResources().getColor(R.color
                            .setting_language_color_added));
                    holder.layoutView.setTextSize(16);
                    holder.layoutView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    holder.layoutView.setTextColor(mContext.getResources().getColor(R.color
                            .setting_language_color_added));
                    holder.layoutView.setBackgroundDrawable(null);
                    holder.layoutView.setVisibility(View.VISIBLE);
                    break;
                // Available to add: the plain add-row look.
                case 0:
                    resetItemView(holder);
                    break;
                // Downloaded (-1): the checkbox shows the enabled state, and the layout label
                // shows only for enabled items with more than one layout.
                default:
                    holder.itemLayout.setBackgroundResource(R.drawable
                            .background_keyboard_layout_item);

                    holder.layoutView.setTextSize(12);
                    holder.layoutView.setGravity(Gravity.CENTER);
                    holder.titleView.setTextColor(Color.BLACK);
                    holder.layoutView.setBackgroundResource(R.drawable.selector_switch_layout);
                    holder.checkBox.setImageResource(item.enabled ? R.drawable.subtype_checkbox_checked : R.drawable.subtype_checkbox_unchecked);
                    holder.statusLayout.setVisibility(View.GONE);
                    holder.layoutView.setVisibility(item.enabled && (!item.singleLayout) ? View.VISIBLE : View.GONE);
                    break;
            }

            // Applied last so it overrides every case: languages with mixed input on show no
            // layout label.
            if (SubtypeManager.isMixedInputEnabled(SubtypeManager.getSubtype(item.localeCode))) {
                holder.layoutView.setVisibility(View.GONE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int type) {
            // Both section headers are plain TextViews built in code with shared size, bold face,
            // padding and colour; the support header may be restyled during bind when it is empty.
            if (type == ItemType.ITEM_TYPE_HEADER_DOWNLOADED.ordinal() || type == ItemType.ITEM_TYPE_HEADER_SUPPORT.ordinal()) {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView textView = new TextView(mContext);
                textView.setLayoutParams(layoutParams);
                textView.setTextSize(16);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setPadding(DisplayUtils.dpToPx(InputMethodSubtypeSettingActivity.this, 16), DisplayUtils.dpToPx(InputMethodSubtypeSettingActivity.this,
                        30), 0, DisplayUtils.dpToPx(InputMethodSubtypeSettingActivity.this, 14));
                textView.setTextColor(mContext.getResources().getColor(R.color
                        .setting_language_header_title));
                return new HeaderViewHolder(textView);
            }

            if (type == ItemType.ITEM_TYPE_SUBTYPE.ordinal()) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.custom_checkbox_preference_layout, vg, false);
                return new SubtypeViewHolder(view);
            }

            if (type == ItemType.ITEM_TYPE_HEADER_MIX.ordinal()) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_mixed_input_header, vg, false);
                MixedHeaderViewHolder mixedHolder = new MixedHeaderViewHolder(view);
                mixedHolder.mixedSwitch.setChecked(mixedInputEnabled);
                // Hides only the inner content, so position 0 keeps its place and the offsets in
                // SubtypeAdapter stay valid either way.
                mixedHolder.itemLayout.setVisibility(mixedInputAllowed ? View.VISIBLE : View.GONE);
                return mixedHolder;
            }

            throw new IllegalStateException("Unknown view type!");
        }
    }

    /**
     * Ordinals of these constants are the view type ints returned by getItemViewType.
     */
    public enum ItemType {
        ITEM_TYPE_SUBTYPE,
        ITEM_TYPE_HEADER_DOWNLOADED,
        ITEM_TYPE_HEADER_SUPPORT,
        ITEM_TYPE_HEADER_MIX
    }

    /**
     * Receives dictionary download events started in itemClickListener, forwards progress to
     * ListenerRegistry and, for locales found in the downloaded section, sends statistics.
     */
    private NetworkUtils.EmptyDownloadListener downloadListener = new NetworkUtils.EmptyDownloadListener() {

        boolean started = false;
        // Last forwarded percentage, reused when a download is canceled or fails so listeners keep
        // the last value seen.
        int progress = 0;

        @Override
        public void onStart(NetworkUtils.DownloadTask task) {
            if (task != null && task.tag != null && (task.tag instanceof DictionaryUtils.DownloadInfo)) {
                DictionaryUtils.DownloadInfo downloadInfo = (DictionaryUtils.DownloadInfo) task.tag;
                // Progress is forwarded only when the task's preference key equals the system
                // dictionary key of the current locale, compared without case.
                if (DictionaryUtils.getSystemMd5Key(DictionaryUtils.getCurrentLocaleTag())
                        .equalsIgnoreCase(downloadInfo.prefKey)) {
                    ListenerRegistry.getInstance().notifyProgress(task.locale, 0, false);
                }
            }
        }

        @Override
        public void onProgress(NetworkUtils.DownloadTask task, double progress) {
            if (task != null && task.tag != null && (task.tag instanceof DictionaryUtils.DownloadInfo)) {
                DictionaryUtils.DownloadInfo downloadInfo = (DictionaryUtils.DownloadInfo) task.tag;
                if (DictionaryUtils.getSystemMd5Key(DictionaryUtils.getCurrentLocaleTag())
                        .equalsIgnoreCase(downloadInfo.prefKey)) {
                    // The fraction part is dropped by the int cast, so 42.7 is reported as 42.
                    this.progress = (int) progress;
                    ListenerRegistry.getInstance().notifyProgress(task.locale, this.progress, false);
                }
            }
        }

        @Override
        public void onSuccess(NetworkUtils.DownloadTask task) {
            // Runs before any null check on task or adapter, so it happens even when the screen's
            // list no longer has the locale.
            DictionaryUtils.onDownloadSuccess(task);
            if (task != null && task.tag != null && (task.tag instanceof DictionaryUtils.DownloadInfo)) {
                DictionaryUtils.DownloadInfo downloadInfo = (DictionaryUtils.DownloadInfo) task.tag;
                if (DictionaryUtils.getSystemMd5Key(DictionaryUtils.getCurrentLocaleTag())
                        .equalsIgnoreCase(downloadInfo.prefKey)) {
                    ListenerRegistry.getInstance().notifyProgress(task.locale, 100, true);
                }
            }
            if (adapter == null) {
                return;
            }
            if (task == null || task.locale == null) {
                return;
            }

            // Statistics go out only when the locale is in the downloaded section; otherwise the
            // method returns before onDownloadFinished.
            int pos = adapter.findDownloadedPosition(task.locale);
            if (pos < 0) {
                return;
            }

            // Chinese locales also need the pinyin dictionary copied from assets
            if (task.locale.equalsIgnoreCase("zh_CN")
                    || task.locale.equalsIgnoreCase("zh_TW")) {
                String file = App.requireInstance().getApplicationContext().getFilesDir().getAbsolutePath() +
                        "/dict/" + (task.locale.toLowerCase() + File.separator + "py.dic");
                FileUtils.copyAsset(App.requireInstance(), "dict/" + task.locale.toLowerCase() + "/py.dic", file);
            }

            File dicFile = new File(task.path);
            long downloadTime = System.currentTimeMillis() - task.startTime;
            SubtypeItem item = (SubtypeItem) adapter.getItem(pos);
            StatisticManager2.sendEvent(210019, item.title);
            StatisticManager2.sendEvent(210027, currentArea + "|" + item.localeCode);
            // The message is "locale|elapsed milliseconds|file size in bytes".
            String msg = item.localeCode + "|" + downloadTime + "|" + dicFile
                    .length();

            StatisticManager2.sendEvent(210036,
                    msg);
            SubdivideMonitor.reportInfoA(210077, msg);
            DictionaryUtils.onDownloadFinished(task);
        }

        @Override
        public void onCanceled(NetworkUtils.DownloadTask task) {
            // Parent handling runs first; the rest mirrors onProgress but sends the last recorded
            // progress with the done flag false.
            super.onCanceled(task);
            if (task != null && task.tag != null && (task.tag instanceof DictionaryUtils.DownloadInfo)) {
                DictionaryUtils.DownloadInfo downloadInfo = (DictionaryUtils.DownloadInfo) task.tag;
                if (DictionaryUtils.getSystemMd5Key(DictionaryUtils.getCurrentLocaleTag())
                        .equalsIgnoreCase(downloadInfo.prefKey)) {
                    ListenerRegistry.getInstance().notifyProgress(task.locale, progress, false);
                }
            }
            if (adapter == null) {
                return;
            }
            // The key check above already tolerates a null task; this return guards the
            // elapsed-time and locale reads below.
            if (task == null) {
                return;
            }
            long downloadTime = System.currentTimeMillis() - task.startTime;

            int pos = adapter.findDownloadedPosition(task.locale);
            if (pos < 0) {
                return;
            }
            SubtypeItem item = (SubtypeItem) adapter.getItem(pos);
            StatisticManager2.sendEvent(210020, item.title);
            // Cancel and failure messages carry only "locale|elapsed milliseconds", with no file
            // size.
            String msg = task.locale + "|" + downloadTime;
            StatisticManager2.sendEvent(210037, msg);

            DictionaryUtils.reportDownloadError(task);
        }

        @Override
        public void onFailure(NetworkUtils.DownloadTask task) {
            super.onFailure(task);
            if (task != null && task.tag != null && (task.tag instanceof DictionaryUtils.DownloadInfo)) {
                DictionaryUtils.DownloadInfo downloadInfo = (DictionaryUtils.DownloadInfo) task.tag;
                if (DictionaryUtils.getSystemMd5Key(DictionaryUtils.getCurrentLocaleTag())
                        .equalsIgnoreCase(downloadInfo.prefKey)) {
                    ListenerRegistry.getInstance().notifyProgress(task.locale, progress, false);
                }
            }
            if (adapter == null) {
                return;
            }
            if (task == null) {
                return;
            }
            long downloadTime = System.currentTimeMillis() - task.startTime;

            int pos = adapter.findDownloadedPosition(task.locale);
            if (pos < 0) {
                return;
            }
            SubtypeItem item = (SubtypeItem) adapter.getItem(pos);
            StatisticManager2.sendEvent(210021, item.title);
            String msg = task.locale + "|" + downloadTime;
            StatisticManager2.sendEvent(210038, msg);

            SubdivideMonitor.reportInfoB(210078, msg);

            DictionaryUtils.reportDownloadError(task);
            // Failure ends the task through onDownloadFinished like success does; cancel only
            // reports the error.
            DictionaryUtils.onDownloadFinished(task);
        }
    };

    /**
     * Handles taps on a whole row; the bound item is read from the checkbox tag, so rows without a
     * checkbox or tag are ignored.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView imageView = (ImageView) v.findViewById(R.id.checkbox);
            if (imageView == null) {
                return;
            }
            BaseItem item = (BaseItem) imageView.getTag();
            if (item == null) {
                return;
            }
            if (item instanceof SubtypeItem) {
                SubtypeItem subtypeItem = (SubtypeItem) item;
                // The language branch acts only when the tapped view has the row layout id.
                if (v.getId() == R.id.dict_item_layout) {
                    // && binds tighter than ||, so this returns when the item is the only enabled
                    // language and is enabled, or when it is already added; only the first case
                    // shows the "keep one" toast.
                    if (SubtypeManager.getEnabledSubtypes().size() == 1 && subtypeItem.enabled || subtypeItem.downloadStatus == 1) {
                        if (subtypeItem.downloadStatus != 1) {
                            if (emptyToast == null) {
                                emptyToast = Toast.makeText(InputMethodSubtypeSettingActivity.this, R.string.language_keep_one, Toast.LENGTH_SHORT);
                            }
                            emptyToast.show();
                        }
                        return;
                    }
                    // Disabling: removes the subtype, drops the status back to -1, updates the
                    // icon at once and then redraws the whole list.
                    if (subtypeItem.enabled) {
                        subtypeItem.enabled = false;
                        SubtypeManager.removeSubtype(SubtypeManager.getSubtype(subtypeItem.localeCode));
                        subtypeItem.downloadStatus = -1;
                        imageView.setImageResource(R.drawable.subtype_checkbox_unchecked);
                        v.findViewById(R.id.dict_download_status_layout).setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        // When the active skin theme is named "piano" and the language's layout is
                        // not in LAYOUT_MAP, a hint toast is shown and the default built-in theme
                        // is applied before the language is enabled.
                        ThemeConfig theme = ThemeManager.getInstance().getTheme();
                        if (theme != null && theme instanceof SkinTheme) {
                            if (TextUtils.equals(((SkinTheme) theme).getThemeName(), "piano") &&
                                    !isLayoutSupported(subtypeItem.layout)) {
                                String hint = App.requireInstance().getString(R.string.mushroom_language_change_hint_piano) + " " + subtypeItem.layout + ".";
                                // A new toast is built only when none exists or the hint text
                                // changed; the previous toast is canceled first so two are not
                                // shown.
                                if (pianoToast == null || !TextUtils.equals(hint, pianoHint)) {
                                    if (pianoToast != null) {
                                        pianoToast.cancel();
                                    }
                                    pianoHint = hint;
                                    pianoToast = Toast.makeText(App.requireInstance(), pianoHint, Toast.LENGTH_SHORT);
                                }
                                pianoToast.show();
                                BuiltInTheme.applyDefaultTheme();
                            }
                        }

                        subtypeItem.enabled = true;
                        // Refreshes sysDicExist and sysDicMd5, which decide below whether a
                        // dictionary download is needed.
                        updateDictStatus(subtypeItem);
                        if (subtypeItem.sysDicExist) {
                            StatisticManager2.sendEvent(200108, subtypeItem.localeCode);
                        } else {
                            // A null checksum means no system dictionary entry was found, so no
                            // download is started and only an event is sent.
                            if (subtypeItem.sysDicMd5 == null) {
                                StatisticManager2.sendEvent(200109, subtypeItem.localeCode);
                            } else {
                                // Requires 10 * 1024 * 1024 = 10,485,760 bytes free; otherwise it
                                // shows a toast, reverts the item to disabled, and returns before
                                // the subtype is moved or the mixed groups are rebuilt.
                                if (!ExternalStrageUtil.hasEnoughSpace(10 * 1024 * 1024L)) {
                                    ToastHelper.getInstance().showWithInterceptor(String.format(getResources().getString(R.string.storage_no_avaliable_size_toast_content), "\ud83d\ude18"), Toast.LENGTH_LONG);
                                    subtypeItem.enabled = false;
                                    subtypeItem.downloadStatus = -1;
                                    return;
                                }
                                String locale = subtypeItem.localeCode;
                                DictionaryUtils.downloadDictionary(locale, DictionaryUtils.getLanguagePrefix(locale), downloadListener, false);
                                // The percentage is set to 30 straight after the download request.
                                subtypeItem.percent = 30;

                                StatisticManager2.sendEvent(210018, subtypeItem.title);
                                if (!NetworkUtils.isNetworkConnected(App.requireInstance())) {
                                    StatisticManager2.sendEvent(210040, subtypeItem.title);
                                }
                            }
                        }
                        // Moves the subtype to the end of SubtypeManager's order; loadSubtypes
                        // walks enabled subtypes from the end, so on the next build this language
                        // comes first in the downloaded section.
                        SubtypeManager.moveToEnd(SubtypeManager.getSubtype(subtypeItem.localeCode));
                        // First-time adds flag the support row and insert a new downloaded row; a
                        // language already downloaded only has its existing downloaded row
                        // redrawn.
                        if (!SubtypeManager.isDownloaded(subtypeItem.localeCode)) {
                            SubtypeManager.addDownloaded(subtypeItem.localeCode);
                            adapter.markAdded(subtypeItem);
                            adapter.insertDownloaded(subtypeItem);
                        } else {
                            int adapterPositionToBeRemoved = adapter.findDownloadedPosition(subtypeItem.localeCode);
                            adapter.notifyItemChanged(adapterPositionToBeRemoved);
                        }
                    }

                    // Runs after both enabling and disabling, because the set of mixed groups may
                    // depend on which languages are enabled.
                    adapter.setMixedLanguages(SubtypeManager.getGroups());
                }
            } else if (item instanceof MixedItem) {
                MixedItem mixedItem = (MixedItem) item;
                // Groups with no secondary subtypes cannot be edited, so the tap does nothing.
                if (mixedItem.mixedLanguage.secondarySubtypes.size() == 0) {
                    return;
                }

                // Set before starting the next screen so the onStop it causes does not finish this
                // screen.
                returningFromMixed = true;
                Intent intent = new Intent(InputMethodSubtypeSettingActivity.this, MixedInputLanguageActivity.class);
                intent.putExtra("mixed", mixedItem.mixedLanguage);
                // Request code 100 is the one onActivityResult checks to read back the edited
                // group from the "mixed" extra.
                startActivityForResult(intent, 100);
            }
        }
    };

    /**
     * Returns true only for layout names that are keys of LAYOUT_MAP, "QWERTY" or "QWERTZ";
     * "QWERTY_Spanish" and null give false.
     */
    public static boolean isLayoutSupported(String layout) {
        // The null check comes before TreeMap.get, which throws for a null key under natural
        // ordering.
        if (LAYOUT_MAP == null || layout == null) {
            return false;
        }

        return LAYOUT_MAP.get(layout) != null;
    }

    /**
     * Handles taps on a row's layout label by opening the layout dialog for that language or mixed
     * group.
     */
    private View.OnClickListener layoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseItem item = (BaseItem) v.getTag();
            if (item instanceof SubtypeItem) {
                final SubtypeItem subtypeItem = (SubtypeItem) item;
                // Single-layout and already-added languages have nothing to pick, so the tap is
                // ignored.
                if (subtypeItem.singleLayout) {
                    return;
                }

                if (subtypeItem.downloadStatus == 1) {
                    return;
                }

                StatisticManager2.sendEvent(200310,
                        subtypeItem.localeCode + "-" + subtypeItem.layout);
                // These layout names are both the dialog's entries and the array the selected
                // index is read from, so index and name stay in step.
                String[] options = SubtypeManager.getLayoutSets(SubtypeManager.getSubtype(subtypeItem.localeCode));
                showLayoutDialog(new OnLayoutSelectedListener() {
                    @Override
                    public void onLayoutSelected(int index) {
                        StatisticManager2.sendEvent(200311,
                                subtypeItem.localeCode + "-" + options[index]);
                        // The choice is stored in SubtypeManager first and then mirrored into the
                        // downloaded row so the label shows it.
                        SubtypeManager.setActiveLayout(SubtypeManager.getSubtype(subtypeItem.localeCode), options[index]);
                        adapter.updateSubtypeLayout(subtypeItem.localeCode, options[index]);

                        // When hideIfNeeded returns true the search bar fragment opens for this
                        // locale; otherwise the block guide is shown on this screen instead.
                        if (BlockGuideManager.getInstance().hideIfNeeded()) {
                            showFragment(subtypeItem.localeCode);
                        } else {
                            BlockGuideManager.getInstance().showGuide(InputMethodSubtypeSettingActivity.this);
                        }
                    }
                }, subtypeItem.layout, options);
            } else if (item instanceof MixedItem) {
                final MixedItem mixedItem = (MixedItem) item;
                showLayoutDialog(new OnLayoutSelectedListener() {
                    @Override
                    public void onLayoutSelected(int index) {
                        // Stores the chosen layout name into the group, then opens the search bar
                        // fragment for the group's first primary key.
                        adapter.updateMixedLayout(mixedItem.getMixedKey(), mixedItem.getLayoutOptions()[index]);
                        showFragment(((MixedItem) item).mixedLanguage.getPrimaryKeys()[0]);
                    }
                }, mixedItem.getSummary(), mixedItem.getLayoutOptions());
            }
        }
    };

    /**
     * Builds a single-choice dialog over items with activeLayout marked; when items is null the
     * dialog is still created and shown, but with no list.
     */
    private void showLayoutDialog(OnLayoutSelectedListener listener, String activeLayout, final String[] items) {
        final DialogBuilder dialog = new DialogBuilder(this);
        dialog.setTitleWithGravity(getString(R.string.switch_language_dialog_title), Gravity.CENTER);
        if (items != null) {
            languageAdapter = new LanguageAdapter<>(this, activeLayout, R.layout.pref_item_facemoji_list_item, android.R.id.text1, items);
            dialog.setAdapter(languageAdapter);
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener runs before the dialog is dismissed, so adapter updates happen
                    // first; languageDialog is already set when this runs, since it is assigned
                    // before the dialog is shown.
                    listener.onLayoutSelected(position);
                    languageAdapter.notifyDataSetChanged();
                    languageDialog.dismiss();

                    ThemeConfig theme = ThemeManager.getInstance().getTheme();
                    // Same theme check as when enabling a language, but against the picked layout
                    // name, so choosing an unlisted layout under the "piano" theme falls back to
                    // the default theme.
                    if (theme != null && theme instanceof SkinTheme) {
                        if (TextUtils.equals(((SkinTheme) theme).getThemeName(), "piano") &&
                                !isLayoutSupported(items[position])) {
                            String hint = App.requireInstance().getString(R.string.mushroom_language_change_hint_piano) + " " + items[position] + ".";
                            if (pianoToast == null || !TextUtils.equals(hint, pianoHint)) {
                                if (pianoToast != null) {
                                    pianoToast.cancel();
                                }
                                pianoHint = hint;
                                pianoToast = Toast.makeText(App.requireInstance(), pianoHint, Toast.LENGTH_SHORT);
                            }
                            pianoToast.show();
                            BuiltInTheme.applyDefaultTheme();
                        }
                    }
                }
            });
            // The negative listener does nothing and the buttons are hidden, so a pick from the
            // list or dismissing the dialog are the ways out.
            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dialog.setButtonsHidden(true);
            dialog.setListScrollable(true);
            dialog.setListSelector(R.drawable.background_keyboard_layout_item);
        }
        // Kept in a field so the item click handler and onPause can dismiss it.
        languageDialog = dialog.create();
        languageDialog.show();
    }

    /**
     * Adds the search bar fragment under SearchBarFragment.TAG so onBackPressed and onPause can
     * find and remove it; state loss is allowed so the commit does not throw after state is saved.
     */
    private void showFragment(String locale) {
        SearchBarFragment fragment = SearchBarFragment.newInstance(locale);
        this.getSupportFragmentManager().beginTransaction().add(R.id.root_layout, fragment, SearchBarFragment.TAG).commitAllowingStateLoss();
    }

    /**
     * Calls the parent back handling directly, skipping this class's onBackPressed and its search
     * bar check.
     */
    public void superBackPressed() {
        super.onBackPressed();
    }

    /**
     * Orders items by the String order of SubtypeManager's layout key for each locale, not by
     * title.
     */
    private void sortByName(List<SubtypeItem> list) {
        Collections.sort(list, new Comparator<SubtypeItem>() {
            @Override
            public int compare(SubtypeItem left, SubtypeItem right) {
                String leftKey = SubtypeManager.getLayoutKey(SubtypeManager.getSubtype(left.localeCode));
                String rightKey = SubtypeManager.getLayoutKey(SubtypeManager.getSubtype(right.localeCode));
                return leftKey.compareTo(rightKey);
            }
        });
    }

    /**
     * Fills dictionary info for one item: English locales count as having a system dictionary with
     * no checksum lookup, other locales take the checksum from the list entry and check for a
     * local file under the lower-cased locale.
     */
    private void updateDictStatus(SubtypeItem subtypeItem) {
        String prefix = DictionaryUtils.getLanguagePrefix(subtypeItem.localeCode);
        DictionaryBean.DataEntity.ListEntity listEntity = DictionaryUtils.findListEntity(subtypeItem.localeCode, prefix);

        if (DictionaryUtils.isEnglishLocale(subtypeItem.localeCode)) {
            subtypeItem.sysDicExist = true;
            return;
        }

        // When the entry has no system dictionary data, both fields keep their earlier values,
        // which for a new item are false and null.
        if (listEntity.getSys() != null) {
            subtypeItem.sysDicMd5 = listEntity.getSys().getMd5();
            subtypeItem.sysDicExist = DictionaryUtils.hasSysDic(subtypeItem.localeCode.toLowerCase());
        }
    }

    /**
     * Builds the downloaded list and the support list, then the mixed groups, and installs the
     * adapter; the order matters because each later list leaves out locales already in an earlier
     * one, using SubtypeItem.equals on locale codes.
     */
    private void loadSubtypes() {
        List<Subtype> subtypes = SubtypeManager.getAllSubtypes();
        List<Subtype> enabledSubtypes = SubtypeManager.getEnabledSubtypes();
        List<Subtype> downloadedSubtypes = SubtypeManager.getDownloadedSubtypes();

        List<SubtypeItem> downloadedItems = new ArrayList<>();
        // Walks enabled subtypes from the end, so the most recently moved-to-end language is
        // listed first; each enabled one is also recorded as downloaded.
        for (int i = enabledSubtypes.size() - 1; i >= 0; i--) {
            SubtypeItem item = new SubtypeItem(enabledSubtypes.get(i));
            item.enabled = true;
            item.localeCode = enabledSubtypes.get(i).getLocaleTag();
            updateDictStatus(item);
            downloadedItems.add(item);
            SubtypeManager.addDownloaded(item.localeCode);
        }

        // Downloaded but disabled languages follow the enabled ones, skipping locales already
        // present.
        for (int i = downloadedSubtypes.size() - 1; i >= 0; i--) {
            SubtypeItem item = new SubtypeItem(downloadedSubtypes.get(i));
            if (!downloadedItems.contains(item)) {
                item.enabled = false;
                downloadedItems.add(item);
            }
        }

        List<SubtypeItem> tmp = new ArrayList<>();
        String area = UserPreference.getString(this, "key_current_area", null);
        // Languages of the saved area that are not downloaded lead the support list, unsorted, in
        // the order LanguageAreas returns them.
        if (!TextUtils.isEmpty(area)) {
            List<SubtypeItem> languageItems = new ArrayList<>();
            for (String locale : LanguageAreas.getLanguages(area)) {
                Subtype subtype = SubtypeManager.getSubtype(locale);
                SubtypeItem item = new SubtypeItem(subtype);
                if (!downloadedItems.contains(item)) {
                    item.enabled = false;
                    item.downloadStatus = 0;
                    updateDictStatus(item);
                    languageItems.add(item);
                }
            }
            tmp.addAll(languageItems);
        }

        List<SubtypeItem> list = new ArrayList<>();
        // Every other language not yet listed is marked available, sorted by layout key and placed
        // after the area languages.
        for (int i = subtypes.size() - 1; i >= 0; i--) {
            SubtypeItem item = new SubtypeItem(subtypes.get(i));
            if (!downloadedItems.contains(item) && !tmp.contains(item)) {
                item.enabled = false;
                item.downloadStatus = 0;
                updateDictStatus(item);
                list.add(item);
            }
        }
        sortByName(list);
        tmp.addAll(list);

        // Marks the data fresh, so the onResume right after onCreate does not refresh it again.
        pendingRefresh = true;
        List<MixedItem> mixedItems = new ArrayList<>();
        for (SubtypeGroup mixed : SubtypeManager.getGroups()) {
            mixedItems.add(new MixedItem(mixed));
        }

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SubtypeAdapter(mixedItems, downloadedItems, tmp);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the mixed-language screen updates the list; a cancel
        // leaves the group as it was.
        if (resultCode == RESULT_OK && requestCode == 100) {
            SubtypeGroup language = (SubtypeGroup) data.getSerializableExtra("mixed");
            adapter.updateMixedLanguage(language);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search bar fragment and only leaves the screen when none is
        // showing.
        SearchBarFragment searchBar = (SearchBarFragment) this.getSupportFragmentManager().findFragmentByTag(SearchBarFragment.TAG);
        if (searchBar != null) {
            this.getSupportFragmentManager().beginTransaction().remove(searchBar).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getBaseContext();
        // Hides the soft keyboard if the input method service is running, before the screen's
        // layout is set.
        if (InputViewSwitcher.getInstance().getIme() != null) {
            InputViewSwitcher.getInstance().getIme().requestHideSelf(0);
        }
        setContentView(R.layout.activity_setting);
        currentArea = UserPreference.getString(this, "key_current_area", "none");
        mixedInputEnabled = UserPreference.getBoolean(this, "key_language_mixed_input", false);
        // mixed input is offered in the IN area, or through the debug switch in test builds
        mixedInputAllowed = TextUtils.equals(UserPreference.getString(this, "key_current_area", null), "IN");
        if (ServerEnvironment.isTest()) {
            mixedInputAllowed |= UserPreference.getBoolean(this, "debug_switch_mixed", false);
        }
        // Runs after mixedInputEnabled and mixedInputAllowed are read, since the adapter's mixed
        // header uses both when created.
        loadSubtypes();
        Intent intent = getIntent();
        if (intent != null) {
            fromEntry = intent.getBooleanExtra("entry", true);
        }
        StatisticManager2.sendEvent(200472, "lang_page");
        DictionaryUtils.scheduleUpdateTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Cleared before anything else so the next onResume re-reads dictionary status, which
        // downloads may have changed meanwhile.
        pendingRefresh = false;
        super.onPause();
        if (languageDialog != null && languageDialog.isShowing()) {
            languageDialog.dismiss();
        }
        // A leftover search bar fragment is removed so it is not shown on return.
        SearchBarFragment searchBar = (SearchBarFragment) this.getSupportFragmentManager().findFragmentByTag(SearchBarFragment.TAG);
        if (searchBar != null) {
            this.getSupportFragmentManager().beginTransaction().remove(searchBar).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        returningFromMixed = false;
        // Skipped when the list was just built in onCreate; otherwise downloaded items get fresh
        // dictionary status and the whole list is redrawn.
        if (!pendingRefresh && adapter != null) {
            adapter.refreshAllDictInfo();
            pendingRefresh = true;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the screen once it is no longer visible, except when it was opened from the entry
        // path or is waiting on the mixed-language screen.
        if (!fromEntry && !returningFromMixed) {
            finish();
        }
    }

    /**
     * Records which dialog button was pressed, goes back on cancel, and then dismisses and forgets
     * the popup so a second tap does nothing to it.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_ok:
                    StatisticManager2.onEvent(100336);
                    break;
                case R.id.dialog_cancel:
                    StatisticManager2.onEvent(100337);
                    // Uses the parent back handling so cancel leaves the screen even when a search
                    // bar fragment is open.
                    superBackPressed();
                    break;
            }
            if (popupDialog != null) {
                popupDialog.dismiss();
                popupDialog = null;
            }
        }
    };
}
