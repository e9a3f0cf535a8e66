/*
 * Builds the candidate bar's row of shortcut items plus a sub-panel header, and sends taps on them
 * to a CandidateActionListener. onFinishInflate finds the seven item views and stores them in
 * itemHolders in a fixed order. bindItems then pairs them, index by index, with seven
 * BaseCandidateItem models in itemModels, and the row is laid out for the screen. Every loop pairs
 * the two lists by index, so they must keep the same length and order. A click goes from onClick
 * to handleItemClick, which for two items swaps the main row for the sub layout; closeSubMenu or
 * hideSubMenu swaps it back. Theme changes, visibility changes and onRefresh rerun item visibility
 * through CandidateMenuViewController and recheck the sticker item.
 */
package com.baidu.simeji.inputview.candidate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.CandidateMenuViewController;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.RefreshListener;
import com.baidu.simeji.inputview.candidate.itemviews.CandidateItemMushroomView;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.voice.VoiceInputSwitcher;
import com.baidu.simeji.voice.VoiceManager;
import com.facemoji.lite.indian.R;
import com.gclub.global.lib.task.bolts.Continuation;
import com.gclub.global.lib.task.bolts.Task;

import app.keyboard.action.CandidateActionListener;
import app.keyboard.util.AppInfoUtils;
import app.dictionary2.BannerController;
import candidate2.BaseCandidateItem;
import candidate2.ClipboardCandidateItem;
import candidate2.MushroomCandidateItem;
import candidate2.MushroomListCandidateItem;
import candidate2.MushroomMenuCandidateItem;
import candidate2.SearchCandidateItem;
import candidate2.SettingsCandidateItem;
import candidate2.StickerCandidateItem;
import candidate2.ThemeCandidate;
import candidate2.VoiceCandidate;
import app.ui.color.TintedDrawableLite;
import abtest.Preferences;
import app.debug.MonkeyBarrier;
import app.util2.DisplayUtils;
import candidate.holder.RedPointHost;
import candidate.holder.RedPointItem;
import app.input.InputMediator;
import inputselection.VoiceWordLogManager;
import event.dispatch.ImeLifecycleManager;
import event.dispatch.LifecycleListener;
import util.InputContextChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Listens for theme changes, view clicks, IME lifecycle events and refresh callbacks; the theme
 * and window-shown registrations exist only between attach and detach.
 */
public class CandidateMenuNewView extends GLFrameLayout implements ThemeManager.ThemeChangeListener, GLView.OnClickListener, LifecycleListener, RefreshListener {

    private GLLinearLayout mainLayout;
    private CandidateItemView closeItem;

    private GLLinearLayout subLayout;
    private GLTextView subTitle;
    private GLImageView subBackIcon;

    //region item views
    private CandidateItemMushroomView mushroomItem;
    private CandidateItemView skinItem;
    private CandidateItemView voiceItem;
    private CandidateItemView gifItem;
    private CandidateItemView clipboardItem;
    private CandidateItemView searchItem;
    //endregion

    // used to track state of the components created - their views and model objects//
    private List<RedPointHost> itemHolders = new ArrayList<>();
    /**
     * Index i here belongs to index i in itemHolders. Models mushroom list, theme, voice, sticker,
     * clipboard, search and settings line up with holders mushroom, skin, voice, gif, clipboard,
     * search and close.
     */
    private List<BaseCandidateItem> itemModels = new ArrayList<>();

    private CandidateActionListener actionListener;
    private boolean expanded;
    private GLView activeSubItem; // submenu that is opened which is currently active
    /**
     * Item recorded by updatePendingItem while the keyboard view is active; it is either logged
     * and cleared later, or replaced.
     */
    private RedPointItem pendingMenuItem;
    private GLView pendingItemView;

    /**
     * When true, bindItems and refreshItemsState pass true to setHidden for each holder whatever
     * the availability count is.
     */
    private boolean allVisible;
    /**
     * When true, showStickerItem leaves the sticker holder's visibility alone.
     */
    private boolean stickerBlocked;
    /**
     * When true, refreshVoiceItem returns without touching the voice item.
     */
    private boolean locked;

    /**
     * Running count of available models. bindItems adds to it without resetting it first, while
     * refreshItemsState zeroes it before and after its loop.
     */
    private int visibleCount;

    public CandidateMenuNewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the seven models only while the list is empty, so repeated calls reuse them. Each
     * model is then paired with the holder at the same index: the holder gets the item and the
     * visibility flag through setHidden, the model attaches to the holder's view, and the keyboard
     * scale is applied. itemHolders must already hold at least as many entries as itemModels, or
     * get(i) throws.
     */
    private void bindItems() {
        if (itemModels.isEmpty()) {
            itemModels.add(new MushroomListCandidateItem());
            itemModels.add(new ThemeCandidate());
            itemModels.add(new VoiceCandidate());
            itemModels.add(new StickerCandidateItem());
            itemModels.add(new ClipboardCandidateItem());
            itemModels.add(new SearchCandidateItem());
            itemModels.add(new SettingsCandidateItem());
        }

        int size = itemModels.size();
        // Screen scale, cut to 80 percent on tablets; for example, 1.25 becomes 1.0.
        float imeScaleFactor = DisplayUtils.getScaleFactor(App.requireInstance());
        if (DisplayUtils.isTablet()) {
            imeScaleFactor *= 0.8f;
        }
        for (int i = 0; i < size; i++) {
            BaseCandidateItem candidateItem = itemModels.get(i);
            RedPointHost itemHolder = itemHolders.get(i);
            // check if item is available for current device //
            boolean isItemAvailable = candidateItem.isAvailable(App.requireInstance());
            boolean itemVisible = true;
            if (isItemAvailable) {
                ++visibleCount;
            }
            // Once one available model has been counted, this index and every later one get true.
            // For example, with model 0 unavailable and model 1 available, index 0 gets false and
            // indices 1 onward get true.
            if (allVisible || visibleCount >= 1) {
                itemVisible = true;
            } else {
                itemVisible = false;
            }
            itemHolder.setItem(candidateItem);
            itemHolder.setHidden(itemVisible);
            candidateItem.attachView(itemHolder.getView());
            candidateItem.setScale(imeScaleFactor);
        }
    }

    /**
     * Only ever sets the sticker holder to VISIBLE, and only when the preference allows stickers
     * and setStickerBlocked has not blocked them; it never sets GONE itself.
     */
    private void showStickerItem() {
        for (RedPointHost holder : itemHolders) {
            if (holder.getItem() instanceof StickerCandidateItem) {
                boolean showStickerVoice = Preferences.getInstance().shouldShowSticker();
                if (showStickerVoice && !stickerBlocked) {
                    holder.getView().setVisibility(VISIBLE);
                    postInvalidate();
                }
            }
        }
    }

    /**
     * Spreads the seven items evenly across the full screen width, but only in portrait and only
     * when the controller reports every holder visible.
     */
    private void resizeItems() {
        if (!CandidateMenuViewController.getInstance().areAllItemsVisible(itemHolders)
                || DisplayUtils.isLandscape(App.requireInstance())) {
            return;
        }
        Resources resources = getResources();
        int candidateControlSize = (int) resources.getDimension(R.dimen.candidate_menu_new_view_size);
        int realWidth = DisplayUtils.getRealWidth();
        // 7 items//
        int spacing = (realWidth - candidateControlSize * 7) / 8;
        GLLinearLayout.LayoutParams mushroomItemLayoutParams = (GLLinearLayout.LayoutParams) mushroomItem.getLayoutParams();
        GLLinearLayout.LayoutParams skinItemLayoutParams = (GLLinearLayout.LayoutParams) skinItem.getLayoutParams();
        GLLinearLayout.LayoutParams voiceItemLayoutParams = (GLLinearLayout.LayoutParams) voiceItem.getLayoutParams();
        GLLinearLayout.LayoutParams gifItemLayoutParams = (GLLinearLayout.LayoutParams) gifItem.getLayoutParams();
        GLLinearLayout.LayoutParams clipboardItemLayoutParams = (GLLinearLayout.LayoutParams) clipboardItem.getLayoutParams();
        GLLinearLayout.LayoutParams searchItemLayoutParams = (GLLinearLayout.LayoutParams) searchItem.getLayoutParams();
        GLLinearLayout.LayoutParams closeItemLayoutParams = (GLLinearLayout.LayoutParams) closeItem.getLayoutParams();

        // Each item is as wide as its own size plus one gap. The close item also gets one gap of
        // right padding inside that width.
        int totalItemSize = candidateControlSize + spacing;

        mushroomItemLayoutParams.width = totalItemSize;
        mushroomItem.requestLayout();

        skinItemLayoutParams.width = totalItemSize;
        skinItem.requestLayout();

        searchItemLayoutParams.width = totalItemSize;
        searchItem.requestLayout();

        clipboardItemLayoutParams.width = totalItemSize;
        clipboardItem.requestLayout();

        voiceItemLayoutParams.width = totalItemSize;
        voiceItem.requestLayout();

        gifItemLayoutParams.width = totalItemSize;
        gifItem.requestLayout();

        closeItemLayoutParams.height = candidateControlSize;
        closeItemLayoutParams.width = totalItemSize;
        closeItem.setPadding(0, 0, spacing, 0);
        closeItem.requestLayout();
    }

    public boolean isLocked() {
        return this.locked;
    }

    /** Locks the bar (as the skin preview's copy is): voice and the sub panels stay as they are. */
    public void setEnabledState(boolean locked) {
        this.locked = locked;
    }

    /**
     * Returns from a sub panel to the main row. It logs an event chosen by which item opened the
     * panel, swaps the layouts and clears activeSubItem. It then sends CODE_BACK to the listener
     * as an onCodeInput followed by an onReleaseKey.
     */
    private void closeSubMenu() {
        if (activeSubItem != null) {
            switch (activeSubItem.getId()) {
                case R.id.control_mushroom:
                    StatisticManager2.onEvent(100848);
                    break;
                case R.id.control_skin:
                    StatisticManager2.onEvent(100847);
                    break;
                default:
                    break;
            }
        }
        mainLayout.setVisibility(VISIBLE);
        subLayout.setVisibility(GONE);
        activeSubItem = null;
        if (actionListener != null) {
            actionListener.onCodeInput(InputViewSwitcher.CODE_BACK, 0, 0, false);
            actionListener.onReleaseKey(InputViewSwitcher.CODE_BACK, false);
        }
    }

    /**
     * Handles a tap on a toolbar item. The tap is ignored when no listener is set, or when the
     * tapped view is the one whose sub panel is already open. The cast below requires every view
     * routed here to be a RedPointHost.
     */
    private void handleItemClick(GLView view) {

        if (view == null) {
            return;
        }

        if (actionListener == null || view == activeSubItem) return;

        // A voice tap leaves the voice word editing alone; any other item calls
        // finishEditing(true) first.
        if (view.getId() != R.id.control_voice) {
            VoiceWordLogManager.getInstance().finishEditing(true);
        }

        // This check comes after the voice check, so editing is still finished even when the click
        // is dropped here.
        if (MonkeyBarrier.isKeyboard()) {
            return;
        }

        RedPointHost itemWrapper = (RedPointHost) view;
        RedPointItem item = itemWrapper.getItem();

        // Tapping a different item from the one recorded while the keyboard was showing sends an
        // extra statistic event before the record changes.
        if (pendingMenuItem != null && pendingMenuItem != item) {
            StatisticManager2.onEvent(100810);
        }

        updatePendingItem(item);
        // The model wires itself to the tapped view and the listener before any layout swap.
        item.bindView(view, actionListener);

        // Only the mushroom and skin items open a sub panel. They become activeSubItem, so a
        // second tap on the same view is ignored by the check above until closeSubMenu or
        // hideSubMenu clears it.
        if (view.getId() == R.id.control_mushroom || view.getId() == R.id.control_skin) {
            activeSubItem = view;
            mainLayout.setVisibility(GONE);
            subLayout.setVisibility(VISIBLE);

            if (view.getId() == R.id.control_mushroom) {
                subTitle.setText(R.string.sub_title);
            } else if (view.getId() == R.id.control_skin) {
                subTitle.setText(R.string.sub_title_theme);
            }
        }
    }

    /**
     * Sets fixed item widths from dimensions scaled to the screen, measured against a 360 dp
     * portrait or 640 dp landscape baseline. Only the margins are scaled; the item size is not.
     */
    private void layoutItemsForScreen() {

        int width = DisplayUtils.getRealWidth();

        boolean isLandscape = DisplayUtils.isLandscape(App.requireInstance());
        float scale;
        if (isLandscape) {
            // For example, a 720 dp landscape width gives a scale of 1.125, so a 16 px margin
            // becomes 18 px.
            scale = DisplayUtils.pxToDp(App.requireInstance(), width) / 640.0F;
        } else {
            scale = DisplayUtils.pxToDp(App.requireInstance(), width) / 360.0F;
        }
        Resources resources = getResources();

        int candidateControlSize = (int) resources.getDimension(R.dimen.candidate_menu_new_view_size);
        int candidateControlMarginRight = (int) (resources.getDimension(R.dimen.candidate_menu_new_view_margin_size) * scale);
        int candidateControlMarginLeft = (int) (resources.getDimension(R.dimen.candidate_menu_new_view_margin_left) * scale);
        GLLinearLayout.LayoutParams mushroomItemLayoutParams = (GLLinearLayout.LayoutParams) mushroomItem.getLayoutParams();
        GLLinearLayout.LayoutParams skinItemLayoutParams = (GLLinearLayout.LayoutParams) skinItem.getLayoutParams();
        GLLinearLayout.LayoutParams voiceItemLayoutParams = (GLLinearLayout.LayoutParams) voiceItem.getLayoutParams();
        GLLinearLayout.LayoutParams gifItemLayoutParams = (GLLinearLayout.LayoutParams) gifItem.getLayoutParams();
        GLLinearLayout.LayoutParams clipboardItemLayoutParams = (GLLinearLayout.LayoutParams) clipboardItem.getLayoutParams();
        GLLinearLayout.LayoutParams searchItemLayoutParams = (GLLinearLayout.LayoutParams) searchItem.getLayoutParams();
        GLLinearLayout.LayoutParams closeItemLayoutParams = (GLLinearLayout.LayoutParams) closeItem.getLayoutParams();

        // The first item gets its size plus the right margin and half the left margin, with
        // integer division. The middle items get the left margin, and the close item gets twice
        // the right margin, one of them as right padding.
        mushroomItemLayoutParams.width = candidateControlSize + candidateControlMarginRight + candidateControlMarginLeft /2;
        mushroomItem.requestLayout();
        // Only the mushroom item is forced visible here; the others keep the visibility they
        // already had.
        mushroomItem.setVisibility(VISIBLE);
        skinItemLayoutParams.width = candidateControlSize + candidateControlMarginLeft;
        skinItem.requestLayout();

        searchItemLayoutParams.width = candidateControlSize + candidateControlMarginLeft;
        searchItem.requestLayout();

        clipboardItemLayoutParams.width = candidateControlSize + candidateControlMarginLeft;
        clipboardItem.requestLayout();

        voiceItemLayoutParams.width = candidateControlSize + candidateControlMarginLeft;
        voiceItem.requestLayout();

        gifItemLayoutParams.width = candidateControlSize + candidateControlMarginLeft;
        gifItem.requestLayout();

        closeItemLayoutParams.height = candidateControlSize;
        closeItemLayoutParams.width = candidateControlSize + candidateControlMarginRight + candidateControlMarginRight;
        closeItem.setPadding(0, 0, candidateControlMarginRight, 0);
        closeItem.requestLayout();
    }

    /**
     * Shows the voice item when voice input is available, or when the voice manager is ready while
     * input is active, and hides it otherwise. Nothing changes while the bar is locked.
     */
    public void refreshVoiceItem() {
        if (this.locked) return;
        if (VoiceInputSwitcher.isVoiceInputAvailable(getContext())) {
            showVoiceItem();
        } else if (VoiceManager.getInstance().isVoiceReady() && InputMediator.isInputActive()) {
            showVoiceItem();
        } else {
            hideVoiceItem();
        }
    }

    /**
     * Runs on detach. It marks as selected the holder identical to pendingItemView, rechecks the
     * sticker item, then drops the reference.
     */
    private void clearPendingSelection() {
        int size = itemHolders.size();
        // Show the selected state for current active view//
        for (int i = 0; i < size; i++) {
            RedPointHost itemHolder = itemHolders.get(i);
            if (itemHolder == pendingItemView) {
                itemHolder.getView().setSelected(true);
            }
        }
        showStickerItem();
        pendingItemView = null;
        postInvalidate();
    }

    /**
     * Settings never becomes pending. While the keyboard view is active, the clicked item is
     * recorded. In any other view, a recorded item is logged once with an event chosen by its type
     * and then cleared, so each recorded item is logged at most once.
     */
    private void updatePendingItem(RedPointItem item) {
        if (item instanceof SettingsCandidateItem) {
            pendingMenuItem = null;
            return;
        }

        if (InputViewSwitcher.getInstance().isViewTypeActive(InputViewSwitcher.VIEW_KEYBOARD)) {
            pendingMenuItem = item;
            return;
        }

        if (pendingMenuItem != null) {
            // -1 stands for a pending type outside the four checked below; no event is sent, but
            // the item is still cleared.
            int preId = -1;
            if (pendingMenuItem instanceof MushroomMenuCandidateItem) {
                preId = 100169;
            } else if (pendingMenuItem instanceof ThemeCandidate) {
                preId = 100170;
            } else if (pendingMenuItem instanceof VoiceCandidate) {
                preId = 100398;
            } else if (pendingMenuItem instanceof StickerCandidateItem) {
                preId = 100171;
            }

            if (preId != -1) {
                StatisticManager2.onEvent(preId);
            }
            pendingMenuItem = null;
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Whether the main row has items bound (the menu's toolbar). */
    public boolean hasToolbar() {
        return !itemModels.isEmpty();
    }

    public void onInputShown() {

    }

    public void onInputHidden() {

    }

    public void hideVoiceItem() {
        if (voiceItem != null) voiceItem.setVisibility(GONE);
    }

    /**
     * Recomputes the flag passed to setHidden for every holder. Unlike bindItems, the count must
     * exceed one, so with models 0 and 2 available, indices 0 and 1 get false and index 2 onward
     * gets true. allVisible overrides this, and so does a mushroom model that reports it should
     * not show. The count is zeroed before and after the loop so it does not carry into other
     * passes.
     */
    public void refreshItemsState() {
        visibleCount = 0;
        int size = itemModels.size();
        for (int i = 0; i < size; i++) {
            BaseCandidateItem candidateItem = itemModels.get(i);
            boolean isItemAvailable = candidateItem.isAvailable(this.getContext().getApplicationContext());
            boolean itemVisibility = true;
            if (isItemAvailable) {
                ++visibleCount;
            }
            if (allVisible || visibleCount > 1) {
                itemVisibility = true;
            } else {
                itemVisibility = false;
            }
            boolean available = true;
            if (candidateItem instanceof MushroomCandidateItem) {
                MushroomCandidateItem it = (MushroomCandidateItem) candidateItem;
                available = it.shouldShowMushroom();
            }
            RedPointHost itemHolder = itemHolders.get(i);
            itemHolder.setHidden(!available || itemVisibility);
            itemHolders.get(i).getView().invalidate();
        }
        visibleCount = 0;
    }

    @Override
    public void onRefresh() {
        // Deferred through post rather than run inline. The controller then updates holder
        // visibility from the models, and the sticker rule is applied after it.
        post(new Runnable() {
            @Override
            public void run() {
                CandidateMenuViewController controller = CandidateMenuViewController.getInstance();
                if (controller != null) {
                    controller.updateItemVisibility(itemHolders, itemModels);
                }
                showStickerItem();
            }
        });
    }

    public void refreshAll() {
        refreshItemsState();
    }

    /**
     * Opens the sub panel as if the mushroom item had been tapped, without binding its model or
     * logging. Because activeSubItem is set here, a later closeSubMenu still logs the mushroom
     * event.
     */
    public void openExtensionsSubMenu() {
        activeSubItem = mushroomItem;
        mainLayout.setVisibility(GONE);
        subLayout.setVisibility(VISIBLE);
        subTitle.setText("Extensions");
    }

    /**
     * Same layout swap as closeSubMenu, but with no event and no back code sent to the listener.
     */
    public void hideSubMenu() {
        mainLayout.setVisibility(VISIBLE);
        subLayout.setVisibility(GONE);
        activeSubItem = null;
    }

    @Override
    public void onLifecycleEvent(ImeLifecycleManager.LifecycleEvent event) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, true);
        ImeLifecycleManager.getInstance().register(this, ImeLifecycleManager.LifecycleEvent.ON_WINDOW_SHOWN);
    }

    /**
     * Selects only the search holder, and only while AppInfoUtils reports a popup showing; every
     * other holder is deselected. This relies on the index pairing of models and holders.
     */
    public void refreshSelection() {
        boolean suggestionShown = AppInfoUtils.isPopupShowing();
        int size = itemHolders.size();
        for (int i = 0; i < size; i++) {
            itemHolders.get(i).getView().setSelected(suggestionShown && (itemModels.get(i) instanceof SearchCandidateItem));
            itemHolders.get(i).getView().invalidate();
        }
    }

    @Override
    public void onClick(GLView v) {
        switch (v.getId()) {
            case R.id.iv_candidate_sub_back:
                BannerController.getInstance().hideBanner();
                closeSubMenu();
                break;
            case R.id.control_mushroom:
                BannerController.getInstance().hideBanner();
                handleItemClick(v);
                break;
            case R.id.control_skin:
            case R.id.control_voice:
            case R.id.control_clipboard:
            case R.id.control_search:
            case R.id.control_translate:
            case R.id.control_gif:
            case R.id.control_close:
                BannerController.getInstance().hideBanner();
                handleItemClick(v);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        clearPendingSelection();
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
        ImeLifecycleManager.getInstance().unregister(this, ImeLifecycleManager.LifecycleEvent.ON_WINDOW_SHOWN);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mainLayout = (GLLinearLayout) findViewById(R.id.ll_candidate_main);
        mushroomItem = (CandidateItemMushroomView) findViewById(R.id.control_mushroom);
        skinItem = (CandidateItemView) findViewById(R.id.control_skin);
        voiceItem = (CandidateItemView) findViewById(R.id.control_voice);
        gifItem = (CandidateItemView) findViewById(R.id.control_gif);
        clipboardItem = (CandidateItemView) findViewById(R.id.control_clipboard);
        searchItem = (CandidateItemView) findViewById(R.id.control_search);
        closeItem = (CandidateItemView) findViewById(R.id.control_close);

        subLayout = (GLLinearLayout) findViewById(R.id.ll_candidate_sub);
        subBackIcon = (GLImageView) findViewById(R.id.iv_candidate_sub_back);
        subTitle = (GLTextView) findViewById(R.id.tv_candidate_sub_title);

        itemHolders.add(mushroomItem);
        itemHolders.add(skinItem);
        itemHolders.add(voiceItem);
        itemHolders.add(gifItem);
        itemHolders.add(clipboardItem);
        itemHolders.add(searchItem);
        itemHolders.add(closeItem);

        // The close item is hidden when the InputContextChecker app check matches;
        // onVisibilityChanged repeats this check for the holder carrying the settings model.
        if (InputContextChecker.getInstance().isGrowtopiaApp()) {
            closeItem.setVisibility(GONE);
        } else {
            closeItem.setVisibility(VISIBLE);
        }

        subBackIcon.setOnClickListener(this);
        mushroomItem.setOnClickListener(this);
        skinItem.setOnClickListener(this);
        voiceItem.setOnClickListener(this);
        gifItem.setOnClickListener(this);
        closeItem.setOnClickListener(this);
        clipboardItem.setOnClickListener(this);
        searchItem.setOnClickListener(this);
        bindItems();
        // getInstance may return null here, so every use of the controller in this class is
        // null-checked.
        CandidateMenuViewController controller = CandidateMenuViewController.getInstance();
        if (controller != null) {
            controller.ensureLoaded(this);
        }
        layoutItemsForScreen();
    }

    /**
     * Stores the flag and passes it straight to every holder's setHidden; later refreshes combine
     * it with availability.
     */
    public void setAllVisible(boolean allVisible) {
        this.allVisible = allVisible;
        if (itemHolders != null) {
            for (RedPointHost itemHolder : itemHolders) {
                itemHolder.setHidden(this.allVisible);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull GLView changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        CandidateMenuViewController controller = CandidateMenuViewController.getInstance();
        if (controller != null) {
            controller.updateItemVisibility(itemHolders, itemModels);
        }
        showStickerItem();
        for (RedPointHost holder : itemHolders) {
            if (holder.getItem() instanceof SettingsCandidateItem) {
                if (InputContextChecker.getInstance().isGrowtopiaApp()) {
                    holder.getView().setVisibility(GONE);
                } else {
                    holder.getView().setVisibility(VISIBLE);
                }
                break;
            }
        }
    }

    public void setStickerBlocked(boolean stickerBlocked) {
        this.stickerBlocked = stickerBlocked;
    }

    public void setActionListener(CandidateActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }


    @Override
    public void onThemeChanged2(final ThemeConfig theme) {

        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Check voice input availability off the UI thread//
                return VoiceInputSwitcher.isVoiceInputAvailable(getContext());
            }
        }).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Boolean then(Task<Boolean> task) {
                Boolean voiceAvailability = task.getResult();
                // A null result is treated the same as false, so the fallback branch decides.
                if (voiceAvailability != null && voiceAvailability) {
                    voiceItem.setVisibility(VoiceCandidate.isVoiceAvailable(theme) ? VISIBLE : GONE);
                } else {
                    int visibility = VoiceManager.getInstance().isVoiceReady() && InputMediator.isInputActive() && VoiceCandidate.isVoiceAvailable(theme) ? VISIBLE : GONE;
                    voiceItem.setVisibility(visibility);
                }
                if (voiceItem.getVisibility() == VISIBLE) {
                    resizeItems();
                }

                // Apply theme colors to the sub menu header//
                if (theme != null) {
                    int textColor = theme.getModelColor("convenient", "setting_icon_text_color");
                    subTitle.setTextColor(textColor);

                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.icon_back_last);
                    ColorStateList colorStateList = theme.getColorStateList("convenient", "tab_icon_color");
                    TintedDrawableLite tintedDrawable = new TintedDrawableLite(drawable, colorStateList);
                    subBackIcon.setImageDrawable(tintedDrawable);
                }
                CandidateMenuViewController controller = CandidateMenuViewController.getInstance();
                if (controller != null) {
                    controller.updateItemVisibility(itemHolders, itemModels);
                }
                showStickerItem();

                return null;
            }

        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * Showing voice may complete the set of visible items, so the row is resized. resizeItems
     * returns early unless every holder is visible and the screen is in portrait.
     */
    public void showVoiceItem() {
        if (voiceItem != null) {
            voiceItem.setVisibility(VISIBLE);
            resizeItems();
        }
    }

}
