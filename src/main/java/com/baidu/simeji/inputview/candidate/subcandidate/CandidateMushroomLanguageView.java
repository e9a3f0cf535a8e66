/*
 * Shows a list of the enabled mixed-input primary subtypes inside the candidate area, each row
 * with a check mark and a layout label, plus a footer button that opens the subtype settings
 * screen. onFinishInflate builds the SubtypeItem list from SubtypeManager, marks the current
 * subtype and records its row in selectedPosition, then hands the same list to
 * MushroomLanguageAdapter. Tapping a row runs checkClickListener, which moves the check, switches
 * the language and sends a back key code. Tapping a layout label runs layoutClickListener, which
 * opens showLanguageDialog and writes the choice back through SubtypeManager and
 * updateItemLanguage. Theme colors are cached in fields by onThemeChanged2 while the view is
 * attached and are read when rows are bound.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Toast;

import util.ColorStateUtils;
import util.ThemeViewUtils;
import util.ToastHelper;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLLinearLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLButton;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.DialogBuilder;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity.LanguageAdapter;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity.SubtypeItem;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.SkinTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.keyboard.action.CandidateActionListener;
import app.launch.InputViewLauncher;
import app.locale.OnLayoutSelectedListener;
import app.locale.Subtype;
import app.locale.SubtypeGroup;
import app.locale.SubtypeManager;
import app.sampling.SessionLogHelper;
import app.ui.color.HeaderFooterAdapter;
import app.ui.color.TintedDrawableLite;

import java.util.ArrayList;
import java.util.List;

public class CandidateMushroomLanguageView extends GLLinearLayout implements ThemeManager.ThemeChangeListener {
    private GLRecyclerView recyclerView;
    private MushroomLanguageAdapter adapter;
    private LanguageAdapter dialogAdapter;
    private List<SubtypeItem> subtypeItems;
    private Dialog dialog = null;
    /**
     * Index in the adapter list of the checked row, or -1 when no row is checked;
     * checkClickListener uses it to uncheck the previous item.
     */
    private int selectedPosition = -1;
    private ThemeConfig theme;
    /**
     * Set by onThemeChanged2 and read by onBindViewHolder for title and subtitle text, so rows
     * bound before the first theme callback get the int default 0.
     */
    private int textColor;
    private int dimTextColor;
    private int tabIconColor;
    /**
     * The toast and its text are kept together so that a repeated identical hint reuses one toast
     * instead of stacking new ones.
     */
    private Toast hintToast;
    private String hintText;

    public CandidateMushroomLanguageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateMushroomLanguageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Click handler for each row's clickable area; the SubtypeItem comes from the checkbox tag
     * that onBindViewHolder sets, so an unbound row or one without a locale is ignored.
     */
    GLView.OnClickListener checkClickListener = new GLView.OnClickListener() {
        @Override
        public void onClick(GLView v) {
            GLImageView checkbox = (GLImageView) v.findViewById(R.id.checkbox);
            if (checkbox == null) {
                return;
            }
            SubtypeItem tag = (SubtypeItem) checkbox.getTag();
            if (tag == null || tag.localeCode == null) {
                return;
            }
            if (checkbox.getId() == R.id.checkbox) {
                ThemeConfig config = ThemeManager.getInstance().getTheme();
                if (config != null && config instanceof SkinTheme) {
                    SkinTheme theme = (SkinTheme)config;
                    // With the "piano" skin, a layout the settings activity reports as unsupported
                    // triggers a hint and a switch back to the built-in default theme before the
                    // language change goes on.
                    if (TextUtils.equals(theme.getThemeName2(), "piano") && !InputMethodSubtypeSettingActivity.isLayoutSupported(tag.layout)) {
                        String newHint = App.requireInstance().getString(R.string.mushroom_language_change_hint_piano) + " " + tag.layout + ".";
                        // A new toast is built only when there is none yet or the text differs;
                        // tapping the same unsupported layout twice shows the existing toast
                        // again.
                        if (hintToast == null || !TextUtils.equals(newHint, hintText)) {
                            if (hintToast != null) {
                                hintToast.cancel();
                            }
                            hintText = newHint;
                            hintToast = ToastHelper.getInstance().createToast(hintText, Toast.LENGTH_SHORT);
                        }
                        hintToast.show();
                        //应用默认主题
                        BuiltInTheme.applyDefaultTheme();
                    }
                }
                // Single selection is kept on the data: the previously checked item is cleared
                // here and the new one set below, and notifyDataSetChanged redraws both rows.
                if (selectedPosition != -1) {
                    SubtypeItem lastSelectedItem = (SubtypeItem) adapter.getItem(selectedPosition);
                    lastSelectedItem.enabled = false;
                }
                tag.enabled = true;
                checkbox.setSelected(true);
                // The clicked view's grandparent is taken as the row view, so this position lookup
                // relies on the clickable area sitting two levels below the row root in the item
                // layout.
                selectedPosition = recyclerView.getChildAdapterPosition((GLView) v.getParent().getParent());

                adapter.notifyDataSetChanged();
                StatisticManager2.onEvent(100180);
                StatisticManager2.sendEvent(200064, tag.localeCode);

                // Moving the chosen subtype to the end of the manager's order matters for the next
                // inflation, because onFinishInflate walks the enabled list from its end and lists
                // those subtypes first.
                Subtype subtype = SubtypeManager.getSubtype(tag.localeCode);
                SubtypeManager.moveToEnd(subtype);
                String localeCode = tag.localeCode;
                // Dictionaries for the new locale are requested with the locale's language prefix,
                // so a change of language starts their download right away.
                DictionaryUtils.downloadAllLanguages(localeCode, DictionaryUtils.getLanguagePrefix(localeCode));
                if (InputViewSwitcher.getInstance().getMainKeyboardView() != null) {
                    InputViewSwitcher.getInstance().getMainKeyboardView().fixedLayout = true;
                }
                String hint = String.format(getContext().getString(R.string.mushroom_language_change_hint), tag.title);
                ToastHelper.getInstance().show2(hint);
                // Ends the change by sending a back key code through the input settings callback.
                clearHintView();
            }
        }
    };

    /**
     * Sends CODE_BACK as a press followed by a release, so the receiver sees a full key stroke;
     * when the callback is null nothing is sent.
     */
    private void clearHintView() {
        CandidateActionListener actionCallback = InputViewSwitcher.getInstance().getIme().getInputSettings();
        if (actionCallback != null) {
            actionCallback.onCodeInput(InputViewSwitcher.CODE_BACK, -1, -1, false);
            actionCallback.onReleaseKey(InputViewSwitcher.CODE_BACK, false);
        }
    }

    /**
     * Click handler for a row's layout area. Mixed-input subtypes offer the names of their group,
     * and other subtypes offer their layout sets; either way the pick is saved and the row's label
     * is updated through updateItemLanguage.
     */
    private GLView.OnClickListener layoutClickListener = new GLView.OnClickListener() {
        @Override
        public void onClick(GLView v) {
            GLView layout = v.findViewById(R.id.layout);
            SubtypeItem item = (SubtypeItem) layout.getTag();
            final Subtype subtype = SubtypeManager.getSubtype(item.localeCode);
            if (SubtypeManager.isMixedInputEnabled(subtype)) {
                final SubtypeGroup group = SubtypeManager.findGroup(subtype);
                if (group == null) {
                    return;
                }
                // A group with zero or one name leaves nothing to choose, so no dialog is shown.
                if (group.getAllSubtypeNames().length <= 1) {
                    return;
                }
                final String[] names = group.getAllSubtypeNames();
                showLanguageDialog(new OnLayoutSelectedListener() {
                    @Override
                    public void onLayoutSelected(int which) {
                        // The display name is set on the group before storeMixedInputFamily runs,
                        // so the stored family carries the new name.
                        group.displayName = names[which];
                        applyLanguage(group);
                        updateItemLanguage(item.localeCode, names[which]);
                    }
                }, item.localeCode, SubtypeManager.getMixedInputValue(group), names);
            } else {
                // Subtypes with a single layout have no choice to offer; onBindViewHolder also
                // hides their label.
                if (item.singleLayout) {
                    return;
                }
                StatisticManager2.sendEvent(200310, item.localeCode + "-" + item.layout);
                final String[] layouts = SubtypeManager.getLayoutSets(SubtypeManager.getSubtype(item.localeCode));
                showLanguageDialog(new OnLayoutSelectedListener() {
                    @Override
                    public void onLayoutSelected(int which) {
                        StatisticManager2.sendEvent(200311, item.localeCode + "-" + layouts[which]);
                        // The active layout is stored first, then session settings are refreshed,
                        // so the refresh reads the new layout.
                        SubtypeManager.setActiveLayout(SubtypeManager.getSubtype(item.localeCode), layouts[which]);
                        SessionLogHelper.getInstance().refreshSettings();
                        updateItemLanguage(item.localeCode, layouts[which]);
                        // Only the zh_HK locale forces a keyboard reload after its layout changes.
                        if ("zh_HK".equals(item.localeCode)) {
                            app3.InputViewManager.getInstance().getListener().reloadKeyboard();
                        }
                    }
                }, item.localeCode, item.layout, layouts);
            }
        }
    };

    /**
     * Builds the footer row of the list. Its touch listener draws the button filled on ACTION_DOWN
     * and as an outline on ACTION_UP and ACTION_CANCEL, and only ACTION_UP opens the settings
     * activity.
     */
    private GLView createMoreView(Context context) {
        GLView view = LayoutInflater.from(context).inflate(R.layout.item_language_more, null, false);
        view.setLayoutParams(new GLViewGroup.LayoutParams(GLViewGroup.LayoutParams.MATCH_PARENT, GLViewGroup.LayoutParams.MATCH_PARENT));
        GLButton layout = (GLButton) view.findViewById(R.id.more);
        ThemeViewUtils.applyThemeOutlineOnlyGL(layout);
        layout.setOnTouchListener(new GLView.OnTouchListener() {
            @Override
            public boolean onTouch(GLView view, MotionEvent event) {
                GLButton textView = (GLButton) view;
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        ThemeViewUtils.applyThemeOutlineOnlyGL(textView);
                        StatisticManager2.onEvent(100230);
                        Intent intent = new Intent(App.requireInstance(), InputMethodSubtypeSettingActivity.class);
                        // The settings activity gets an "entry" extra set to false.
                        intent.putExtra("entry", false);
                        EditorInfo info = InputViewSwitcher.getInstance().getIme().getCurrentInputEditorInfo();
                        // When the focused editor belongs to the package named here, only
                        // FLAG_ACTIVITY_NEW_TASK is set; otherwise FLAG_ACTIVITY_CLEAR_TASK is
                        // added so the activity starts in a cleared task.
                        if (info.packageName.equals("com.facemoji.lite.indian")) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                        InputViewLauncher.launch(App.requireInstance(), intent);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        ThemeViewUtils.applyThemeToGLTextView(textView);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ThemeViewUtils.applyThemeOutlineOnlyGL(textView);
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own handling still
                // runs after the theme change.
                return false;
            }
        });
        return view;
    }

    /**
     * The adapter keeps a reference to the same list as subtypeItems, so edits made by
     * updateItemLanguage are seen on the next bind; the wrapper adds the footer after those rows.
     */
    private void initRecyclerView(List<SubtypeItem> items) {
        recyclerView = (GLRecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new GLLinearLayoutManager(getContext()));
        adapter = new MushroomLanguageAdapter(items);
        HeaderFooterAdapter wrapper = new HeaderFooterAdapter(getContext(), adapter);
        wrapper.addFooter(createMoreView(getContext()));
        recyclerView.setAdapter(wrapper);
    }

    /**
     * Builds and shows a layout choice dialog over the keyboard. With a null layouts array the
     * dialog has only a title and no list or click handling. The dialog field is replaced on every
     * call and is the one the item click dismisses.
     */
    private void showLanguageDialog(OnLayoutSelectedListener listener, final String localeCode, final String defaultLayout, final String[] layouts) {
        Context context = getContext();
        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitleWithGravity(context.getString(R.string.switch_language_dialog_title), Gravity.CENTER);
        if (layouts != null) {
            // defaultLayout is passed to the adapter as the current value among the offered
            // layouts.
            dialogAdapter = new LanguageAdapter<String>(context,
                    defaultLayout, R.layout.pref_item_facemoji_list_item, android.R.id.text1, layouts);
            builder.setAdapter(dialogAdapter);
            builder.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                            // The caller's listener runs first so the new layout or name is stored
                            // before the theme check and view switch below use it.
                            listener.onLayoutSelected(which);
                            dialogAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                            ThemeConfig config = ThemeManager.getInstance().getTheme();
                            if (config != null && config instanceof SkinTheme) {
                                SkinTheme theme = (SkinTheme)config;
                                // Same piano-skin check as in checkClickListener, but applied to
                                // the layout just picked from the dialog.
                                if (TextUtils.equals(theme.getThemeName2(), "piano") && !InputMethodSubtypeSettingActivity.isLayoutSupported(layouts[which])) {
                                    String newHint = App.requireInstance().getString(R.string.mushroom_language_change_hint_piano) + " " + layouts[which] + ".";
                                    if (hintToast == null || !TextUtils.equals(newHint, hintText)) {
                                        if (hintToast != null) {
                                            hintToast.cancel();
                                        }
                                        hintText = newHint;
                                        hintToast = ToastHelper.getInstance().createToast(hintText, Toast.LENGTH_SHORT);
                                    }
                                    hintToast.show();
                                    //应用默认主题
                                    BuiltInTheme.applyDefaultTheme();
                                }
                            }
                            // If the keyboard view is showing, it is switched to again so it is
                            // rebuilt with the new layout; otherwise, when the edited locale is
                            // the current subtype, a back key code is sent as after a language
                            // change.
                            if (InputViewSwitcher.getInstance().getCurrentViewType() == InputViewSwitcher.VIEW_KEYBOARD) {
                                InputViewSwitcher.getInstance().switchView(InputViewSwitcher.VIEW_KEYBOARD, true, false);
                            } else if (TextUtils.equals(localeCode, SubtypeManager.getCurrentSubtypeName())) {
                                clearHintView();
                            }
                        }
                    });
            builder.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // Buttons are hidden and the negative listener does nothing, so the dialog closes
            // through an item pick or through losing focus.
            builder.setDismissOnFocusLost(true);
            builder.setButtonsHidden(true);
            builder.setListScrollable(true);
            builder.setListSelector(R.drawable.background_keyboard_layout_item);
        }
        dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog window borrows the input view's window token and the attached-dialog type,
        // which is how a window can be shown from an input method that has no activity of its own.
        lp.token = InputViewSwitcher.getInstance().getInputView().getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        dialog.getWindow().setAttributes(lp);
        // FLAG_ALT_FOCUSABLE_IM changes how this focusable dialog interacts with the input method,
        // following the WindowManager flag rules.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
    }

    /**
     * Changes the layout label of the first item whose locale matches, then redraws the list. With
     * no match or an empty list nothing changes; for example, ("en_US", "azerty") updates only the
     * en_US row.
     */
    private void updateItemLanguage(String localeCode, String layout) {
        if (subtypeItems == null || subtypeItems.isEmpty()) {
            return;
        }
        for(SubtypeItem item : subtypeItems) {
            if(!item.localeCode.equals(localeCode)) {
                continue;
            }
            item.layout = layout;
            adapter.notifyDataSetChanged();
            return;
        }
    }

    private void applyLanguage(SubtypeGroup group) {
        SubtypeManager.storeMixedInputFamily(group);
    }

    /**
     * The theme listener is registered only while the view is attached and removed on detach, so
     * the manager holds the view only for that time.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    /**
     * The first pass records the mode of the current subtype when the current subtype is not a
     * mixed-input primary. The second pass walks the list from the end and makes rows only for
     * primaries. For example, with enabled subtypes [A, B, C] where B and C are primaries and C is
     * current, C becomes row 0 and is checked, and B becomes row 1.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        List<Subtype> enabledSubtypes = SubtypeManager.getEnabledSubtypes();
        Subtype currentSubtype = SubtypeManager.getCurrentSubtype();
        this.subtypeItems = new ArrayList<>();
        String currentSubType = null;
        for (Subtype subtype : enabledSubtypes) {
            if (!SubtypeManager.isMixedInputPrimary(subtype) && TextUtils.equals(currentSubtype.getLocaleTag(), subtype.getLocaleTag())) {
                currentSubType = subtype.getMode();
            }
        }
        for (int i = enabledSubtypes.size() - 1; i >= 0; i--) {
            Subtype subtype = enabledSubtypes.get(i);
            if (SubtypeManager.isMixedInputPrimary(subtype)) {
                SubtypeItem item = new SubtypeItem(subtype);
                if (TextUtils.equals(currentSubtype.getLocaleTag(), subtype.getLocaleTag())) {
                    item.enabled = true;
                } else {
                    // A listed mixed-input subtype is also checked when it shares its mode with an
                    // unlisted current subtype. That mode is recorded before the loop, so rows at
                    // any index can match.
                    item.enabled = TextUtils.equals(currentSubType, subtype.getMode()) && SubtypeManager.isMixedInputEnabled(subtype);
                }
                item.localeCode = enabledSubtypes.get(i).getLocaleTag();
                item.title = SubtypeManager.getDisplayName(subtype);
                if (item.enabled) {
                    // The size before add is the new row's index; if more than one row is checked,
                    // the last one sets selectedPosition.
                    selectedPosition = subtypeItems.size();
                }
                subtypeItems.add(item);
            } else if (TextUtils.equals(currentSubtype.getLocaleTag(), subtype.getLocaleTag())) {
                currentSubType = subtype.getMode();
            }
        }
        initRecyclerView(subtypeItems);
    }

    /**
     * Ignores null and the already cached theme instance. Otherwise it caches colors, redraws rows
     * and replaces the background only when the theme provides one, keeping the previous
     * background otherwise.
     */
    @Override
    public void onThemeChanged2(ThemeConfig themeConfig) {
        if (themeConfig == null || themeConfig == theme) {
            return;
        }
        theme = themeConfig;
        textColor = theme.getModelColor("convenient", "language_setting_text_color");
        // Same color at alpha 127; for example, textColor 0xFF336699 gives 0x7F336699.
        dimTextColor = Color.argb(127, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
        ColorStateList colors = theme.getModelColorStateList("convenient", "tab_icon_color");
        // Takes the color of the selected state from the tab icon list, with textColor as the
        // fallback when that state has no entry.
        tabIconColor = colors.getColorForState(GLView.SELECTED_STATE_SET, textColor);
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        Drawable drawable = theme.getModelDrawable("convenient", "background");
        if (drawable != null) {
            setBackgroundDrawable(drawable);
        }
    }

    /**
     * Binds SubtypeItem rows from the list it shares with the outer view, and has a single view
     * type.
     */
    class MushroomLanguageAdapter extends GLRecyclerView.Adapter {

        private List<SubtypeItem> items;

        public MushroomLanguageAdapter(List<SubtypeItem> items) {
            this.items = items;
        }

        /**
         * Returns the raw item without a bounds check, so an index outside the list throws from
         * List.get.
         */
        public Object getItem(int index) {
            return items.get(index);
        }


        @Override
        public GLRecyclerView.ViewHolder onCreateViewHolder(GLViewGroup parent, int viewType) {
            // Only view type 0 is inflated, which is what getItemViewType returns for every
            // position.
            switch (viewType) {
                case 0:
                    GLView view = LayoutInflater.from(CandidateMushroomLanguageView.this.getContext())
                            .inflate(R.layout.checkbox_preference_layout_keyboard, parent, false);
                    return new LanguageViewHolder(view);
            }
            return null;
        }

        /**
         * Binds title, check state and layout label from the item, then for mixed-input subtypes
         * with a group replaces the label with the group's value and lists the group's other
         * locales as a subtitle.
         */
        @Override
        public void onBindViewHolder(GLRecyclerView.ViewHolder holder, int index) {
            if (holder == null) {
                return;
            }
            if (holder instanceof LanguageViewHolder) {
                LanguageViewHolder vh = (LanguageViewHolder) holder;
                SubtypeItem item = items.get(index);
                vh.titleView.setText(item.title);
                vh.titleView.setTextColor(textColor);
                // The checkbox and layout views carry the item as their tag; both click listeners
                // read it back from there.
                vh.checkboxView.setTag(item);
                vh.checkboxView.setSelected(item.enabled);
                vh.layoutView.setText(item.layout);
                // Single-layout items hide the layout label.
                vh.layoutView.setVisibility(item.singleLayout ? GLView.GONE : GLView.VISIBLE);
                vh.layoutView.setTag(item);

                Subtype subtype = SubtypeManager.getSubtype(item.localeCode);
                SubtypeGroup group = SubtypeManager.findGroup(subtype);
                if (SubtypeManager.isMixedInputEnabled(subtype) && group != null) {
                    // The mixed-input label is shown only when the group has more than one name,
                    // matching the check in layoutClickListener.
                    vh.layoutView.setVisibility(group.getAllSubtypeNames().length > 1 ? GLView.VISIBLE : GLView.GONE);
                    vh.layoutView.setText(SubtypeManager.getMixedInputValue(group));

                    // With a null list, the subtitle is hidden.
                    String[] locales = SubtypeManager.getMixedInputLayouts(subtype.getMode());
                    if (locales == null) {
                        vh.subtitleView.setVisibility(GLView.GONE);
                        // Returning here skips the subtitle text and color, but the layout label
                        // above is already set.
                        return;
                    }
                    StringBuilder builder = new StringBuilder();
                    // Display names of the mode's other locales are joined by newlines, skipping
                    // the row's own locale. With locales [a, b, c] and item b this gives "A\nC";
                    // with item c it gives "A\nB\n", since the newline check looks at the index
                    // and not at what follows.
                    for (int i = 0; i < locales.length; i++) {
                        if(!item.localeCode.equals(locales[i])) {
                            builder.append(SubtypeManager.getDisplayName(SubtypeManager.getSubtype(locales[i])));
                            if (i != locales.length - 1) {
                                builder.append('\n');
                            }
                        }
                    }
                    vh.subtitleView.setText(builder.toString());
                    vh.subtitleView.setVisibility(GLView.VISIBLE);
                    vh.subtitleView.setTextColor(textColor);
                } else {
                    vh.subtitleView.setVisibility(GLView.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list gives zero rows, so the list then shows only the footer.
            if (items == null || items.size() <= 0 || items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Looks up a row's views once, wires the row's two click areas to the outer listeners, and
         * tints the checkbox from the theme known when the holder is created.
         */
        class LanguageViewHolder extends GLRecyclerView.ViewHolder {

            GLTextView titleView;
            GLTextView subtitleView;
            GLTextView layoutView;
            GLImageView checkboxView;

            public LanguageViewHolder(GLView view) {
                super(view);
                Resources resources = view.getContext().getResources();
                titleView = (GLTextView) view.findViewById(R.id.title);
                subtitleView = (GLTextView) view.findViewById(R.id.subtitle);
                layoutView = (GLTextView) view.findViewById(R.id.layout);
                checkboxView = (GLImageView) view.findViewById(R.id.checkbox);
                view.findViewById(R.id.clickable_area).setOnClickListener(checkClickListener);
                view.findViewById(R.id.layout_area).setOnClickListener(layoutClickListener);
                // With a theme, the checkbox drawable is tinted by a selected-state list using the
                // selected color and the text color; this tint is set only here and not on rebind.
                Drawable drawable = resources.getDrawable(R.drawable.keyboard_language_checkbox_selected);
                if (theme != null) {
                    int textColor = theme.getModelColor("convenient", "language_setting_text_color");
                    int selectedColor = theme.getModelColor("convenient", "convenient_language_selected_color");
                    ColorStateList colorList = ColorStateUtils.selectedColorStateList(selectedColor, textColor);
                    Drawable tintedDrawable = new TintedDrawableLite(drawable,colorList);
                    checkboxView.setImageDrawable(tintedDrawable);
                } else {
                    checkboxView.setImageDrawable(drawable);
                }
                ThemeViewUtils.applyThemeOutlineOnlyGL(layoutView);
                // touchListener is a field initializer, and Java runs those before the rest of the
                // constructor body, so it is already assigned here even though it is declared
                // below.
                view.findViewById(R.id.layout_area).setOnTouchListener(touchListener);
                layoutView.setOnTouchListener(touchListener);
            }

            /**
             * Shared by the layout area and the label: draws the label filled while pressed and as
             * an outline after release or cancel, and returns false so the click listeners still
             * receive the tap.
             */
            GLView.OnTouchListener touchListener = new GLView.OnTouchListener() {
                @Override
                public boolean onTouch(GLView v, MotionEvent event) {
                    final int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            ThemeViewUtils.applyThemeToGLTextView(layoutView);
                            break;
                        case MotionEvent.ACTION_UP:
                            ThemeViewUtils.applyThemeOutlineOnlyGL(layoutView);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            ThemeViewUtils.applyThemeOutlineOnlyGL(layoutView);
                            break;
                    }
                    return false;
                }
            };
        }
    }
}
