/*
 * Shows a horizontal strip of emoji candidates at a fixed height inside a GL recycler view, and
 * commits the tapped candidate through the candidate listener. Callers pass new lists to
 * updateItems. It diffs them against the held list, keeps the new list by reference, resets the
 * scroll position and may send a statistics event. The inner adapter reads that same items field
 * for its count, view types and binding. Row taps reach onItemClick, which takes the CandidateItem
 * from the view tag and sets the clicked flag that the next updateItems reads. While attached,
 * theme changes copy the convenient background onto the parent and empty the list.
 */
package com.baidu.simeji.inputview.suggestions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.android.inputmethod.latin.ListenerRegistry;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLLinearLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewParent;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextViewExt;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.GLImageViewTarget;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.KeyboardViewUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.emoji.GLEmojiTextView;
import com.baidu.simeji.inputview.convenient.gif.widget.GLImageViewReinforce;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.keyboard.action.CandidateActionListener;
import candidate.CandidateItem;
import candidate.TranslateManager;
import emoji.EmojiConvenient;
import emoji.EmojiSpans;
import emoji.EmojiUtils;
import app.emoji.filter.EmojiScene;
import app.locale.SubtypeManager;

import java.util.List;
import java.util.Locale;

import ub.g_2;

public class ETSuggestionScrollView extends GLLinearLayout implements ThemeManager.ThemeChangeListener {


    /**
     * Receives the commit from onItemClick. If it is never set, EmojiUtils.commitAndAnimate is
     * called with null.
     */
    private CandidateActionListener listener;
    private GLRecyclerView recyclerView;
    private EmojiAdapter adapter;
    private GLLinearLayoutManager layoutManager;
    /**
     * The list last passed to updateItems, held by reference. The adapter reads it directly, and
     * onThemeChanged2 clears it in place, so the caller's list is emptied too.
     */
    private List<CandidateItem> items;
    //点击标示
    private boolean clicked = false;
    private String currentText = "";

    /**
     * Taken once in the constructor from the keyboard's bottom padding. onMeasure forces it as the
     * exact height, and getSuggestionHeight reports it.
     */
    private int height;


    public ETSuggestionScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        height = KeyboardSizeManager.getBottomPadding(getContext());
    }


    /**
     * The position argument is not used. The candidate comes from the tag that onBindViewHolder
     * set on the row root. The call does nothing when there is no IME, no tag, or no translate
     * manager; the translate manager is only checked for null here.
     */
    public void onItemClick(GLView view, int position) {
        if (InputViewSwitcher.getInstance().getIme() == null) return;
        TranslateManager mTranslateManager = InputViewSwitcher.getInstance().getIme().getTranslateManager();
        if (view.getTag() == null || mTranslateManager == null) {
            return;
        }
        // Read by the next updateItems, which then scrolls to the last item instead of the first,
        // provided the list size is unchanged.
        clicked = true;
        CandidateItem item = ((CandidateItem) view.getTag());
        EmojiUtils.commitAndAnimate(listener, item, view);
        ListenerRegistry.getInstance().notifyListeners();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with removal in onDetachedFromWindow, so theme callbacks only
        // arrive while the view is attached.
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Needs the inflated child, so this wiring has to wait for inflation to finish. Until it
        // runs, recyclerView and adapter stay null, and onThemeChanged2 returns early.
        this.recyclerView = (GLRecyclerView) findViewById(R.id.emoji_translation_recycler_view);
        this.layoutManager = new EmojiLayoutManager(getContext());
        // horizontal
        this.layoutManager.setOrientation(0);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new EmojiAdapter(getContext());
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A failure while measuring is printed and swallowed, not thrown, so a bad measure leaves
        // whatever dimensions were last set.
        try {
            // exact height
            int exactHeightSpec = GLView.MeasureSpec.makeMeasureSpec(height, 1073741824);
            // Keep the width measure spec
            setMeasuredDimension(widthMeasureSpec, exactHeightSpec);
            super.onMeasure(widthMeasureSpec, exactHeightSpec);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onVisibilityChanged(GLView changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // visible
        if (visibility == 0) {
            // Asks the switcher to lay out again each time this view becomes visible, because its
            // fixed height adds to the input view's size.
            InputViewSwitcher.getInstance().refreshLayout();
        }
    }

    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        if (theme != null) {

            // Only the parent's background is themed here. With no drawable for the key, or no
            // GLView parent, the background is left as it was.
            Drawable background = theme.getModelDrawable("convenient", "background");
            if (background != null) {
                GLViewParent parent = getParent();
                if (parent != null) {
                    if (parent instanceof GLView) {
                        GLView parentView = (GLView) getParent();

                        if (background.getConstantState() != null) {
                            // newDrawable gives the parent its own instance from the shared
                            // constant state. The original is used only when it has no constant
                            // state.
                            parentView.setBackgroundDrawable(background.getConstantState().newDrawable());
                        } else {
                            parentView.setBackgroundDrawable(background);
                        }
                    }

                }
            }
        }
        if (adapter == null || recyclerView == null) {
            return;
        }
        // Clearing and notifying is skipped during layout or animation, so the old items stay on
        // screen until the next update.
        if (!recyclerView.isComputingLayout() && !recyclerView.isAnimating()) {
            if (items != null) {
                items.clear();
            }
            adapter.notifyDataSetChanged();
        }
    }

    public int getSuggestionHeight() {
        return this.height;
    }

    public void updateItems(List<CandidateItem> items) {
        // Old and new lists go to DiffCallback, where items count as the same when their a()
        // strings match and contents always count as equal. The result reaches the adapter only
        // when the recycler view is not computing layout.
        DiffCallback diffCallback = new DiffCallback(this.items, items);
        p8.b_2.c_2 cs = p8.b_2.b(diffCallback, true);
        if (recyclerView != null && !recyclerView.isComputingLayout()) {
            cs.d(adapter);
        }
        //相同的emoji但是位置不同，还是需要被更新
        boolean isUpdate = true;
        // isUpdate starts false whenever either list is null or the sizes differ. The loop below
        // then does not run and i stays 0.
        if (items == null || this.items == null || items.size() != this.items.size()) {
            isUpdate = false;
        }
        int i = 0;
        // DiffCallback.b always returns true, so with equal sizes isUpdate stays true. i ends at
        // the first even number that is not below the size. For example, size 5 gives i = 6, and
        // size 4 gives i = 4.
        for (; isUpdate && items != null && i < items.size(); i += 2) {
            isUpdate = diffCallback.b(i, i + 1);
        }
        this.items = items;
        if (items != null && !items.isEmpty()) {
            GLLinearLayoutManager layoutManager = (GLLinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                //有些偶现情况，在更新数据后这个位置仍然会偏移
                if (clicked) {
                    // min(i, size - 1) is always the last index, because i is at least size - 1.
                    // Size 5 gives min(6, 4) = 4. After a tap with an unchanged size, the strip
                    // shows its last item.
                    layoutManager.scrollToPositionWithOffset(Math.min(i, items.size() - 1), 0);
                    clicked = false;
                } else {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            }
        }
        // An empty or null list is not always reflected by the diff, so the adapter is told to
        // redraw everything, as long as layout is not in progress.
        if (items == null || items.isEmpty()) {
            if (recyclerView != null && !recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            }
        }
        // The event, tagged with the current locale's language, is sent only when the list is
        // non-null and its size changed or there was no previous list.
        if (items != null && !isUpdate) {
            Locale locale = SubtypeManager.getInstance().getCurrentLocale();
            if (locale != null) {
                String language = locale.getLanguage();
                if (!TextUtils.isEmpty(language)) {
                    StatisticManager2.sendEvent(200631, language);
                }
            }
        }
    }

    public void setListener(CandidateActionListener listener) {
        this.listener = listener;
    }

    /**
     * Builds three view types from the shared items list: 0 for a placeholder image, 1 for a plain
     * emoji row, and 2 for a row with a corner mark and theme colours.
     */
    class EmojiAdapter extends GLRecyclerView.Adapter<GLRecyclerView.ViewHolder> {

        Context context;
        EmojiScene config;
        int etPaddingHorizontal;
        int itemPaddingHorizontal;
        int itemPaddingVertical;


        EmojiAdapter(Context context) {
            this.context = context;
            this.config = EmojiConvenient.getInstance().getEmojiScene(getContext());
            // Item rows of type 2 always use etPaddingHorizontal, and rows of type 1 always use
            // itemPaddingHorizontal, because the type is chosen from the same c() value as the
            // padding.
            this.etPaddingHorizontal = (int) getResources().getDimension(R.dimen.item_etc_padding_left_or_right);
            this.itemPaddingHorizontal = (int) getResources().getDimension(R.dimen.item_et_padding_left_or_right);
            this.itemPaddingVertical = (int) getResources().getDimension(R.dimen.item_et_padding_top_or_bottom);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int pos) {
            // Works out the type from the item's c() value and its a() text. c() equal to 1 gives
            // type 2, or type 0 when the text is empty. Anything else gives type 1, as does a null
            // item or an empty list.
            if (items != null && !items.isEmpty()) {
                CandidateItem item = items.get(pos);
                if (item != null) {
                    int type = item.c();
                    String itemText = item.a();
                    if (type == 1) {
                        if (TextUtils.isEmpty(itemText)) {
                            return 0;
                        }
                        return 2;
                    }
                }
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(GLRecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 1) {
                ItemViewHolder item = (ItemViewHolder) holder;
                // A null item at this position leaves the recycled row showing whatever it held
                // before.
                CandidateItem candidateItem = items.get(position);
                if (candidateItem != null) {
                    int itemType = candidateItem.c();
                    // gone
                    item.cornerMark.setVisibility(8);
                    String text = candidateItem.a();
                    StringBuilder emojiStr = new StringBuilder();
                    // Drops every '|' character before the spans are built, so "a|b" is shown as
                    // "ab".
                    for (int i = 0; i < text.length(); i++) {
                        if (text.charAt(i) != '|') {
                            emojiStr.append(text.charAt(i));
                        }
                    }

                    item.text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    Spannable emojiSpan;
                    emojiSpan = EmojiSpans.toSpannable(config,
                            emojiStr.toString());
                    // If toSpannable returns null, the text is not replaced and the recycled row
                    // keeps its old text.
                    if (emojiSpan != null) {
                        item.text.setText(emojiSpan, GLTextViewExt.BufferType.SPANNABLE);
                    }

                    int padding = itemType == 1 ? etPaddingHorizontal : itemPaddingHorizontal;
                    item.text.setPadding(padding, itemPaddingVertical,
                            padding, itemPaddingVertical);
                    item.root.setTag(candidateItem);
                }

                ThemeConfig theme = ThemeManager.getInstance().getTheme();
            } else if (type == 0) {
                if (context != null) {
                    PlaceholderViewHolder placeholderViewHolder = (PlaceholderViewHolder) holder;
                    // Binds R.drawable.ic_new_emoji_cloud into the holder's image through a
                    // GLImageViewTarget, with ic_emoji_cloud_place_holder also passed along the
                    // chain. Nothing is bound when context is null.
                    g_2.u(context)
                            .t(R.drawable.ic_new_emoji_cloud)
                            .E()
                            .h(bc.b_2.SOURCE)
                            .F(R.drawable.ic_emoji_cloud_place_holder)
                            .n(new GLImageViewTarget(placeholderViewHolder.image));
                }
            } else {
                ItemViewHolder item = (ItemViewHolder) holder;
                CandidateItem candidateItem = items.get(position);
                if (candidateItem != null) {
                    int itemType = candidateItem.c();
                    // visible
                    item.cornerMark.setVisibility(0);
                    String text = candidateItem.a();
                    StringBuilder emojiStr = new StringBuilder();
                    for (int i = 0; i < text.length(); i++) {
                        if (text.charAt(i) != '|') {
                            emojiStr.append(text.charAt(i));
                        }
                    }

                    item.text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    Spannable emojiSpan;
                    emojiSpan = EmojiSpans.toSpannable(config,
                            emojiStr.toString());
                    if (emojiSpan != null) {
                        item.text.setText(emojiSpan, GLTextViewExt.BufferType.SPANNABLE);
                    }

                    int padding = itemType == 1 ? etPaddingHorizontal : itemPaddingHorizontal;
                    item.text.setPadding(padding, itemPaddingVertical,
                            padding, itemPaddingVertical);
                    item.root.setTag(candidateItem);
                }

                ThemeConfig theme = ThemeManager.getInstance().getTheme();
                if (theme != null) {
                    Drawable d = item.text.getBackground();
                    if (d instanceof GradientDrawable) {
                        int alpha = theme.getModelColor("convenient",
                                "aa_item_background");
                        // The row background is themed only when it is a GradientDrawable. Other
                        // drawables keep their own colour.
                        KeyboardViewUtils.applyDoubledAlpha((GradientDrawable) d, alpha);
                    }

                    int textColor = theme.getModelColor("convenient",
                            "aa_text_color");
                    // Rebuilds the colour from its red, green and blue parts, so any alpha in the
                    // theme colour is dropped and the text is opaque.
                    item.text.setTextColor(Color.rgb(Color.red(textColor), Color.green(textColor),
                            Color.blue(textColor)));
                }
            }
        }

        @Override
        public GLRecyclerView.ViewHolder onCreateViewHolder(GLViewGroup parent, int viewType) {
            // Type 0 gets the placeholder layout. Types 1 and 2 share the translation item layout
            // and differ only in how they are bound.
            if (viewType == 0) {
                GLView place = LayoutInflater.from(getContext()).inflate(R.layout.item_emoji_place, null);
                return new PlaceholderViewHolder(place);
            } else {
                GLView item = LayoutInflater.from(getContext()).inflate(R.layout.item_emoji_translation, null);
                GLViewGroup.LayoutParams params = item.getLayoutParams();
                if (params == null) {
                    // wrap content width, match parent height
                    params = new GLViewGroup.LayoutParams(-2, -1);
                }
                // Layout params are set whether they came from the inflated view or were made
                // here, so the row always has explicit params.
                item.setLayoutParams(params);
                return new ItemViewHolder(item);
            }
        }
    }

    class ItemViewHolder extends GLRecyclerView.ViewHolder {
        GLView root;
        GLEmojiTextView text;
        GLImageViewReinforce cornerMark;

        ItemViewHolder(GLView view) {
            super(view);
            this.root = view.findViewById(R.id.et_root);
            this.text = (GLEmojiTextView) view.findViewById(R.id.et_item);
            this.cornerMark = (GLImageViewReinforce) view.findViewById(R.id.iv_corner_mark);
            // The click listener sits on the root, which is the view whose tag onBindViewHolder
            // sets, so onItemClick can read the candidate from it.
            this.root.setOnClickListener(new GLView.OnClickListener() {
                @Override
                public void onClick(GLView view) {
                    getOuter().onItemClick(view, ItemViewHolder.this.getAdapterPosition());
                }
            });
        }

        final ETSuggestionScrollView getOuter() {
            return ETSuggestionScrollView.this;
        }
    }

    class PlaceholderViewHolder extends GLRecyclerView.ViewHolder {

        GLImageViewReinforce image;

        PlaceholderViewHolder(GLView view) {
            super(view);
            this.image = (GLImageViewReinforce) view.findViewById(R.id.iv_place);
        }
    }

    /**
     * Compares two candidate lists for the diff in updateItems. Null lists count as size 0. Items
     * match when both are null or their a() strings are equal, and contents are never reported as
     * changed.
     */
    class DiffCallback extends p8.b_2.b_3 {

        private List<CandidateItem> oldItems;
        private List<CandidateItem> newItems;


        public DiffCallback(List<CandidateItem> oldItems, List<CandidateItem> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int e() {
            // A null old list counts as size 0, as happens on the first update before any list is
            // held.
            return oldItems != null ? oldItems.size() : 0;
        }

        @Override
        public int d() {
            return newItems != null ? newItems.size() : 0;
        }

        @Override
        public boolean a(int oldItemPosition, int newItemPosition) {
            CandidateItem oldItem = oldItems.get(oldItemPosition);
            CandidateItem newItem = newItems.get(newItemPosition);
            if (oldItem == null && newItem == null) {
                return true;
            }
            if (oldItem == null || newItem == null) {
                return false;
            }
            String oldId = oldItem.a();
            String newId = newItem.a();
            return TextUtils.equals(oldId, newId);
        }

        @Override
        public boolean b(int oldItemPosition, int newItemPosition) {
            return true;
        }
    }

    /**
     * Adds nothing to GLLinearLayoutManager beyond its constructor. onFinishInflate sets it to
     * horizontal.
     */
    class EmojiLayoutManager extends GLLinearLayoutManager {


        public EmojiLayoutManager(Context context) {
            super(context);
        }
    }
}
