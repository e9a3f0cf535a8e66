/*
 * Hosts a keyboard panel made of a ScrollControlViewPager of category pages, a horizontal
 * RecyclerView strip of category tabs fed by a CategoryAdapter, and a bottom bar with back,
 * delete, search, add and manage icons. onFinishInflate must run before the other calls, because
 * it looks up the views, creates the tab adapter and registers the layout as the pager's page
 * listener. setConvenientData installs a pager adapter and a category list and opens the chosen
 * page. From then on, tab clicks move the pager, and each page change marks the matching tab and
 * scrolls the strip to keep it in view. setCategoryView can swap in the strip and icons held by an
 * EmojiCategory and then replays the last stored data. Theme changes recolour the icons and
 * backgrounds.
 */
package com.baidu.simeji.inputview.convenient;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.category.CategoryAdapter;
import app.category.CategoryPagerAdapter;
import app.category.PlaceholderItem;
import app.keyboard.action.CandidateActionListener;
import app.ui.color.ColorFilterCache;
import app.ui.color.TintedDrawable;
import app.util2.DisplayUtils;
import action.ActionDispatcher;
import emoji.EmojiConvenient;
import popup.SearchSuggestPopup;
import util.ThreadUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.redpoint.RedPointCandidateView;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.CandidateViewManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.VoiceDeleteTouchListener;
import com.baidu.simeji.inputview.candidate.CandidateMenuNewView;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.widget.EmojiCategory;
import com.facemoji.lite.indian.R;

/**
 * The layout receives its own pager callbacks; theme callbacks arrive only between
 * onAttachedToWindow and onDetachedFromWindow.
 */
public class ConvenientLayout extends LinearLayout implements ViewPager.OnPageChangeListener, ThemeManager.ThemeChangeListener {

    private ImageView backView;
    private ImageView deleteView;
    private ImageView searchView;
    private RedPointCandidateView addView;
    private ImageView manageView;
    private ImageView manageSelectView;
    private View imgManageContainer;


    private ScrollControlViewPager pager;
    private View bottomView;
    /**
     * Stays -1 until the first onPageSelected, which then overwrites it on every page change.
     */
    private int currentPosition = -1;
    /**
     * When false, onThemeChanged2 leaves every colour untouched.
     */
    public boolean enableTheme = true;

    public int defaultStatId = 100257;

    private EmojiCategory category;

    public interface CategoryClickListener {

    }


    private VoiceDeleteTouchListener touchListener;
    /**
     * Starts as EMPTY so that back and landscape-search clicks before setKeyboardActionListener
     * still have a listener to call.
     */
    private CandidateActionListener keyboardActionListener = CandidateActionListener.EMPTY;

    public ConvenientLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();

    }

    private void initTouchListener() {
        // Created in the constructor so it exists when onFinishInflate attaches it to the delete
        // icon; setKeyboardActionListener later gives it its key handler.
        touchListener = new VoiceDeleteTouchListener(getContext(), 0);
    }

    /**
     * Called from onFinishInflate and again from setCategoryView whenever the strip is replaced.
     * The item animator is removed, so selection changes redraw without animation, and unfreezing
     * lets the new strip lay out and scroll.
     */
    private void setupCategoryView() {
        if (convenientCategoryView != null) {
            convenientCategoryView.setLayoutManager(
                    new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            convenientCategoryView.setItemAnimator(null);
            convenientCategoryView.setAdapter(convenientCategoryAdapter);
            convenientCategoryView.setLayoutFrozen(false);
        }
    }

    private void setupAddView() {
    }

    /**
     * In portrait, a click switches to the keyboard view, resets the IME's handler, input logic,
     * composing text and keyboard session, and opens the search popup later. In landscape it sends
     * key code -25 as a press followed by a release through keyboardActionListener. Event 100277
     * is logged in both cases.
     */
    private void setupSearchClick() {
        if (searchView != null) {
            searchView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (App.requireInstance().getResources().getConfiguration()
                            .orientation == Configuration.ORIENTATION_PORTRAIT) {
                        InputViewSwitcher.getInstance().switchView(InputViewSwitcher.VIEW_KEYBOARD, true, false);
                        SimejiIME ime = InputViewSwitcher.getInstance().getIme();
                        if (ime != null) {
                            ime.handler.resetAndRefresh();
                            ime.getInputLogic().reset();
                            ime.getController().getCandidateActionListener().finishComposing();
                            ime.getKeyboardState().resetSession();
                        }
                        // The popup opens 100 ms later on the main thread. Each lookup in the
                        // chain is null-checked, so a missing manager or popup skips the whole
                        // step, including the candidate menu and candidate view refresh.
                        ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CandidateViewManager candidateViewManager = InputViewSwitcher
                                        .getInstance().getCandidateViewManager();
                                if (candidateViewManager != null) {
                                    SearchSuggestPopup searchPopup = candidateViewManager.getSearchController();
                                    if (searchPopup != null) {
                                        ActionDispatcher.getInstance().reset();
                                        searchPopup.showSearch(1, "");
                                        CandidateMenuNewView candidateMenuNewView = InputViewSwitcher.getInstance().getCandidateMenuView();
                                        if (candidateMenuNewView != null) {
                                            candidateMenuNewView.refreshAll();
                                        }
                                        InputViewSwitcher.getInstance().refreshCandidateView();
                                    }
                                }
                            }
                        }, 100);
                    } else {
                        keyboardActionListener.onCodeInput(
                                -25, -1, -1, false);
                        keyboardActionListener.onReleaseKey(-25,
                                false);
                    }
                    StatisticManager2.onEvent(100277);
                }
            });
        }
    }

    /**
     * Only a CategoryPagerAdapter is told; with any other adapter, or with no pager, nothing
     * changes.
     */
    private void setAdapterScrollable(boolean scrollEnabled) {
        if (pager != null) {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter != null && adapter instanceof CategoryPagerAdapter) {
                ((CategoryPagerAdapter) adapter).setAllScrollEnabled(scrollEnabled);
            }
        }
    }

    /**
     * The tab's tag holds its page index, and tags that are not Integer are ignored. A jump of one
     * page is animated; anything farther is instant. For example, from page 3, tapping tab 4
     * slides, while tapping tab 6 (distance 3) jumps directly.
     */
    private final View.OnClickListener tabClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag instanceof Integer) {
                        int position = (Integer) tag;
                        if (clearAdapterSelection(position)) {
                            return;
                        }
                        v.setSelected(true);
                        convenientCategoryAdapter.setSelectedPosition(position);
                        if (Math.abs(pager.getCurrentItem() - position) < 2) {
                            pager.setCurrentItem(position);
                        } else {
                            pager.setCurrentItem(position, false);
                        }

                    }
                }
            };

    private boolean clearAdapterSelection(int position) {
        convenientCategoryAdapter.getSelectedPosition();
        return false;
    }

    private PlaceholderItem[] categories;
    private int initialIndex;
    private int categoryType;

    /**
     * Runs only after the pager adapter is set. The pager stays invisible until this jump, so the
     * page it first shows after setAdapter is never seen. For type 256, swiping between pages is
     * turned off.
     */
    private void showPage(int categoryToShow, int currentCategoryType) {
        pager.setCurrentItem(categoryToShow, false);
        pager.setVisibility(VISIBLE);
        if (currentCategoryType == 256) {
            pager.setScrollEnabled(false);
        }
    }

    private CategoryPagerAdapter pagerAdapter;

    /**
     * Requires onFinishInflate to have run, since bottomView, pager and convenientCategoryAdapter
     * are used without null checks. The arguments are stored so that setCategoryView can replay
     * the same call.
     */
    public void setConvenientData(CategoryPagerAdapter pagerAdapter,
            PlaceholderItem[] categories, int index, int currentCategoryType) {
        this.pagerAdapter = pagerAdapter;
        this.categories = categories;
        this.initialIndex = index;
        this.categoryType = currentCategoryType;
        // The icons are switched only when both exist: the add icon for type 16, the search icon
        // for type 4096 unless search is disabled, and neither for any other type.
        if (addView != null && searchView != null) {
            switch (currentCategoryType) {
                case 16:
                    searchView.setVisibility(GONE);
                    addView.setVisibility(VISIBLE);
                    break;
                case 4096:
                    searchView.setVisibility(InputViewSwitcher.getInstance().isSearchDisabled() ? GONE : VISIBLE);
                    addView.setVisibility(GONE);
                    break;
                default:
                    searchView.setVisibility(GONE);
                    addView.setVisibility(GONE);
            }
        }
        // The bottom bar is hidden only for type 256.
        bottomView.setVisibility(currentCategoryType == 256 ? GONE : VISIBLE);

        pager.setAdapter(pagerAdapter);
        pager.setVisibility(INVISIBLE);


        int adjustItemWidth = getResources().getDimensionPixelOffset(R.dimen.symbol_action_bar_item_width);
        int paddingWidth = currentCategoryType == 4096
                || currentCategoryType == 16 ? adjustItemWidth : 0;
        // A width of -1 means no fixed tab width; getItemWidth then reports symbol_category_width.
        // Types 65536, 16, 16777216 and 4096 always keep -1. For other types, tabs share the
        // available width when they all fit. For example, avWidth 1000 with categoryWidth 100 and
        // 8 categories gives 800 ≤ 1000, so width = 125; with 12 categories, 1200 > 1000 and width
        // stays -1. If the emoji zip has not been downloaded, width is forced to categoryWidth.
        int width = -1;
        if (currentCategoryType != 65536 && currentCategoryType != 16
                && currentCategoryType != 16777216 && currentCategoryType != 4096) {
            int avWidth = KeyboardSizeManager.getLastKeyboardWidth(this.getContext()) - paddingWidth -
                    getResources().getDimensionPixelOffset(R.dimen.emoji_category_padding);
            int categoryWidth = getResources().getDimensionPixelOffset(R.dimen.symbol_category_width);
            if (categories != null) {
                int length = categories.length;
                if (avWidth >= categoryWidth * length) {
                    width = avWidth / length;
                }
            }

            if (!EmojiConvenient.getInstance().hasDownloadedZip()) {
                width = categoryWidth;
            }
        }
        // The adapter is detached and reattached so that already-bound tab views are rebound with
        // the new width. The stored itemWidth changes only when a strip exists.
        if (this.itemWidth != width) {
            if (convenientCategoryView != null) {
                this.itemWidth = width;
                convenientCategoryView.setAdapter(null);
                convenientCategoryView.setAdapter(convenientCategoryAdapter);
            }
        }
        convenientCategoryAdapter.setItemWidth(width);

        if (categories != null) {
            convenientCategoryAdapter.setCategories(categories);
            // An index past the end falls back to 1. For example, 5 categories with index 7 give
            // 1. With null categories the index is kept as given.
            index = index < categories.length ? index : 1;
        }
        pagerAdapter.setPendingSelect(index);


        // Without a candidate view manager yet, the page switch is posted to run later on the main
        // thread; otherwise it happens at once. finalIndex is a copy because the anonymous
        // Runnable can only capture an effectively final value.
        if (InputViewSwitcher.getInstance().getCandidateViewManager() == null) {
            int finalIndex = index;
            post(new Runnable() {
                @Override
                public void run() {
                    showPage(finalIndex, currentCategoryType);
                }
            });
        } else {
            showPage(index, currentCategoryType);
        }
        // Called directly so the tab strip follows the index even when showPage is deferred or
        // setCurrentItem does not report a page change.
        onPageSelected(index);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered here and removed in onDetachedFromWindow. A theme background
        // for "convenient" replaces the current one only when the theme supplies it.
        ThemeManager.getInstance().addListener(this, true);
        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        if (theme != null) {
            Drawable drawable = theme.loadDrawable("convenient", "background");
            if (drawable != null) {
                setBackgroundDrawable(null);
                setBackgroundDrawable(drawable);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Event 100185 is logged only while the emoji, GIF or emoticon view is active. Every click
        // refreshes the translator and then sends CODE_BACK as a press followed by a release.
        backView = this.findViewById(R.id.symbol_view_back);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InputViewSwitcher.getInstance().isViewActive(InputViewSwitcher.VIEW_EMOJI) || InputViewSwitcher.getInstance().isViewActive(InputViewSwitcher.VIEW_GIF) || InputViewSwitcher.getInstance().isViewActive(InputViewSwitcher.VIEW_EMOTICON)) {
                    StatisticManager2.onEvent(100185);
                }
                InputViewSwitcher.getInstance().refreshTranslator();
                keyboardActionListener
                        .onCodeInput(InputViewSwitcher.CODE_BACK, -1, -1, false);
                keyboardActionListener.onReleaseKey(InputViewSwitcher.CODE_BACK, false);
            }
        });

        searchView = this.findViewById(R.id.symbol_view_search);
        setupSearchClick();

        addView = this.findViewById(R.id.symbol_view_add);
        setupAddView();
        manageView = this.findViewById(R.id.symbol_view_manage);
        manageSelectView = this.findViewById(R.id.symbol_view_manage_check);
        imgManageContainer = this.findViewById(R.id.symbol_manage_container);

        deleteView = this.findViewById(R.id.symbol_view_delete);
        // The delete key is driven by touch through VoiceDeleteTouchListener rather than by
        // clicks; tag -5 sits on the view for that listener.
        deleteView.setTag(-5);
        deleteView.setOnTouchListener(touchListener);


        pager = this.findViewById(R.id.symbol_view_pager);
        pager.setOnPageChangeListener(this);
        // The tab adapter is created only here, so setConvenientData, onPageSelected and the tab
        // click listener depend on inflation having finished.
        convenientCategoryAdapter = new CategoryAdapter(getContext());
        convenientCategoryAdapter.setOnItemClickListener(tabClickListener);
        View category = this.findViewById(R.id.symbol_view_category);
        // A strip that is not a RecyclerView is ignored; convenientCategoryView then stays null
        // and onPageSelected returns early.
        if (category instanceof RecyclerView) {
            convenientCategoryView = (RecyclerView) category;
            setupCategoryView();
        }
        bottomView = findViewById(R.id.convenient_bottom);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                setAdapterScrollable(true);
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                setAdapterScrollable(false);
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
            default:
                // do nothing
                break;
        }
    }

    public ImageView getManageImageView() {
        return manageView;
    }

    public ImageView getManageSelectImageView() {
        return manageSelectView;
    }

    public View getImgManageContainer() {
        return imgManageContainer;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // Empty
    }

    @Override
    public void onPageSelected(int position) {
        if (convenientCategoryView == null) {
            return;
        }
        clearAdapterSelection(position);
        convenientCategoryAdapter.setSelectedPosition(position);
        convenientCategoryView.dispatchTouchEvent(MotionEvent
                .obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL, 0, 0, 0));

        LinearLayoutManager layoutManager =
                (LinearLayoutManager) convenientCategoryView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // 当前展示的最大个数
        int maxRange = layoutManager.getChildCount();
        // 左移时
        if (maxRange > 0 && position == firstVisibleItemPosition) {
            // Worked case: first visible 3, childCount 6, selecting tab 3 gives offset 0. With
            // first visible 10, the offset is 7. Negative results clamp to 0.
            int offset = firstVisibleItemPosition - maxRange / 2;
            if (offset <= 0) {
                offset = 0;
            }
            convenientCategoryView.getLayoutManager().scrollToPosition(offset);
        }
        // 右移时，比最大多展现一半
        if (maxRange > 0 && position == lastVisibleItemPosition) {
            convenientCategoryView.getLayoutManager()
                    .scrollToPosition(firstVisibleItemPosition + maxRange / 2);
        }
        // 最右边一个
        if (maxRange > 0 && position == lastVisibleItemPosition - 1) {
            // Worked case: last visible 8, selecting 7. If less than 1.5 tab widths plus padding
            // remain between the tab's x and DisplayUtils.getRealWidth(), the strip scrolls to
            // min(8 + 3, itemCount - 1).
            View view = layoutManager.findViewByPosition(lastVisibleItemPosition - 1);
            if (view != null) {
                int width = view.getWidth();
                int paddingRight = view.getPaddingRight();
                int paddingLeft = view.getPaddingLeft();
                float x = view.getX();
                int realWidth = DisplayUtils.getRealWidth();
                float viewOffset = realWidth - x;
                if (viewOffset <= width * 1.5 + paddingLeft + paddingRight) {
                    int offset = Math.min(lastVisibleItemPosition + maxRange / 2, convenientCategoryAdapter.getItemCount() - 1);
                    convenientCategoryView.getLayoutManager().scrollToPosition(offset);
                }
            }
        }
        // 最左边一个
        if (maxRange > 0 && position == firstVisibleItemPosition + 1) {
            // The mirror check for the left edge: if the second visible tab begins within half a
            // tab width plus padding of the strip's left, the strip scrolls back by half a screen
            // of tabs, clamped at 0.
            View view = layoutManager.findViewByPosition(firstVisibleItemPosition + 1);
            if (view != null) {
                int width = view.getWidth();
                int paddingRight = view.getPaddingRight();
                int paddingLeft = view.getPaddingLeft();
                float x = view.getX();
                if (x <= width * 0.5 + paddingLeft + paddingRight) {
                    int offset = firstVisibleItemPosition - maxRange / 2;
                    if (offset <= 0) {
                        offset = 0;
                    }
                    convenientCategoryView.getLayoutManager().scrollToPosition(offset);
                }
            }
        }

        // Covers a selection that is not bound at all, such as a page set far from the visible
        // tabs, by scrolling straight to it.
        if (convenientCategoryView.findViewHolderForAdapterPosition(position) == null) {
            convenientCategoryView.getLayoutManager().scrollToPosition(position);
        }

        // The manage icons are hidden on every page change, but only when all three views exist.
        if (imgManageContainer != null && manageView != null && manageSelectView != null) {
            imgManageContainer.setVisibility(GONE);
            manageView.setVisibility(GONE);
            manageSelectView.setVisibility(GONE);
        }

        currentPosition = position;
    }


    public void setCategoryClickListener(CategoryClickListener listener) {

    }

    /**
     * Acts only when a different EmojiCategory is given. It replaces the strip and the search, add
     * and manage icon references, while back, delete and the bottom bar stay as inflated.
     * Replaying setConvenientData needs an earlier call to it, since pagerAdapter is used without
     * a null check.
     */
    public void setCategoryView(EmojiCategory evCg) {
        if (category != evCg) {
            category = evCg;
            convenientCategoryView = category.getCategoryView();
            addView = category.getImgAdd();
            searchView = category.getImgSearch();
            manageView = category.getImgManage();
            manageSelectView = category.getImgManageSelect();
            imgManageContainer = category.getImgManageContainer();
            setupCategoryView();
            setupAddView();
            setupSearchClick();
            setConvenientData(pagerAdapter, categories, initialIndex, categoryType);
        }
    }

    /**
     * The call is skipped while no strip exists.
     */
    public void setCategoryViewFrozen(boolean frozen) {
        if (convenientCategoryView != null)
            convenientCategoryView.setLayoutFrozen(frozen);
    }

    public CategoryAdapter getConvenientCategoryAdapter() {
        return convenientCategoryAdapter;
    }

    public RecyclerView getConvenientCategoryView() {
        return convenientCategoryView;
    }

    private RecyclerView convenientCategoryView;

    private int itemWidth;

    /**
     * Returns 0 before the first setConvenientData call; afterwards, -1 is mapped to the
     * symbol_category_width dimension.
     */
    public int getItemWidth() {
        if (itemWidth == -1) {
            return getResources().getDimensionPixelOffset(R.dimen.symbol_category_width);
        } else {
            return itemWidth;
        }
    }

    private CategoryAdapter convenientCategoryAdapter;

    /**
     * The same listener is also given to the delete key's touch listener, so back, search and
     * delete all report through it.
     */
    public void setKeyboardActionListener(CandidateActionListener listener) {
        this.keyboardActionListener = listener;
        touchListener.setKeyHandler(listener);
    }

    // 获取当前pager
    public PagerAdapter getPagerAdapter() {
        return pager != null ? pager.getAdapter() : null;
    }

    /**
     * Requires onFinishInflate to have set the pager.
     */
    public int getPosition() {
        return pager.getCurrentItem();
    }

    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        if (theme != null && enableTheme) {
            int deleteTextColor = theme.getColor("convenient", "delete_color");
            ColorFilter deleteFilter = ColorFilterCache.getColorFilter(deleteTextColor);
            bottomView.setBackgroundColor(theme.getColor("convenient", "background"));

            int tabTextColor = theme.getColor("convenient", "tab_background");

            Drawable drawable = getContext().getResources()
                    .getDrawable(R.drawable.convenient_delete);
            ColorStateList colorStateList = theme.getColorStateList("convenient", "tab_icon_color");
            drawable = new TintedDrawable(drawable, colorStateList);

            ColorFilter manageIconfilter = ColorFilterCache.getColorFilter(
                    theme.getColor("convenient", "tab_icon_color"));

            deleteView.setImageDrawable(drawable);
            deleteView.setColorFilter(deleteFilter);
            deleteView.setBackgroundColor(tabTextColor);
            backView.setColorFilter(deleteFilter);
            backView.setBackgroundColor(tabTextColor);

            if (searchView != null) {
                searchView.setColorFilter(deleteFilter);
            }
            if (addView != null) {
                addView.setColorFilter(deleteTextColor);
            }
            if (manageView != null) {
                manageView.setColorFilter(manageIconfilter);
            }
            if (manageSelectView != null) {
                manageSelectView.setColorFilter(manageIconfilter);
            }

            if (category != null) {
                category.setBackgroundColor(theme.getColor("convenient", "background"));


                // Only the built-in theme named "white" takes divider_color for the divider; every
                // other theme uses setting_icon_background_color.
                if ((theme instanceof BuiltInTheme) && ((BuiltInTheme) theme).getThemeName().equals("white")) {
                    category.getDividerView().setBackgroundColor(theme.getColor("convenient", "divider_color"));
                } else {
                    category.getDividerView().setBackgroundColor(theme.getColor("convenient", "setting_icon_background_color"));
                }
            }
        }
    }

}
