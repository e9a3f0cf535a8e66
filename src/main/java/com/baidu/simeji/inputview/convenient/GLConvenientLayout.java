/*
 * Hosts a convenient panel: a pager of pages, a strip of category tabs, and back, delete, add,
 * search and manage controls coloured from the theme's convenient colours. onFinishInflate finds
 * the child views and must run before setConvenientData, which installs the pager adapter and the
 * tab items and jumps to the start page. The pager and the tab strip are kept in step both ways:
 * tapping a tab moves the pager, and each page selection highlights its tab and scrolls the strip
 * so neighbouring tabs stay visible. A TabInterceptor can take over a tab change, and theme and
 * skin-recovery callbacks are registered only while the layout is attached.
 */
package com.baidu.simeji.inputview.convenient;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.ThreadUtils;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLLinearLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLPagerAdapter;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLViewPager;
import com.baidu.simeji.common.redpoint.GLRedPointCandidateView;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.GLVoiceDeleteTouchListener;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.theme.ThemeRecoverCallbackManager;
import com.baidu.simeji.theme.ZipCustomTheme;
import com.baidu.simeji.widget.GLConvenientCategoryView;
import com.facemoji.lite.indian.R;

import popup.SearchSuggestPopup;
import prefs.MainProcessPrefs;

import app.category.CategoryAdapter2;
import app.category.CategoryItem;
import app.category.TabPagerAdapter;
import app.keyboard.action.CandidateActionListener;
import app.ui.color.CompatColorFilterCache;
import app.ui.color.TintedDrawableLite;
import app.util2.DisplayUtils;

public class GLConvenientLayout extends GLLinearLayout implements GLViewPager.OnPageChangeListener, ThemeManager.ThemeListener, ThemeRecoverCallbackManager.ThemeRecoverCallback {
    private GLImageView deleteView;
    private GLRedPointCandidateView addView;
    private GLImageView searchView;
    private GLImageView manageView;
    private GLImageView manageCheckView;
    private GLView manageContainer;
    private GLTextView backTextView;
    private GLView divider;
    /**
     * Its scrollTo can be switched off, which setCurrentPage does when the type is 256.
     */
    private GLScrollControlViewPager viewPager;
    private GLView bottomView;
    private GLConvenientCategoryView categoryView;
    /**
     * Set only when the category root in the layout is a GLRecyclerView; while it is null,
     * onPageSelected returns at once and setCategoryEnabled does nothing.
     */
    private GLRecyclerView categoryRecyclerView;
    private CategoryAdapter2 categoryAdapter;
    /**
     * Created in the constructor, so it exists before onFinishInflate attaches it to deleteView;
     * setThemeMode later replaces its key handler.
     */
    private GLVoiceDeleteTouchListener touchListener;
    private TabInterceptor tabInterceptor;
    /**
     * Starts as CandidateActionListener.EMPTY so that a back tap before setThemeMode still has a
     * receiver for its key events.
     */
    private CandidateActionListener themeMode = CandidateActionListener.EMPTY;

    /**
     * When false, onThemeChanged2 ignores every theme change.
     */
    public boolean themeEnabled = true;
    public int defaultId = 100257;

    private TabPagerAdapter pagerAdapter;
    /**
     * These hold the last values passed to setConvenientData; initialPosition keeps the requested
     * position before any clamping.
     */
    private CategoryItem[] items;
    private int initialPosition;
    private int displayFlags;

    /**
     * Each category tab carries its index as an Integer tag; a tap on a view without one is
     * ignored.
     */
    private final GLView.OnClickListener tabClickListener = new GLView.OnClickListener() {
        @Override
        public void onClick(GLView v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int position = (int) tag;
                // If the TabInterceptor takes the change, the tab is not selected and the pager
                // stays on its page.
                if (selectCategory(position)) return;
                v.setSelected(true);
                categoryAdapter.setSelectedPosition(position);
                int currentPosition = viewPager.getCurrentItem();
                // Neighbouring pages slide, while farther jumps don't animate. From page 2,
                // tapping tab 3 (distance 1) slides there, and tapping tab 5 (distance 3) jumps
                // straight there.
                if (Math.abs(currentPosition - position) < 2) {
                    viewPager.setCurrentItem(position);
                } else {
                    viewPager.setCurrentItem(position, false);
                }
            }
        }
    };

    private void setupCategoryRecycler() {
        if (categoryRecyclerView == null) return;
        GLLinearLayoutManager lm = new GLLinearLayoutManager(getContext(), 0, false);
        categoryRecyclerView.setLayoutManager(lm);
        categoryRecyclerView.setItemAnimator(null);
        categoryRecyclerView.setAdapter(categoryAdapter);
        categoryRecyclerView.setNestedScrollingEnabled(false);
    }

    private void setAdapterEnabled(boolean enable) {
        if (viewPager == null) return;
        GLPagerAdapter adapter = viewPager.getAdapter();
        // Returns unless the pager holds a TabPagerAdapter; a null adapter also fails the
        // instanceof test.
        if (adapter == null || !(adapter instanceof TabPagerAdapter)) {
            return;
        }
        TabPagerAdapter tabPagerAdapter = (TabPagerAdapter) adapter;
        tabPagerAdapter.setAllScrollbarsEnabled(enable);
    }

    /**
     * Asks the TabInterceptor only for a real change: the position must differ from the selected
     * tab and be below the tab count, and an interceptor must be set. The tab's red point is
     * cleared first, whatever the interceptor answers. Returns the interceptor's answer, or false
     * when it was not asked.
     */
    private boolean selectCategory(int position) {
        if (categoryAdapter.getSelectedPosition() != position && tabInterceptor != null && position < categoryAdapter.getItemCount()) {
            CategoryItem item = categoryAdapter.getItem(position);
            item.clearRedPoint(getContext());
            return tabInterceptor.intercept(position);
        }
        return false;
    }

    /**
     * Jumps to the page without animation while the pager is disabled, then shows it. For type
     * 256, ten milliseconds later the pager is enabled again but its scrollTo is switched off, so
     * it stays on that page.
     */
    private void setCurrentPage(int position, int flags) {
        viewPager.setEnabled(false);
        viewPager.setCurrentItem(position, false);
        viewPager.setVisibility(View.VISIBLE);
        if (flags == 256) {
            ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setEnabled(true);
                    viewPager.setScrollEnabled(false);
                }
            }, 10);
        }
    }

    public GLConvenientLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        this.touchListener = new GLVoiceDeleteTouchListener(getContext(), 0);
    }

    public CategoryAdapter2 getCategoryAdapter() {
        return categoryAdapter;
    }

    public GLPagerAdapter getPagerAdapter() {
        if (viewPager != null) {
            return viewPager.getAdapter();
        }
        return null;
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    /**
     * Returns false while the pager has not been found yet, whereas getCurrentPage needs
     * onFinishInflate to have run.
     */
    public boolean isFirstPage() {
        return viewPager != null && viewPager.getCurrentItem() == 0;
    }

    public void setTabInterceptor(TabInterceptor interceptor) {
        tabInterceptor = interceptor;
    }

    public void setCategoryEnabled(boolean enabled) {
        if (categoryRecyclerView != null) {
            categoryRecyclerView.setNestedScrollingEnabled(enabled);
        }
    }

    /**
     * Needs onFinishInflate to have run and a non-null pagerAdapter, since searchView, bottomView,
     * viewPager, categoryAdapter and pagerAdapter are used without null checks. Type 16 shows the
     * add button and every other type hides it. Type 256 hides the bottom bar and, through
     * setCurrentPage, locks the pager's scrolling.
     */
    public void setConvenientData(final TabPagerAdapter pagerAdapter, CategoryItem[] items, int position, final int type) {
        this.pagerAdapter = pagerAdapter;
        this.items = items;
        initialPosition = position;
        displayFlags = type;
        if (addView != null) {
            if (type == 16) {
                addView.setVisibility(View.VISIBLE);
            } else if (type == 4096) {
                addView.setVisibility(View.GONE);
            } else {
                addView.setVisibility(View.GONE);
            }
        }
        // The search icon belongs to the GIF panel, and not where search is off (password fields).
        searchView.setVisibility(InputViewSwitcher.getInstance().isViewType(InputViewSwitcher.VIEW_GIF)
                && !InputViewSwitcher.getInstance().isSearchDisabled() ? View.VISIBLE : View.GONE);
        bottomView.setVisibility(type == 256 ? View.GONE : View.VISIBLE);

        viewPager.setAdapter(pagerAdapter);
        // The pager stays hidden until setCurrentPage has moved it to the target page and made it
        // visible again.
        viewPager.setVisibility(View.INVISIBLE);
        categoryAdapter.setItemWidth(-1);
        if (items != null) {
            categoryAdapter.setItems(items);
            // An out-of-range position falls back to 1, so with 3 items and position 5, page 1 is
            // shown. With null items no check is made and the position is used as given.
            if (items.length <= position) {
                position = 1;
            }
        }
        pagerAdapter.setPendingPosition(position);
        final int targetPosition = position;
        // Without a candidate controller, the page jump is posted to run later on this view's
        // queue; otherwise it happens at once.
        if (InputViewSwitcher.getInstance().getCandidateController() == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    setCurrentPage(targetPosition, type);
                }
            });
        } else {
            setCurrentPage(targetPosition, type);
        }
        // Called here with the clamped position, so the tab strip is updated now even when the
        // jump itself is posted.
        onPageSelected(targetPosition);
    }

    public void setThemeMode(CandidateActionListener themeMode) {
        this.themeMode = themeMode;
        // The delete button's touch listener sends its key events to the same handler.
        this.touchListener.setKeyHandler(themeMode);
    }

    @Override
    public void onThemeRecovered(ThemeConfig theme) {
        // Re-applies the convenient background once a theme has been recovered; if there is no
        // drawable, the current background is kept.
        if (theme == null) return;
        Drawable mainBg = theme.loadDrawable("convenient", "background");
        if (mainBg != null) {
            setBackgroundDrawable(null);
            setBackgroundDrawable(mainBg);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both registrations are made only while attached and are removed in onDetachedFromWindow,
        // so a detached layout gets no theme callbacks.
        ThemeManager.getInstance().addListener(this, true);
        ThemeRecoverCallbackManager.getInstance().addCallback(this);
        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        if (theme != null) {
            Drawable mainBg = theme.loadDrawable("convenient", "background");
            if (mainBg != null) {
                setBackgroundDrawable(null);
                setBackgroundDrawable(mainBg);
            } else {
                // A zip theme with no convenient background is asked to recover its skin. The
                // background is applied in onRecoverEnd if the recovered theme has one, and
                // statistics are recorded at the start and at the end.
                if (theme instanceof ZipCustomTheme) {
                    ZipCustomTheme zipCustomTheme = (ZipCustomTheme) theme;
                    zipCustomTheme.recoverSkin(new ZipCustomTheme.ThemeRecoverCallback() {
                        @Override
                        public void onRecoverEnd(ThemeConfig config) {
                            Drawable mainBg = config.loadDrawable("convenient", "background");
                            if (mainBg != null) {
                                StatisticManager2.onEvent(102067);
                                setBackgroundDrawable(null);
                                setBackgroundDrawable(mainBg);
                            }
                        }

                        @Override
                        public void onRecoverStart(ThemeConfig config) {
                            StatisticManager2.onEvent(102065);
                            StatisticManager2.onEvent(102066);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeListener(this);
        ThemeRecoverCallbackManager.getInstance().removeCallback(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backTextView = (GLTextView) findViewById(R.id.symbol_view_back);
        backTextView.setOnClickListener(new GLView.OnClickListener() {
            @Override
            public void onClick(GLView v) {
                // One statistic is recorded if the switcher has an emoji, GIF or emoticon view
                // type.
                if (InputViewSwitcher.getInstance().hasViewType(InputViewSwitcher.VIEW_EMOJI)
                        || InputViewSwitcher.getInstance().hasViewType(InputViewSwitcher.VIEW_GIF)
                        || InputViewSwitcher.getInstance().hasViewType(InputViewSwitcher.VIEW_EMOTICON)) {
                    StatisticManager2.onEvent(100185);
                }
                // With an emoji view present, the stored emoji menu dialog state moves from 0 to
                // 1; any other stored value is left as it is.
                if (InputViewSwitcher.getInstance().hasViewType(InputViewSwitcher.VIEW_EMOJI)
                        && MainProcessPrefs.getInt(getContext(), "key_emoji_menu_dialog_state", 0) == 0) {
                    MainProcessPrefs.putInt(getContext(), "key_emoji_menu_dialog_state", 1);
                }
                InputViewSwitcher.getInstance().refreshTranslator();
                // Back is delivered through themeMode as a press followed by a release.
                themeMode.onCodeInput(InputViewSwitcher.CODE_BACK, -1, -1, false);
                themeMode.onReleaseKey(InputViewSwitcher.CODE_BACK, false);
            }
        });
        divider = findViewById(R.id.convenient_layout_divider);
        categoryView = (GLConvenientCategoryView) findViewById(R.id.convenient_category_view);
        addView = (GLRedPointCandidateView) findViewById(R.id.symbol_view_add);
        searchView = (GLImageView) findViewById(R.id.symbol_view_search);
        searchView.setOnClickListener(new GLView.OnClickListener() {
            @Override
            public void onClick(GLView v) {
                // Back to the keys as the search view (the keys type into the popup's box), then
                // the search popup on its GIF tab (1), whose typed words search the GIFs.
                InputViewSwitcher.getInstance().switchView(InputViewSwitcher.VIEW_SEARCH, true, false);
                SearchSuggestPopup searchPopup = InputViewSwitcher.getInstance().getCandidateController().getOrCreateSearchController();
                // With no popup nothing is shown, but the statistic is still recorded.
                if (searchPopup != null) {
                    searchPopup.showSearch(1, "");
                }
                StatisticManager2.onEvent(100277);
            }
        });
        manageView = (GLImageView) findViewById(R.id.symbol_view_manage);
        manageCheckView = (GLImageView) findViewById(R.id.symbol_view_manage_check);
        manageContainer = findViewById(R.id.symbol_manage_container);
        deleteView = (GLImageView) findViewById(R.id.symbol_view_delete);
        deleteView.setTag(-5);
        deleteView.setOnTouchListener(touchListener);
        viewPager = (GLScrollControlViewPager) findViewById(R.id.symbol_view_pager);
        viewPager.setOnPageChangeListener(this);

        // The adapter is created here, so setConvenientData, onPageSelected and the tab listener
        // all rely on inflation having finished.
        categoryAdapter = new CategoryAdapter2(getContext());
        categoryAdapter.setOnItemClickListener(tabClickListener);
        GLView categoryRoot = findViewById(R.id.symbol_view_category);
        if (categoryRoot instanceof GLRecyclerView) {
            categoryRecyclerView = (GLRecyclerView) categoryRoot;
            setupCategoryRecycler();
        }

        bottomView = findViewById(R.id.convenient_bottom);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Scrollbars on every page are off while the user drags and back on when the pager comes
        // to rest; the settling state leaves them as they are.
        switch (state) {
            case GLViewPager.SCROLL_STATE_IDLE:
                setAdapterEnabled(true);
                break;
            case GLViewPager.SCROLL_STATE_DRAGGING:
                setAdapterEnabled(false);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ignore currently
    }

    @Override
    public void onPageSelected(int position) {
        if (categoryRecyclerView == null) {
            return;
        }
        // A tab tap sets the selected position before the pager moves, so this call asks the
        // interceptor only for swipes, not again for taps. Its answer is ignored here, and the tab
        // is highlighted either way.
        selectCategory(position);
        categoryAdapter.setSelectedPosition(position);
        // A synthetic ACTION_CANCEL ends any touch sequence in progress on the tab strip before it
        // is scrolled.
        categoryRecyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));

        GLLinearLayoutManager layoutManager = (GLLinearLayoutManager) categoryRecyclerView.getLayoutManager();
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int lastPos = layoutManager.findLastVisibleItemPosition();
        // itemWidth holds the number of attached tab views, not a width; all scroll targets below
        // are tab positions.
        int itemWidth = layoutManager.getChildCount();
        // When the selected tab is the first visible one, the strip scrolls back by half the
        // visible count, floored at 0. With firstPos 4 and 6 tabs attached the target is 4 - 3 =
        // 1; with firstPos 2 it would be -1, so 0 is used.
        if (itemWidth > 0 && position == firstPos) {
            int target = firstPos - itemWidth / 2;
            categoryRecyclerView.getLayoutManager().scrollToPosition(target > 0 ? target : 0);
        }
        // When the selected tab is the last visible one, the strip scrolls to it.
        if (itemWidth > 0 && position == lastPos) {
            categoryRecyclerView.getLayoutManager().scrollToPosition(lastPos);
        }
        // Second-to-last visible tab: if its left edge is within 1.5 widths plus padding of the
        // screen's right edge, scroll forward to last plus half the count, clamped at the last tab.
        if (itemWidth > 0 && position == lastPos - 1) {
            GLView lastView = layoutManager.findViewByPosition(position);
            // With a real width of 1080 and a 100-wide tab with 10 padding on each side, the limit
            // is 170. A tab at x 920 leaves 160 and triggers the scroll; a tab at x 900 leaves 180
            // and does not.
            if (lastView != null && DisplayUtils.getRealWidth() - lastView.getX() <= 1.5 * lastView.getWidth() + lastView.getPaddingLeft() + lastView.getPaddingRight()) {
                categoryRecyclerView.getLayoutManager().scrollToPosition(Math.min(lastPos + itemWidth / 2, categoryAdapter.getItemCount() - 1));
            }
        }
        // When the second visible tab sits within half its width plus padding of the left edge,
        // the strip scrolls back as it does for the first tab. A 100-wide tab with 10 padding on
        // each side at x 60 gives 70 >= 60, so the strip scrolls.
        if (itemWidth > 0 && position == firstPos + 1) {
            GLView firstView = layoutManager.findViewByPosition(position);
            if (firstView != null && 0.5 * firstView.getWidth() + firstView.getPaddingLeft() + firstView.getPaddingRight() >= firstView.getX()) {
                int target = firstPos - itemWidth / 2;
                categoryRecyclerView.getLayoutManager().scrollToPosition(target > 0 ? target : 0);
            }
        }
        // A tab outside the visible range that has no view holder is scrolled into view directly.
        if (categoryRecyclerView.findViewHolderForAdapterPosition(position) == null && itemWidth > 0 && (position > lastPos || position < firstPos)) {
            categoryRecyclerView.getLayoutManager().scrollToPosition(position);
        }

        // Every page selection hides the manage container and both manage icons, but only when all
        // three exist.
        if (manageContainer != null && manageView != null && manageCheckView != null) {
            manageContainer.setVisibility(View.GONE);
            manageView.setVisibility(View.GONE);
            manageCheckView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        if (theme == null) return;
        if (!themeEnabled) {
            return;
        }

        Resources resources = getContext().getResources();
        // addView is tinted with delete_color, and the delete and back controls with the
        // tab_icon_color state list. The manage icons get one filter built from tab_icon_color's
        // single colour.
        int accentColor = theme.getColor("convenient", "delete_color");
        bottomView.setBackgroundColor(theme.getColor("convenient", "background"));
        Drawable drawable = resources.getDrawable(R.drawable.convenient_delete);
        ColorStateList textColor = theme.getColorStateList("convenient", "tab_icon_color");
        TintedDrawableLite coloredDrawable = new TintedDrawableLite(drawable, textColor);
        ColorFilter colorFilter = CompatColorFilterCache.getColorFilter(theme.getColor("convenient", "tab_icon_color"));
        deleteView.setImageDrawable(coloredDrawable);

        int pressedColor = theme.getColor("convenient", "tab_background");
        // Only the pressed and selected states get a colour; in any other state this drawable
        // draws nothing.
        StateListDrawable pressAndSelectedDrawable = new StateListDrawable();
        pressAndSelectedDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        pressAndSelectedDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(pressedColor));
        if (categoryAdapter != null) {
            categoryAdapter.setSelectedBackground(pressAndSelectedDrawable);
        }
        // Each view gets its own drawable from the shared constant state, so one view's pressed or
        // selected state does not show on the others; the category adapter keeps the original.
        deleteView.setBackground(pressAndSelectedDrawable.getConstantState().newDrawable());

        backTextView.setTextColor(textColor);
        backTextView.setBackground(pressAndSelectedDrawable.getConstantState().newDrawable());

        if (addView != null) {
            addView.setColorFilter(accentColor);
            addView.setBackground(pressAndSelectedDrawable.getConstantState().newDrawable());
        }

        if (manageView != null) {
            manageView.setColorFilter(colorFilter);
            manageView.setBackground(pressAndSelectedDrawable.getConstantState().newDrawable());
        }

        if (manageCheckView != null) {
            manageCheckView.setColorFilter(colorFilter);
            manageCheckView.setBackground(pressAndSelectedDrawable.getConstantState().newDrawable());
        }

        if (categoryView != null) {
            categoryView.setBackgroundColor(theme.getColor("convenient", "background"));
            // Only the built-in theme named white takes the divider colour from divider_color;
            // every other theme uses setting_icon_background_color. The divider is coloured only
            // when categoryView exists.
            if (theme instanceof BuiltInTheme && ((BuiltInTheme) theme).getThemeName().equals("white")) {
                divider.setBackgroundColor(theme.getColor("convenient", "divider_color"));
            } else {
                divider.setBackgroundColor(theme.getColor("convenient", "setting_icon_background_color"));
            }
        }
    }

    /**
     * Returning true takes over a tab tap, leaving the tab unselected and the pager where it is;
     * when a swipe selects the page, the answer is ignored.
     */
    public interface TabInterceptor {
        boolean intercept(int position);
    }
}
