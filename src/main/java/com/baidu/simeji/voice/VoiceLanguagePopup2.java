/*
 * Shows a themed list of VoiceConfigItem models in a PopupWindow placed above the keyboard and
 * reports row taps to a LanguageSelectListener. Call setItems and setSelectedIndex before show(),
 * because the adapter receives the list and index only when the content view is built. show()
 * sizes the window from the item count, builds the window and content, and positions it. Building
 * the content registers this object as a theme listener; the window's dismiss callback unregisters
 * it and forwards to the DismissListener.
 */
package com.baidu.simeji.voice;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;
import app.ui.color.TintedDrawable;
import app.util2.DisplayUtils;
import util.ColorAlphaUtils;
import util.ColorStateUtils;
import util.ViewAnimUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down of voice languages shown above the keyboard. The window and its views are built on
 * every show() that finds no window showing, and they are restyled on every theme change.
 */
public class VoiceLanguagePopup2 implements ThemeManager.ThemeChangeListener2 {
    private ImageView arrowImage;
    private VoiceLanguageAdapter adapter;
    protected View anchorView;
    protected GLView glAnchorView;
    protected Context context;
    protected PopupWindow popupWindow;
    private View popupContentView;
    private ListView languageListView;
    private int popupWidth;
    private int popupHeight;
    private ValueAnimator alphaAnimator;
    /**
     * Starts empty; setItems replaces the reference, and the adapter shares whichever list was set
     * when the content view was built.
     */
    private List<VoiceConfigItem> items = new ArrayList<>();
    private VoiceSdkInputView.DismissListener dismissListener;
    private VoiceSdkInputView.LanguageSelectListener itemListener;
    /**
     * Copied into the adapter at content creation, so changing it while the popup is showing does
     * not recolor rows.
     */
    private int selectedIndex;

    /**
     * Renders one row per VoiceConfigItem with its model as the title, colored for the current
     * theme, and passes taps to the outer itemListener.
     */
    public class VoiceLanguageAdapter extends BaseAdapter {
        private Context context;
        private List<VoiceConfigItem> items;
        private int selectedIndex;

        public VoiceLanguageAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<VoiceConfigItem> items) {
            this.items = items;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            LanguageItemHolder holder;
            // Rows are recycled through a LanguageItemHolder kept as the view's tag, so the title
            // and divider lookups happen once per inflated row.
            if (convertView == null) {
                holder = new LanguageItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.voice_language_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.voice_language_title);
                holder.setDivider(convertView.findViewById(R.id.language_divider));
                convertView.setTag(holder);
            } else {
                holder = (LanguageItemHolder) convertView.getTag();
            }

            ThemeConfig theme = ThemeManager.getInstance().getTheme();
            // With no theme, the row is returned without text, colors or click handling.
            if (theme != null) {
                Drawable dBgItem = context.getResources().getDrawable(R.drawable.background_white_without_corners);
                int colorAa = theme.getColor("convenient", "aa_item_background");
                int themeType = ThemeManager.getInstance().getThemeType();
                final boolean isVoiceTheme = VoiceLanguageEngineUtil.isSupportedEngineType(themeType);
                boolean isEmojiTheme = ThemeManager.hasEmojiCandidateBackground(theme);

                // Theme type 1 on a built-in theme, and types for which isSupportedEngineType is
                // true, replace the theme's row color with fixed colors; applyTheme makes the same
                // choice.
                if (themeType == 1 && theme instanceof BuiltInTheme) {
                    colorAa = Color.parseColor("#ffa0be");
                } else if (isVoiceTheme) {
                    colorAa = Color.parseColor("#ffffff");
                }

                // The row background is a state list of the base color and the base color at 0.12
                // alpha.
                ColorStateList solidStateAa = ColorStateUtils.pressedColorStateList(colorAa, ColorAlphaUtils.applyAlpha(colorAa, 0.12f));
                TintedDrawable tdBgItem = new TintedDrawable(dBgItem, solidStateAa);
                TintedDrawable tdBgItemVoice;
                ColorStateList moreKeyBgColorStateList = theme.getColorStateList("keyboard", "more_key_background");

                // Emoji-background themes use a background built from the keyboard's
                // more_key_background states instead; tdBgItem is nulled so the next check does
                // not overwrite it.
                if (isEmojiTheme) {
                    int moreKeyBgEnable = moreKeyBgColorStateList.getColorForState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, 0xffffffff);
                    int moreKeyBgDefEnable = moreKeyBgColorStateList.getColorForState(new int[]{}, 0xffffffff);
                    ColorStateList emojiColorState = ColorStateUtils.pressedColorStateList(moreKeyBgDefEnable, ColorAlphaUtils.applyAlpha(moreKeyBgEnable, 0.12f));
                    tdBgItemVoice = new TintedDrawable(dBgItem, emojiColorState);
                    convertView.setBackgroundDrawable(tdBgItemVoice);
                    tdBgItem = null;
                }
                if (tdBgItem != null) {
                    convertView.setBackgroundDrawable(tdBgItem);
                }

                final VoiceConfigItem item = (VoiceConfigItem) getItem(position);
                ColorStateList clSelTextId = theme.getColorStateList("convenient", "tab_icon_color");

                // Selected and unselected colors come from the pressed-enabled and default states
                // of tab_icon_color, falling back to opaque white.
                int colorSelAa = clSelTextId.getColorForState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, 0xffffffff);
                int colorUnSelAa = clSelTextId.getColorForState(new int[]{}, 0xffffffff);

                ColorStateList textStateColorList;

                if (isVoiceTheme) {
                    colorSelAa = Color.parseColor("#FFC03C");
                    colorUnSelAa = Color.parseColor("#8a000000");
                }
                if (isEmojiTheme) {
                    colorUnSelAa = theme.getColor("keyboard", "more_key_color");
                    textStateColorList = ColorStateUtils.pressedColorStateList(colorUnSelAa, colorSelAa);
                } else {
                    textStateColorList = ColorStateUtils.pressedColorStateList(colorUnSelAa, colorSelAa);
                }

                holder.titleView.setTextColor(textStateColorList);
                int dividerColor = theme.getColor("convenient", "background");

                if (isVoiceTheme || isEmojiTheme) {
                    holder.getDivider().setBackgroundColor(Color.parseColor("#10000000"));
                } else {
                    holder.getDivider().setBackgroundColor(dividerColor);
                }

                // This single color replaces the state list set above, so the text color depends
                // only on whether the position equals selectedIndex.
                if (position == selectedIndex) {
                    holder.titleView.setTextColor(colorSelAa);
                } else {
                    holder.titleView.setTextColor(colorUnSelAa);
                }

                holder.titleView.setText(item != null ? item.model : "");

                // The last row hides its divider so the list ends without a line.
                if (position == getCount() - 1) {
                    holder.getDivider().setVisibility(View.GONE);
                } else {
                    holder.getDivider().setVisibility(View.VISIBLE);
                }

                // The listener captures this row's item and position; itemListener is read at
                // click time, so it may be set after the popup is shown.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null) {
                            itemListener.onLanguageSelected(item, position);
                        }
                    }
                });
            }
            return convertView;
        }
    }

    static class LanguageItemHolder {
        public TextView titleView;
        private View dividerView;

        public View getDivider() {
            return dividerView;
        }

        public void setDivider(View dividerView) {
            this.dividerView = dividerView;
        }
    }

    public VoiceLanguagePopup2(Context context, View anchorView, GLView gLAnchorView) {
        this.anchorView = anchorView;
        this.context = context;
        this.glAnchorView = gLAnchorView;
    }

    /**
     * Builds the list and arrow views, gives the current items and selectedIndex to a new adapter,
     * registers for theme changes and styles at once. applyTheme reads popupContentView, the list
     * and the arrow, which is why it runs last.
     */
    private View createContentView(Context ctx) {
        popupContentView = LayoutInflater.from(ctx).inflate(R.layout.voice_language_popwindow, null);
        languageListView = popupContentView.findViewById(R.id.voice_language_list);
        languageListView.setDivider(null);
        arrowImage = popupContentView.findViewById(R.id.list_arrow_img);
        adapter = new VoiceLanguageAdapter(ctx);
        adapter.setItems(items);
        adapter.setSelectedIndex(selectedIndex);
        languageListView.setAdapter(adapter);
        ThemeManager.getInstance().addListener(this, true);
        applyTheme(ThemeManager.getInstance().getTheme());
        return popupContentView;
    }

    /**
     * Each call makes a new window and content view; the dismiss callback undoes the theme
     * registration made in createContentView.
     */
    private void createPopupWindow() {
        popupWindow = new PopupWindow(createContentView(context), popupWidth, popupHeight);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ThemeManager.getInstance().removeListener(VoiceLanguagePopup2.this);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    /**
     * Tints the list background and the arrow with one color, or with more_key_background for
     * emoji-background themes; a null theme leaves both views as they are.
     */
    private void applyTheme(ThemeConfig theme) {
        if (theme != null) {
            int id = theme.getColor("convenient", "aa_item_background");
            int themeType = ThemeManager.getInstance().getThemeType();
            boolean isEmojiTheme = ThemeManager.hasEmojiCandidateBackground(theme);
            final boolean isVoiceTheme = VoiceLanguageEngineUtil.isSupportedEngineType(themeType);

            if (themeType == 1 && theme instanceof BuiltInTheme) {
                id = Color.parseColor("#ffa0be");
            } else if (isVoiceTheme) {
                id = Color.parseColor("#ffffff");
            }

            Drawable dListBg = context.getResources().getDrawable(R.drawable.background_white_corners_4dp);
            ColorStateList solidStateColorList = ColorStateUtils.solidColorStateList(id);
            Drawable dArrowBg = popupContentView.getResources().getDrawable(R.drawable.voice_popup_window_arrow_up);
            TintedDrawable tdListBg;
            TintedDrawable td;

            if (isEmojiTheme) {
                ColorStateList moreKeyBackgroundColorStateList = theme.getColorStateList("keyboard", "more_key_background");
                tdListBg = new TintedDrawable(dListBg, moreKeyBackgroundColorStateList);
                td = new TintedDrawable(dArrowBg, moreKeyBackgroundColorStateList);
            } else {
                tdListBg = new TintedDrawable(dListBg, solidStateColorList);
                ColorStateList solidStateArrowBg = ColorStateUtils.solidColorStateList(id);
                td = new TintedDrawable(dArrowBg, solidStateArrowBg);
            }

            languageListView.setBackgroundDrawable(tdListBg);
            arrowImage.setImageDrawable(td);
        }
    }

    /**
     * Width is fixed at 110dp. Height is 40dp per item plus 14dp, capped at the sized input height
     * minus 56dp. E.g. 3 items give 134dp; with a 150dp input height the cap is 94dp and wins. A
     * null list is sized as one row.
     */
    private void updateSize() {
        popupWidth = DisplayUtils.dpToPx(context, 110f);
        final int total = items != null ? items.size() : 1;
        int itemHeight = DisplayUtils.dpToPx(context, 40f);
        int verticalPadding = DisplayUtils.dpToPx(context, 14f);

        int preferredHeight = total * itemHeight + verticalPadding;

        int sizedInputHeight = KeyboardSizeManager.getSizedInputHeight(context);
        int maxHeight = sizedInputHeight - DisplayUtils.dpToPx(context, 56f);
        popupHeight = preferredHeight >= maxHeight ? maxHeight : preferredHeight;
    }

    /**
     * end() jumps a running animation to its final state before the reference is dropped, so a new
     * fade does not overlap an old one.
     */
    private void cancelAnimation() {
        if (alphaAnimator != null) {
            alphaAnimator.end();
            alphaAnimator = null;
        }
    }

    /**
     * The reference is dropped even if the window was not showing, so the next show() builds a new
     * one.
     */
    public void dismiss() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void setItems(List<VoiceConfigItem> items) {
        this.items = items;
    }

    public void setDismissListener(VoiceSdkInputView.DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setItemListener(VoiceSdkInputView.LanguageSelectListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void show(SimejiIME simejiIME) {
        // Nothing happens until the anchor is attached to a window, since showAtLocation needs its
        // token.
        if (anchorView != null && anchorView.getWindowToken() != null) {
            updateSize();
            // A window that is already showing is kept and only its flags are set again; the new
            // width and height from updateSize apply only to a newly built window.
            if (popupWindow == null || !popupWindow.isShowing()) {
                createPopupWindow();
            }
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(false);

            if (popupWindow != null && !popupWindow.isShowing()) {
                // Portrait example: anchor height 1800px, keyboard 700px and GL view bottom 120px
                // give anchorY = 1800 - 700 + 120 = 1220. Landscape uses the IME view height in
                // place of the anchor height.
                int offsetY = glAnchorView != null ? glAnchorView.getBottom() : 0;
                // The popup sits above the keyboard: reference height minus keyboard height, shifted by the GL view's bottom
                final int anchorY = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? anchorView.getHeight() - KeyboardSizeManager.getTotalKeyboardHeight(context) + offsetY : simejiIME.getViewHeight() - KeyboardSizeManager.getTotalKeyboardHeight(context) + offsetY;
                popupWindow.showAtLocation(anchorView, Gravity.TOP, 0, anchorY);
                cancelAnimation();
                alphaAnimator = ViewAnimUtil.startScaleFadeAnimation(popupContentView, 120L, false);
            }
        }
    }

    /**
     * Restyles only the list background and the arrow; row colors are set in getView.
     */
    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        applyTheme(theme);
    }
}
