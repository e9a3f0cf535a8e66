/*
 * Shows a themed list of voice configuration items as a popup over the keyboard, using the GL
 * preview layer of InputViewSwitcher. setItems and setSelectedIndex only store values, and show
 * turns them into a view. show first sizes the list from the item count, then builds the view if
 * none exists, centres the list horizontally, and installs touch listeners so that any touch
 * reaching the overlay closes it. A tap on a row sends the item and its position to the selection
 * listener, then calls dismiss. dismiss drops the overlay view, so the next show builds a fresh
 * one from the current items and index. Colours come from the current ThemeConfig, with fixed
 * overrides for one built-in theme type and for engine-supported theme types, and the popup
 * follows theme changes through ThemeChangeListener.
 */
package com.baidu.simeji.voice;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLBaseAdapter;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLListView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.android.inputmethod.latin.utils.ViewLayoutUtils;
import com.facemoji.lite.indian.R;
import app.ui.color.TintedDrawableLite;
import app.util2.DisplayUtils;
import app.util2.ViewUtils2;
import util.ColorAlphaUtils;
import util.ColorStateUtils;

import java.util.ArrayList;
import java.util.List;

public class VoiceLanguagePopup implements ThemeManager.ThemeChangeListener {

    protected GLView anchorView;
    protected GLView parentView;
    protected Context context;
    private GLListView listView;
    private GLImageView arrowImage;
    private VoiceSdkInputView.LanguageSelectListener itemListener;
    private VoiceSdkInputView.DismissListener dismissListener;
    private LanguageAdapter adapter;
    private List<VoiceConfigItem> items = new ArrayList<>();
    /**
     * Full-keyboard overlay handed to the preview layer; it is non-null only between createView
     * and dismiss.
     */
    private GLView popupView;
    /**
     * Box holding the list and its arrow, positioned inside popupView. It is not cleared on
     * dismiss, so isShowing also depends on the showing flag.
     */
    private GLView contentView;
    private int popupWidth;
    private int popupHeight;
    private int selectedIndex;
    private boolean showing;
    private GLView.OnTouchListener topTouchListener;
    private GLView.OnTouchListener popupTouchListener;

    public VoiceLanguagePopup(Context context, GLView anchorView, GLView parentView) {
        this.anchorView = anchorView;
        this.context = context;
        this.parentView = parentView;
    }

    /**
     * Builds the overlay at full keyboard size and gives contentView the popupWidth and
     * popupHeight already set by computeSize, which is why show calls computeSize first. The
     * adapter gets the current items list and selectedIndex only here, so a change made while the
     * popup exists shows up after the next dismiss and show. The popup registers as a theme
     * listener before the first applyTheme call.
     */
    private GLView createView(final Context context) {
        popupView = LayoutInflater.from(context).inflate(R.layout.gl_voice_language_popwindow, null);
        GLFrameLayout.LayoutParams params = new GLFrameLayout.LayoutParams(
                KeyboardSizeManager.getLastKeyboardWidth(this.context),
                KeyboardSizeManager.getTotalKeyboardHeight(this.context));
        popupView.setLayoutParams(params);
        contentView = popupView.findViewById(R.id.content_view);
        listView = (GLListView) contentView.findViewById(R.id.voice_language_list);
        listView.setDivider(null);
        arrowImage = (GLImageView) contentView.findViewById(R.id.list_arrow_img);
        adapter = new LanguageAdapter(context);
        adapter.setItems(items);
        adapter.setSelectedIndex(selectedIndex);
        listView.setAdapter(adapter);
        ThemeManager.getInstance().addListener(this, true);
        applyTheme(ThemeManager.getInstance().getTheme());
        GLFrameLayout.LayoutParams layoutParams = new GLFrameLayout.LayoutParams(popupWidth, popupHeight);
        contentView.setLayoutParams(layoutParams);
        return contentView;
    }

    /**
     * Does nothing until createView has set contentView. Type 1 with a BuiltInTheme forces a fixed
     * colour, and engine-supported types force white. Otherwise the "aa_item_background" colour is
     * used. When the theme has an emoji candidate background, both the list background and the
     * arrow are tinted with the keyboard's more_key_background state list, and the skin colour is
     * ignored.
     */
    private void applyTheme(ThemeConfig theme) {
        if (contentView == null) {
            return;
        }
        if (theme != null) {
            int inputSkinColor = theme.getColor("convenient", "aa_item_background");
            int type = ThemeManager.getInstance().getThemeType();
            boolean emoji = ThemeManager.hasEmojiCandidateBackground(theme);
            boolean dictionary = VoiceLanguageEngineUtil.isSupportedEngineType(type);
            if (type == 1 && theme instanceof BuiltInTheme) {
                inputSkinColor = Color.parseColor("#ffa0be");
            } else if (dictionary) {
                inputSkinColor = Color.parseColor("#ffffff");
            }
            Drawable bgDrawable = context.getResources().getDrawable(R.drawable.background_white_corners_4dp);
            ColorStateList colorStateList = ColorStateUtils.solidColorStateList(inputSkinColor);
            TintedDrawableLite tintedBackground = null;
            Drawable arrowDrawable = contentView.getResources().getDrawable(R.drawable.voice_popup_window_arrow_up);
            TintedDrawableLite tintedArrow = null;
            if (emoji) {
                ColorStateList moreKeyBackground = theme.getColorStateList("keyboard", "more_key_background");
                tintedBackground = new TintedDrawableLite(bgDrawable, moreKeyBackground);
                tintedArrow = new TintedDrawableLite(arrowDrawable, moreKeyBackground);
            } else {
                tintedBackground = new TintedDrawableLite(bgDrawable, colorStateList);

                ColorStateList skinColorList = ColorStateUtils.solidColorStateList(inputSkinColor);
                tintedArrow = new TintedDrawableLite(arrowDrawable, skinColorList);
            }
            listView.setBackgroundDrawable(tintedBackground);
            arrowImage.setImageDrawable(tintedArrow);
        }
    }

    /**
     * Width is a fixed 110dp. Height is 40dp per item plus 14dp, capped at the sized input height
     * minus 56dp. For example, 3 items give 134dp, and an empty list gives 14dp. A null list
     * counts as one item, giving 54dp.
     */
    private void computeSize() {
        popupWidth = DisplayUtils.dpToPx(context, 110);
        int itemCount = 1;
        if (items != null) {
            itemCount = items.size();
        }
        int height = (itemCount * DisplayUtils.dpToPx(context, 40)) + DisplayUtils.dpToPx(context, 14);
        int parentHeight = KeyboardSizeManager.getSizedInputHeight(context) - DisplayUtils.dpToPx(context, 56);
        if (height >= parentHeight) {
            height = parentHeight;
        }
        popupHeight = height;
    }

    /**
     * isMenuWindow controls whether popupView is removed from its parent. popupView is set to null
     * either way, so the next show always builds a new view. Both touch listeners are removed so a
     * later touch cannot call dismiss again, and dismissListener runs on every call, even when
     * nothing was showing.
     */
    public void dismiss(boolean isMenuWindow) {
        showing = false;
        GLView previewPlacer = InputViewSwitcher.getInstance().getGLPreviewPlacer();
        if (previewPlacer != null) {
            previewPlacer.setOnTouchListener(null);
        }
        topTouchListener = null;

        if (popupView != null) {
            popupView.setOnTouchListener(null);
            popupTouchListener = null;
            if (isMenuWindow) {
                ViewUtils2.removeFromParent(popupView);
            }
            popupView = null;
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public boolean isShowing() {
        return contentView != null && showing;
    }

    public void setItems(List<VoiceConfigItem> items) {
        this.items = items;
    }

    public void setOnDismissListener(VoiceSdkInputView.DismissListener listener) {
        this.dismissListener = listener;
    }

    public void setOnItemSelectedListener(VoiceSdkInputView.LanguageSelectListener listener) {
        this.itemListener = listener;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Needs a non-null anchorView. A second call while the popup is showing only recomputes the
     * size and leaves the placement alone.
     */
    public void show(final SimejiIME ime) {
        if (anchorView == null) {
            return;
        }
        computeSize();
        if (popupView == null) {
            createView(context);
        }
        if (popupView != null && contentView != null && !showing) {
            showing = true;
            int x = 0;
            int y = 0;
            int offsetY = 0;
            if (parentView != null) {
                y = parentView.getBottom();
            }
            // Centres the list over the keyboard. For example, a 1080px keyboard and a 330px popup
            // give x = 375.
            x = (KeyboardSizeManager.getLastKeyboardWidth(this.context) - popupWidth) / 2;
            // The vertical offset passed to the preview layer comes from the anchor's height in
            // portrait and from the IME's view height in landscape. In both cases the total
            // keyboard height is subtracted.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                offsetY = anchorView.getHeight() - KeyboardSizeManager.getTotalKeyboardHeight(context);
            } else {
                offsetY = ime.getViewHeight() - KeyboardSizeManager.getTotalKeyboardHeight(context);
            }
            InputViewSwitcher.getInstance().showGLPreview(popupView, 0, offsetY);
            ViewLayoutUtils.placeViewAt(contentView, x, y, popupWidth, popupHeight);
            GLView previewPlacer = InputViewSwitcher.getInstance().getGLPreviewPlacer();
            if (previewPlacer != null) {
                // Any touch that reaches the preview layer behind the popup closes it and is
                // consumed. The listener returns false once the views have been released.
                topTouchListener = new GLView.OnTouchListener() {
                    @Override
                    public boolean onTouch(GLView view, MotionEvent event) {
                        if (popupView != null && contentView != null) {
                            dismiss(true);
                            return true;
                        }
                        return false;
                    }
                };
                previewPlacer.setOnTouchListener(topTouchListener);
            }
            popupTouchListener = new GLView.OnTouchListener() {
                @Override
                public boolean onTouch(GLView view, MotionEvent event) {
                    if (popupView != null && contentView != null) {
                        dismiss(true);
                        return true;
                    }
                    return false;
                }
            };
            popupView.setOnTouchListener(popupTouchListener);
        }
    }

    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        applyTheme(theme);
    }

    /**
     * Binds each VoiceConfigItem to a row showing item.model, with the row at selectedIndex
     * coloured differently. Rows are recoloured from the current theme on every bind.
     */
    public class LanguageAdapter extends GLBaseAdapter {
        private Context context;
        private List<VoiceConfigItem> items;
        private int selectedIndex;

        public LanguageAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<VoiceConfigItem> items) {
            this.items = items;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public GLView getView(final int position, GLView convertView, GLViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.gl_voice_language_item, null);
                holder.titleView = (GLTextView) convertView.findViewById(R.id.voice_language_title);
                holder.setDivider(convertView.findViewById(R.id.language_divider));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ThemeConfig theme = ThemeManager.getInstance().getTheme();
            if (theme != null) {
                Drawable bgDrawable = context.getResources().getDrawable(R.drawable.background_white_without_corners);
                int inputSkinColor = theme.getColor("convenient", "aa_item_background");
                int type = ThemeManager.getInstance().getThemeType();
                boolean dictionary = VoiceLanguageEngineUtil.isSupportedEngineType(type);
                boolean emoji = ThemeManager.hasEmojiCandidateBackground(theme);
                if (type == 1 && theme instanceof BuiltInTheme) {
                    inputSkinColor = Color.parseColor("#ffa0be");
                } else if (dictionary) {
                    inputSkinColor = Color.parseColor("#ffffff");
                }
                // Rows use the skin colour normally and, when pressed, the same colour passed
                // through applyAlpha with 0.12.
                ColorStateList colorStateList = ColorStateUtils.pressedColorStateList(inputSkinColor
                        , ColorAlphaUtils.applyAlpha(inputSkinColor, 0.12f));
                TintedDrawableLite tintedBackground = new TintedDrawableLite(bgDrawable, colorStateList);
                ColorStateList moreKeyBackground = theme.getColorStateList("keyboard", "more_key_background");
                if (emoji) {
                    // In emoji themes, the pressed colour comes from the more_key_background state
                    // for pressed and enabled, and the normal colour from its default state, with
                    // Color.WHITE used when no state matches.
                    int start = moreKeyBackground.getColorForState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                            Color.WHITE);
                    int end = moreKeyBackground.getColorForState(new int[0], Color.WHITE);
                    ColorStateList skinColorList = ColorStateUtils.pressedColorStateList(end
                            , ColorAlphaUtils.applyAlpha(start, 0.12f));
                    TintedDrawableLite emojiBackground = new TintedDrawableLite(bgDrawable, skinColorList);
                    convertView.setBackgroundDrawable(emojiBackground);
                } else {
                    convertView.setBackgroundDrawable(tintedBackground);
                }
                final VoiceConfigItem item = (VoiceConfigItem) getItem(position);
                ColorStateList c = null;
                int normalColor = -1;
                int selectColor = -1;

                ColorStateList tabIconColors = theme.getColorStateList("convenient", "tab_icon_color");
                // Selected and normal text colours come from the pressed and default states of
                // "tab_icon_color". Engine-supported types replace both with fixed colours, and
                // emoji themes replace the normal colour with "more_key_color".
                int start = tabIconColors.getColorForState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                        Color.WHITE);
                int end = tabIconColors.getColorForState(new int[0], Color.WHITE);

                selectColor = start;
                normalColor = end;
                if (dictionary) {
                    selectColor = Color.parseColor("#FFC03C");
                    normalColor = Color.parseColor("#8a000000");
                }

                if (emoji) {
                    normalColor = theme.getColor("keyboard", "more_key_color");
                    c = ColorStateUtils.pressedColorStateList(normalColor, selectColor);
                } else {
                    c = ColorStateUtils.pressedColorStateList(normalColor, selectColor);
                }
                holder.titleView.setTextColor(c);
                int backgroundColor = theme.getColor("convenient", "background");
                if (!dictionary && !emoji) {
                    holder.getDivider().setBackgroundColor(backgroundColor);
                } else {
                    holder.getDivider().setBackgroundColor(Color.parseColor("#10000000"));
                }
                // This plain colour replaces the pressed-state list set just above, so the row's
                // final text colour depends only on whether position equals selectedIndex.
                if (position == selectedIndex) {
                    holder.titleView.setTextColor(selectColor);
                } else {
                    holder.titleView.setTextColor(normalColor);
                }
                holder.titleView.setText(item != null ? item.model : "");
                // Hide the divider below the last item
                if (position == getCount() - 1) {
                    holder.getDivider().setVisibility(GLView.GONE);
                } else {
                    holder.getDivider().setVisibility(GLView.VISIBLE);
                }
                // The listener captures this bind's item and position. Because it is replaced on
                // every bind, a recycled row reports the entry it currently shows.
                convertView.setOnClickListener(new GLView.OnClickListener() {
                    @Override
                    public void onClick(GLView view) {
                        if (itemListener != null) {
                            itemListener.onLanguageSelected(item, position);
                        }
                        dismiss(true);
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Holds a row's title and divider views so a recycled row does not have to look them up again.
     */
    static class ViewHolder {
        public GLTextView titleView;
        private GLView dividerView;

        public GLView getDivider() {
            return dividerView;
        }

        public void setDivider(GLView dividerView) {
            this.dividerView = dividerView;
        }
    }

}
