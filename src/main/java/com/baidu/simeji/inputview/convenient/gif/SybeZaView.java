/*
 * Page of GIF search results for a keyword, built on LoadingErrorPage, with a SybeZaPresenter
 * supplying the content view and data. Each of the loading, error and content views is wrapped in
 * a vertical layout that carries an opt-in switch on top while the auto-search preference is off.
 * The switch is kept in the wrapper's tag, so updateSwitchVisibility, run whenever one of those
 * views is shown, can remove, re-add or reset it. Attaching to the window starts the presenter and
 * detaching deactivates and releases it. removeItem and setItemChecked, from SelectionListener,
 * turn item events into page states and per-item loading marks.
 */
package com.baidu.simeji.inputview.convenient.gif;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.callback.SelectionListener;
import app.category.LoadingErrorPage;
import app.keyboard.action.CandidateActionListener;
import app.ui.color.HeaderFooterAdapter;
import app.util2.ViewUtils2;
import ui.gif.GifItemViewHolder;
import ui.gif.TextGifViewHolder;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLCompoundButton;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLSwitch;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextViewExt;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.GLStatePageController;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.widget.GLAutoRecyclerView;
import com.facemoji.lite.indian.R;

import sybeza.SybeZaPresenter;
import prefs.AppVersionPreference;
import util.ColorAlphaUtils;
import util.ThemeViewUtils;

public class SybeZaView extends LoadingErrorPage implements SelectionListener {
    private SybeZaPresenter presenter;
    private String keyword;

    /**
     * A searchFromType of 0 records an event holding the editor's package name and the keyword
     * joined by a colon, before the presenter is built.
     */
    public SybeZaView(Context context, CandidateActionListener connection, String keyword, int searchFromType) {
        super(context);
        this.keyword = keyword;
        if (searchFromType == 0) {
            SimejiIME ime = InputViewSwitcher.getInstance().getIme();
            if (ime != null) {
                StatisticManager2.sendEvent(200320,
                        ime.getCurrentInputEditorInfo().packageName + ":" + this.keyword);
            }
        }
        this.presenter = new SybeZaPresenter(this, context, connection, keyword, searchFromType);
    }

    /**
     * Reads the auto-search preference, defaulting to true, so the switch is added only when the
     * stored value is false. The switch goes above the content and is stored under
     * R.id.app_tag_gif_switch for later lookup.
     */
    @Nullable
    private GLView wrapWithSwitch(LayoutInflater inflater, GLView content) {
        Context context = inflater.getContext();
        boolean isAuto = AppVersionPreference.getBoolean(context, "key_auto_gif_search", true);
        GLLinearLayout wrapper = new GLLinearLayout(context);
        wrapper.setOrientation(GLLinearLayout.VERTICAL);
        if (!isAuto) {
            GLView switchLayout = createSwitchView(inflater, wrapper);
            wrapper.addView(switchLayout);
            wrapper.setTag(R.id.app_tag_gif_switch, switchLayout);
        }
        wrapper.addView(content);
        return wrapper;
    }

    /**
     * Theme types 2 and 5 take the switch background from the setting icon background colour.
     */
    private boolean isGifTab(int type){
        if (type == 2 || type == 5) {
            return true;
        }
        return false;
    }

    /**
     * Inflates the switch row without attaching it, leaving its placement to the caller. Tapping
     * the row can only turn the switch on, never off.
     */
    private GLView createSwitchView(LayoutInflater inflater, GLLinearLayout wrapper) {
        GLView switchLayout = inflater.inflate(R.layout.app_gif_search_switch_layout, wrapper, false);
        GLSwitch aSwitch = (GLSwitch) switchLayout.findViewById(R.id.app_gif_search_switch);
        GLTextViewExt tv = (GLTextView) switchLayout.findViewById(R.id.tv);
        switchLayout.setOnClickListener(new GLView.OnClickListener() {
            @Override
            public void onClick(GLView v) {
                boolean checked = aSwitch.isChecked();
                if (!checked) {
                    aSwitch.setChecked(!checked);
                }
            }
        });
        int theme = ThemeManager.getInstance().getThemeType();
        ThemeConfig currentTheme = ThemeManager.getInstance().getTheme();
        // With no current theme, the row keeps its inflated colours. The pressed colour is the
        // background at 0.12 alpha; black built-in themes use a fixed resource colour instead, and
        // the gif-tab override below replaces both.
        if (currentTheme != null) {
            int bgColor = currentTheme.getColor("convenient", "bottom_background");
            int bgPressedColor = ColorAlphaUtils.applyAlpha(bgColor, 0.12f);
            if (currentTheme instanceof BuiltInTheme && ((BuiltInTheme) currentTheme).isBlack()) {
                bgPressedColor = ContextCompat.getColor(inflater.getContext(), R.color.app_gif_search_switch_bg);
            }
            if (isGifTab(theme)) {
                bgColor = currentTheme.getColor("convenient", "setting_icon_background_color");
                bgPressedColor = ColorAlphaUtils.applyAlpha(bgColor, 0.12f);
            }
            ThemeViewUtils.setViewBackground(switchLayout, ThemeViewUtils.createPressedStateDrawable(bgColor, bgPressedColor));
            int key = currentTheme.getColor("convenient", "setting_icon_color");
            // A single empty state set matches every state, so the text keeps this colour whether
            // pressed or not.
            int[] colors = new int[]{key};
            int[][] states = new int[][]{new int[]{}};
            tv.setTextColor(new ColorStateList(states, colors));
        }
        // Unchecked before the listener is attached, so this initial reset does not write the
        // preference.
        aSwitch.setChecked(false);
        aSwitch.setOnCheckedChangeListener(new GLCompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(GLCompoundButton buttonView, boolean isChecked) {
                // Only turning the switch on has an effect: the preference becomes true, which
                // makes every wrapper built later skip the switch, and this row is removed 300 ms
                // later.
                if (isChecked) {
                    //auto search
                    AppVersionPreference.putBoolean(inflater.getContext(), "key_auto_gif_search", isChecked);
                    StatisticManager2.sendEvent(200594, InputViewSwitcher.getInstance().getIme().getCurrentInputEditorInfo().packageName);
                    //delay 300 ms remove this switch view
                    aSwitch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils2.removeFromParent(switchLayout);
                        }
                    }, 300);
                }
            }
        });
        return switchLayout;
    }

    /**
     * Sets the load state of the content view's recycler to state; does nothing when there is no
     * content view or no recycler with that id.
     */
    private void scrollToPosition(int state) {
        if (getPageStateHelper().getContentView() == null) {
            return;
        }
        GLAutoRecyclerView recyclerView = (GLAutoRecyclerView) getPageStateHelper().getContentView().findViewById(R.id.recycler);
        if (recyclerView != null) {
            recyclerView.setLoadState(state);
        }
    }

    /**
     * Brings a shown state view in line with the current preference. The switch is found through
     * the wrapper tag, else by id. With auto search on, it is removed only while the view is
     * visible, and the tag is cleared. With it off, a missing switch is created and inserted at
     * index 0 of a GLLinearLayout wrapper, and a hidden one is shown again and unchecked.
     */
    private void updateSwitchVisibility(GLView content) {
        if (content == null) {
            return;
        }
        Context context = content.getContext();
        boolean isAuto = AppVersionPreference.getBoolean(context, "key_auto_gif_search", true);
        GLView switchView = (GLView) content.getTag(R.id.app_tag_gif_switch);
        if (switchView == null) {
            switchView = content.findViewById(R.id.app_candidate_gif_search_switch);
        }
        if (isAuto) {
            //if this enviroment is auto search then remove this switch view
            if (switchView != null && content.getVisibility() == GLView.VISIBLE) {
                ViewUtils2.removeFromParent(switchView);
                content.setTag(R.id.app_tag_gif_switch, null);
            }
        } else {
            if (switchView == null) {
                if (content instanceof GLLinearLayout) {
                    GLLinearLayout wrapper = (GLLinearLayout) content;
                    GLView switchLayout = createSwitchView(LayoutInflater.from(context), wrapper);
                    wrapper.addView(switchLayout, 0);
                    content.setTag(R.id.app_tag_gif_switch, switchLayout);
                }
            } else {
                if (switchView.getVisibility() != GLView.VISIBLE) {
                    switchView.setVisibility(GLView.VISIBLE);
                    GLSwitch aSwitch = (GLSwitch) switchView.findViewById(R.id.app_gif_search_switch);
                    aSwitch.setChecked(false);
                }
            }
        }
    }

    /**
     * The base page's network check is answered by whether the presenter holds GIF items, not by a
     * connectivity query.
     */
    @Override
    public boolean hasNetwork() {
        return presenter.hasGifItems();
    }


    @Override
    public void setActive(boolean active) {
        // The active flag is passed to the presenter's onWindowHidden unchanged.
        super.setActive(active);
        presenter.onWindowHidden(active);
    }

    @Override
    public void onNetworkUnavailable() {
        // Hands the no-network case to the presenter, which loads GIFs.
        presenter.loadGifs();
    }

    @Override
    public void onLoadingViewShown(GLView loadingView) {
        // Each state view re-checks the switch when shown, since the preference may have been
        // changed from another state view.
        super.onLoadingViewShown(loadingView);
        updateSwitchVisibility(loadingView);
    }

    @Override
    public GLView createErrorView(LayoutInflater inflater, GLViewGroup container) {
        GLView content = super.createErrorView(inflater, container);
        return wrapWithSwitch(inflater, content);
    }

    @Override
    public GLView createContentView(LayoutInflater inflater, GLViewGroup container) {
        GLView content = presenter.createView(inflater, container);
        return wrapWithSwitch(inflater, content);
    }

    @Override
    public void onContentViewShown(GLView contentView) {
        super.onContentViewShown(contentView);
        updateSwitchVisibility(contentView);
    }

    @Override
    public void onViewAttachedToWindow(GLView view) {
        super.onViewAttachedToWindow(view);
        // Starts the presenter on every attach, paired with release in onViewDetachedFromWindow.
        presenter.startSybeZaIfNeeded();
    }


    /**
     * Deactivates before releasing the presenter, so a later attach starts again through
     * startSybeZaIfNeeded.
     */
    @Override
    public void onViewDetachedFromWindow(GLView view) {
        super.onViewDetachedFromWindow(view);
        setActive(false);
        presenter.release();
    }

    @Override
    public void setItemChecked(int position, boolean checked) {
        GLStatePageController statePageController = getPageStateHelper();
        if (statePageController == null) {
            return;
        }
        GLView recycler = statePageController.getContentView().findViewById(R.id.recycler);
        if (recycler != null && (recycler instanceof GLRecyclerView)) {
            GLRecyclerView recyclerView = (GLRecyclerView) recycler;
            GLRecyclerView.Adapter adapter = recyclerView.getAdapter();
            int realPosition = position;
            if (adapter instanceof HeaderFooterAdapter) {
                realPosition += ((HeaderFooterAdapter) adapter).getHeaderCount();
            }
            GLView item = recyclerView.getLayoutManager().findViewByPosition(realPosition);
            if (item != null && recyclerView.getChildViewHolder(item) != null) {
                GLRecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(item);
                if (holder instanceof GifItemViewHolder) {
                    ((GifItemViewHolder) holder).setLoading(checked);
                } else if (holder instanceof TextGifViewHolder) {
                    ((TextGifViewHolder) holder).setLoading(checked);
                }
            }
        }
    }

    @Override
    public GLView createLoadingView(LayoutInflater inflater, GLViewGroup container) {
        GLView content = super.createLoadingView(inflater, container);
        return wrapWithSwitch(inflater, content);
    }

    /**
     * Maps a type to page state and recycler load state: 0 gives page state 1 with load state 0, 1
     * gives page state 2 only, 2 gives page state 1 with load state 4, 3 gives load state 1 only,
     * and any other value gives load state 4.
     */
    @Override
    public void removeItem(int type) {
        GLStatePageController statePageController = getPageStateHelper();
        if (statePageController == null) {
            return;
        }
        switch (type) {
            case 0:
                statePageController.setState(1);
                scrollToPosition(0);
                break;
            case 1:
                statePageController.setState(2);
                break;
            case 2:
                statePageController.setState(1);
                scrollToPosition(4);
                break;
            case 3:
                scrollToPosition(1);
                break;
            default:
                scrollToPosition(4);
                break;
        }
    }

    @Override
    public void onErrorViewShown(GLView errorView) {
        // The error view gets the same switch check as the loading and content views.
        super.onErrorViewShown(errorView);
        updateSwitchVisibility(errorView);
    }
}
