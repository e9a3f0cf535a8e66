/*
 * Full-width search panel drawn above the keyboard, with a web tab and a GIF tab, each a
 * RecyclerView page in a ViewPager. Every edit in the search field goes to the SearchController as
 * a query, and the controller answers through showWebSuggestions and showGifSuggestions. Those
 * hand the lists to a Handler, which fills the matching adapter. A SearchTypePopup, cached behind
 * a soft reference, offers a switch of search type and reports back through its Listener. The
 * controller must be set through setController before show, because createContentView, show and
 * dismiss all call it.
 */
package popup;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import action.ActionDispatcher;
import app.keyboard.util.AppInfoUtils;
import app.search.SearchHistoryStore;
import gdpr.GdprDialogProvider;
import gdpr.ShareStatusPrefs;
import prefs.UserPreference;
import search.suggest.SearchHistoryEntry;
import search.suggest.SearchSugItem;
import searchsuggest.SearchSuggestAdapter;
import util.InputContextChecker;
import websearch.SearchController;
import websearch.SearchPresenter;
import websearch.SearchSuggestView;

import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.minovik.business.widget.MinovikSearchEditText;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import java.lang.ref.SoftReference;
import java.util.List;

public class SearchSuggestPopup extends BasePopup implements View.OnClickListener, SearchTypePopup.Listener, SearchSuggestView, ViewPager.OnPageChangeListener {
    /**
     * The page the pager opens on. showSearch sets it before show, and the runnable posted in
     * createContentView selects it once the views are laid out.
     */
    private int currentTab = 0;
    private ViewGroup backgroundView;
    private MinovikSearchEditText searchEdit;
    private ImageView typeIcon;
    private RecyclerView webList;
    private RecyclerView gifList;
    private ViewPager viewPager;
    private TextView[] tabViews;
    private ImageView clearIcon;
    private SearchSuggestAdapter webAdapter;
    private SearchSuggestAdapter gifAdapter;
    private ImageView dropDownIcon;
    /**
     * Soft, so the cached type popup may be reclaimed. getTypePopup rebuilds it when the reference
     * is null or cleared, and dismiss drops it.
     */
    private SoftReference<PopupControl> typePopupRef;
    private View[] typeViews;
    private View checkedLine;
    private View maskView;
    private SearchController controller;
    /**
     * Handler(Callback) binds to the Looper of the thread that builds this popup, so lists sent
     * from any thread are applied there. Message 1 fills the web list and 2 the GIF list, and each
     * refresh scrolls back to the top.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (null != webAdapter && null != webList) {
                        webAdapter.setData((List<SearchHistoryEntry>) msg.obj);
                        webAdapter.notifyDataSetChanged();
                        webList.scrollToPosition(0);
                    }
                    break;
                case 2:
                    if (null != gifAdapter && null != gifList) {
                        gifAdapter.setData((List<SearchHistoryEntry>) msg.obj);
                        gifAdapter.notifyDataSetChanged();
                        gifList.scrollToPosition(0);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    /**
     * Shows the clear button only while the field has text. Every edit, including the empty string
     * left by a clear, is forwarded as the new query.
     */
    private TextWatcher textWatcher = new MinovikSearchEditText.EmptyTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if (null != editable) {
                String content = editable.toString();
                clearIcon.setVisibility(content.length() > 0 ? View.VISIBLE : View.GONE);
                controller.onQueryChanged(content);
            }
        }
    };

    public SearchSuggestPopup(View anchorView) {
        super(anchorView.getContext(), anchorView);
        // The presenter is handed this view; the controller used throughout arrives through
        // setController.
        new SearchPresenter(this);
    }

    /**
     * Create content view.
     */
    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.poplayout_search_suggestions, null);
        // initLists must come before the pager setup below, which wraps webList and gifList as its
        // two pages. initTypeViews reads controller, so the controller must already be set.
        initLists();
        initTabs(view);
        initTypeViews(view);
        checkedLine = view.findViewById(R.id.v_minovik_checked_line);

        // title
        typeIcon = view.findViewById(R.id.iv_web_search_type);
        searchEdit = view.findViewById(R.id.et_web_search);
        dropDownIcon = view.findViewById(R.id.iv_web_search_drop_down);

        // The drop-down arrow keeps the visibility set by the layout unless type switching is
        // enabled. initTypeViews makes the same check before wiring the type row's click.
        if (controller.isTypeSwitchEnabled()) {
            dropDownIcon.setVisibility(View.VISIBLE);
        }

        searchEdit.setLongClickable(false);
        searchEdit.requestFocus();
        // show removes and re-adds this watcher, so only one registration remains after the first
        // show.
        searchEdit.addTextChangedListener(textWatcher);

        // clear button
        clearIcon = view.findViewById(R.id.iv_web_search_content_clear);
        clearIcon.setVisibility(View.GONE);

        // close
        maskView = view.findViewById(R.id.v_minovik_search_mask);
        maskView.setOnClickListener(this);
        view.findViewById(R.id.iv_web_search_close).setOnClickListener(this);

        // event
        clearIcon.setOnClickListener(this);
        applyTheme(view);

        viewPager = view.findViewById(R.id.vp_minovik_search);
        viewPager.setAdapter(new ViewListAdapter(webList, gifList));
        viewPager.addOnPageChangeListener(this);
        // Posted so it runs after layout, because onPageSelected needs the tab's measured width
        // and the slide-in needs the background's measured height. Page 0 is already current, so
        // its state is applied by calling onPageSelected directly. The background then slides up
        // from its full height to 0 while the mask fades in, both over 300 ms.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (currentTab == 0) {
                    onPageSelected(0);
                } else {
                    viewPager.setCurrentItem(currentTab);
                }
                if (backgroundView != null) {
                    animateBackgroundTranslation(backgroundView.getMeasuredHeight(), 0);
                }
                animateMaskAlpha(0, 1);
            }
        });
        return view;
    }

    @Override
    protected void createPopupWindow() {
        // popupWindow exists only after the base call, so the layout type can only be applied
        // afterwards.
        super.createPopupWindow();
        AppInfoUtils.setWindowLayoutType(popupWindow, 1001);
    }

    /**
     * Compute the popup bounds: full width, down to the top of the keyboard.
     */
    @Override
    protected void measureBounds() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int heightPixels = computeBoundsHeight();
        bounds = new Rect(0, 0, metrics.widthPixels, heightPixels);
    }

    private void closeSearch() {
        dismiss();

        SimejiIME ime = InputViewSwitcher.getInstance().getIme();
        if (null != ime) {
            InputContextChecker.updateState(ime, ime.getCurrentInputEditorInfo());
        }
        InputViewSwitcher.getInstance().switchView(InputViewSwitcher.VIEW_KEYBOARD, true, false);
    }

    private void animateMaskAlpha(float from, float to) {
        if (null == maskView) {
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(maskView, "alpha", from, to);
        animator.setDuration(300);
        animator.start();
    }

    private void animateBackgroundTranslation(float from, float to) {
        if (null == backgroundView) {
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(backgroundView, "translationY", from, to);
        animator.setDuration(300);
        animator.start();
    }

    private void animateDropDownRotation(float from, float to) {
        if (null == dropDownIcon) {
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(dropDownIcon, "rotation", from, to);
        animator.setDuration(300);
        animator.start();
        dropDownIcon.setRotation(to);
    }

    /**
     * Height reaches from the screen top down to the keyboard top. For example, a screen 1500 high
     * and keyboard height 700 give 800.
     */
    private int computeBoundsHeight() {
        int height = context.getResources().getDisplayMetrics().heightPixels - KeyboardSizeManager.getTotalKeyboardHeight(getContext());
        return height;
    }

    private void initLists() {
        RecyclerView[] lists = new RecyclerView[2];

        // Both pages are built the same way: a vertical list with its own SearchSuggestAdapter,
        // handed this popup. Index 0 becomes the web page and index 1 the GIF page, matching the
        // tab order and the handler's message codes 1 and 2.
        for (int index = 0; index < 2; ++index) {
            RecyclerView list = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.vp_minovik_search_list_show, null);
            list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            list.setAdapter(new SearchSuggestAdapter(context, this));
            lists[index] = list;
        }
        webList = lists[0];
        gifList = lists[1];
        webAdapter = (SearchSuggestAdapter) webList.getAdapter();
        gifAdapter = (SearchSuggestAdapter) gifList.getAdapter();
    }

    private void initTabs(View view) {
        tabViews = new TextView[2];
        tabViews[0] = view.findViewById(R.id.tv_minovik_search_web);
        tabViews[1] = view.findViewById(R.id.tv_minovik_search_gif);

        // Tab clicks go to onClick, which selects the page through selectTab; the web tab first
        // passes a sharing check.
        for (View tabView : tabViews) {
            tabView.setOnClickListener(this);
        }
    }

    private void initTypeViews(View view) {
        typeViews = new View[2];
        typeViews[0] = view.findViewById(R.id.vg_search_type_change);
        typeViews[1] = view.findViewById(R.id.iv_minovik_search_gif_icon);

        for (int index = 0; index < 2; ++index) {
            // Index 0 is the type-change row, which gets a click listener only when type switching
            // is enabled. The GIF icon at index 1 is always wired.
            if (index != 0 || controller.isTypeSwitchEnabled()) {
                typeViews[index].setOnClickListener(this);
            }
        }
    }

    private void selectTab(View view) {
        for (int index = 0; index < 2; ++index) {
            if (view == tabViews[index]) {
                viewPager.setCurrentItem(index);
                break;
            }
        }
    }

    private void applyTheme(View root) {
        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        if (null != theme) {
            backgroundView = root.findViewById(R.id.vg_minovik_search_bg);
            final int type = UserPreference.getInt(getContext(), "key_current_theme_type", 1);
            // For theme types 2 and 5 with a bitmap keyboard background, the panel takes the
            // bitmap's dominant color. Palette computes it asynchronously and falls back to black.
            if (type == 2 || type == 5) {
                Drawable drawable = theme.getDrawable("keyboard", "background");
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        androidx.palette.graphics.Palette.from(bitmap).generate(new androidx.palette.graphics.Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(androidx.palette.graphics.Palette palette) {
                                int color = palette.getDominantColor(Color.BLACK);
                                backgroundView.setBackgroundColor(color);
                            }
                        });
                    }
                }
            } else {
                Drawable drawable = theme.getDrawable("convenient", "background");
                if (drawable != null) {
                    backgroundView.setBackground(drawable);
                } else {
                    int color = theme.getColor("candidate", "background");
                    // Color.alpha(Color.BLACK) is 255, so only a translucent candidate color is
                    // applied. For example, a color with alpha 128 is used, while an opaque one
                    // leaves the layout's own background.
                    if (Color.alpha(color) < Color.alpha(Color.BLACK)) {
                        backgroundView.setBackgroundColor(color);
                    }
                }
            }

            // This runs for every theme type and tints the tab underline with the candidate
            // highlight color.
            int color = theme.getColor("candidate", "highlight_color");
            checkedLine.setBackgroundColor(color);
        }
    }

    /**
     * Returns the cached popup while the soft reference holds it. Otherwise it builds one anchored
     * under typeViews[0], with this popup as its listener, and caches it. It needs typeViews, so
     * createContentView must have run first.
     */
    public PopupControl getTypePopup() {
        PopupControl typePopup = null;

        if (null != typePopupRef) {
            typePopup = typePopupRef.get();
        }
        if (null != typePopup) {
            return typePopup;
        }

        SearchTypePopup popup = new SearchTypePopup(context, anchorView, typeViews[0]);
        popup.setListener(this);
        typePopup = popup;
        typePopupRef = new SoftReference<>(typePopup);
        return typePopup;
    }

    /**
     * Pager adapter over a fixed array of page views. Each position adds that same view instance
     * to the container, and a page matches its object by identity.
     */
    private static class ViewListAdapter extends PagerAdapter {
        private View[] pageViews;

        public ViewListAdapter(View... views) {
            pageViews = views;
        }

        @Override
        public int getCount() {
            return (null == pageViews) ? 0 : pageViews.length;
        }

        @Override
        public Object instantiateItem(ViewGroup group, int position) {
            View view = pageViews[position];
            group.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public void submitSearch() {
        final String text = searchEdit.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            // The event code depends on whether page 0 or another page is current. Empty text
            // sends no event but is still passed to controller.search.
            StatisticManager2.sendEvent(controller.getCurrentPage() == 0 ? 200503 : 200527, text);
        }
        controller.search(text);
    }

    public void updateHeight() {
        // Posted to the handler's thread. bounds starts at top 0, so its bottom equals the height.
        // For example, on a 1500 screen a keyboard growing from 700 to 760 moves bottom from 800
        // to 740 and resizes the window to full width by 740. An unchanged height does nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != bounds) {
                    int height = computeBoundsHeight();
                    if (height != bounds.bottom) {
                        bounds.bottom = height;
                        popupWindow.update(bounds.right, height);
                    }
                }
            }
        });
    }

    /**
     * Shows the search popup on the given tab, optionally prefilled with text.
     */
    public void showSearch(int tab, String text) {
        ActionDispatcher.getInstance().reset();
        currentTab = tab;
        show(Gravity.TOP);
        if (searchEdit != null) {
            // Setting the text fires the watcher, so the prefilled query is sent at once, and the
            // cursor is put at its end. The keyboard mode is set to 1, and the cursor is also
            // moved through the IME's input connection.
            if (!TextUtils.isEmpty(text)) {
                searchEdit.setText(text);
                searchEdit.setSelection(text.length());
                SimejiIME ime = InputViewSwitcher.getInstance().getIme();
                if (ime != null) {
                    ime.getKeyboardState().setMode(1);
                    searchEdit.moveCursorToEnd(ime.getRichInputConnection(), text);
                }
            }
            searchEdit.attachWebSearch();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_web_search_content_clear:
                // Emptying the field fires the watcher, which hides this button and sends an empty
                // query. Keyboard settings are then reset and the suggestions cleared.
                searchEdit.setText("");
                SimejiIME ime = InputViewSwitcher.getInstance().getIme();
                if (null != ime) {
                    ime.getKeyboardState().getSettings().reset();
                }
                controller.clearSuggestions();
                StatisticManager2.onEvent(100705);
                break;

            case R.id.iv_web_search_close:
                StatisticManager2.onEvent(100698);
                closeSearch();
                break;

            case R.id.vg_search_type_change:
                PopupControl typePopup = getTypePopup();
                // The type popup builds its content view during show, so setIconResource must
                // follow show or the icon would be skipped. The icon shown is the controller's
                // other type, and the arrow turns to 180 degrees while the popup is open.
                typePopup.show(Gravity.TOP | Gravity.LEFT);
                ((SearchTypePopup) typePopup).setIconResource(controller.getOtherTypeIcon());
                animateDropDownRotation(0f, 180f);
                break;

            case R.id.v_minovik_search_mask:
                StatisticManager2.onEvent(100697);
                closeSearch();
                break;

            case R.id.tv_minovik_search_web:
                // The web tab opens directly only when sharing is enabled. Otherwise a dialog is
                // queued through the IME's state helper, and the tab is selected only on accept.
                // Nothing happens when the IME or its state helper is missing.
                if (ShareStatusPrefs.isShareEnabled()) {
                    selectTab(v);
                    break;
                }
                SimejiIME imeg = InputViewSwitcher.getInstance().getIme();
                if (null != imeg && null != imeg.stateHelper) {
                    imeg.stateHelper.showTask(new GdprDialogProvider(imeg, new GdprDialogProvider.Listener() {
                        @Override
                        public void onShow() {
                        }

                        @Override
                        public void onReject() {
                        }

                        @Override
                        public void onAccept() {
                            selectTab(v);
                        }
                    }, GdprDialogProvider.searchWebKey));
                }
                break;

            case R.id.tv_minovik_search_gif:
                selectTab(v);
                break;

            case R.id.tv_web_search_word:
                // A suggestion row's tag carries its item. A SearchSugItem is searched by its
                // display text and tracked with a page-dependent code, and a history item is
                // searched by its stored value. Other or missing tags are ignored.
                Object data = v.getTag();
                if (null != data) {
                    if (data instanceof SearchSugItem) {
                        SearchSugItem item = (SearchSugItem) data;
                        controller.search(item.getDisplayText());
                        item.trackClick(controller.getCurrentPage() == 0 ? 1 : 3);
                    } else if (data instanceof SearchHistoryStore.HistoryItem) {
                        controller.search(((SearchHistoryStore.HistoryItem) data).value);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRootClick() {
        if (null == typePopupRef) {
            return;
        }
        PopupControl typePopup = typePopupRef.get();
        if (null != typePopup && typePopup.isShowing()) {
            typePopup.dismiss();
        }
        animateDropDownRotation(180f, 0f);
    }

    @Override
    public void setController(SearchController route) {
        this.controller = route;
    }

    @Override
    public void showGifSuggestions(List<SearchHistoryEntry> list) {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        msg.obj = list;
        handler.sendMessage(msg);
    }

    @Override
    public void showWebSuggestions(List<SearchHistoryEntry> list) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = list;
        handler.sendMessage(msg);
    }

    @Override
    public void setSearchTypeIcon(int typeIconId) {
        typeIcon.setImageResource(typeIconId);
    }

    @Override
    public void show(int gravity) {
        // super.show may build a new content view, which already registers the watcher; removing
        // before adding keeps exactly one registration either way. controller.start runs on every
        // call, even when the window was already showing.
        super.show(gravity);
        if (null != searchEdit) {
            searchEdit.removeTextChangedListener(textWatcher);
            searchEdit.addTextChangedListener(textWatcher);
            searchEdit.requestFocus();
        }
        if (null != clearIcon) {
            clearIcon.setVisibility(View.GONE);
        }
        controller.start();
    }

    @Override
    public void onItemClick() {
        // The type switch happens first, whether or not a popup is cached. The arrow turns back to
        // 0 only when a cached popup reference exists.
        controller.switchSearchType();

        if (null == typePopupRef) {
            return;
        }
        PopupControl typePopup = typePopupRef.get();
        if (null != typePopup && typePopup.isShowing()) {
            typePopup.dismiss();
        }

        animateDropDownRotation(180f, 0f);
    }

    @Override
    public void dismiss() {
        // Drops queued suggestion lists and height updates so none are applied after the window is
        // gone. The type popup is closed and its reference cleared, so the next open builds a new
        // one.
        handler.removeCallbacksAndMessages(null);
        if (null != typePopupRef) {
            PopupControl typePopup = typePopupRef.get();
            if (null != typePopup && typePopup.isShowing()) {
                typePopup.dismiss();
            }
            typePopupRef = null;
        }

        if (null != searchEdit) {
            searchEdit.removeTextChangedListener(textWatcher);
        }

        // Suggestions are cleared before release, and the base dismissal comes last, discarding
        // the window so the next show inflates everything again.
        controller.clearSuggestions();
        controller.release();
        super.dismiss();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onPageSelected(int position) {
        // Only the selected tab is marked selected and shows its type view. The underline is then
        // aligned to that tab's left edge and given its measured width, which is 0 before layout.
        for (int index = 0; index < 2; ++index) {
            tabViews[index].setSelected(position == index);
            typeViews[index].setVisibility((position == index) ? View.VISIBLE : View.GONE);
        }

        View selectedView = tabViews[position];
        selectedView.setSelected(true);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.checkedLine.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_LEFT, selectedView.getId());
        params.width = selectedView.getMeasuredWidth();
        this.checkedLine.setLayoutParams(params);
        // Re-sending the current text makes the controller answer for the newly selected page.
        controller.setCurrentPage(position);
        controller.onQueryChanged(this.searchEdit.getText().toString());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
