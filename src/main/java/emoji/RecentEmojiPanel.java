/*
 * Shows recently used emoji in a seven-column grid under a title header, or the view from
 * createView when there is nothing to show. The list is loaded from a preference string joined
 * with ":::", or from fourteen default entries when that string is empty. addItem moves an emoji
 * to the front, caps the list at 40 and sets shown so the next clearContent saves it. Tapping an
 * item commits its emoji with the source tag "history".
 */
package emoji;

import android.content.Context;
import android.util.TypedValue;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GridLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewParent;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextViewExt;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.category.NoRecentPage;
import app.emoji.filter.EmojiScene;
import app.emojipanel.EmojiTag;
import app.emojipanel.ListEmojiAdapter;
import app.sampling.SessionLogHelper;
import app.ui.color.HeaderFooterAdapter;
import app.util2.DisplayUtils;
import app.util2.ViewUtils2;
import prefs.AppVersionPreference;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecentEmojiPanel extends NoRecentPage<String> implements RecentEmojiCallback {

    /**
     * Used whenever the stored string is empty, including after an empty list was saved.
     */
    public static final String[] DEFAULT_EMOJIS = new String[]{"\ud83d\ude02", "\u2764", "\ud83d\ude0d", "\ud83d\ude18", "\ud83d\ude2d",
            "\ud83d\udc95", "\ud83d\ude01", "\ud83d\ude0a", "\ud83d\udcaf", "\ud83d\udc4c", "\u270c", "\ud83d\udc80",
            "\ud83d\udc98", "\ud83d\ude22"};
    private final EmojiScene scene;
    private List<String> recentEmojis;
    private String title;
    private GLRecyclerView recyclerView;
    /**
     * Held weakly; once the adapter is collected, refreshes and setActive skip it.
     */
    private WeakReference<ListEmojiAdapter> adapterRef;
    private String sourceTag;
    private GLLinearLayout titleContainer;
    /**
     * Acts only on views tagged with an EmojiTag: it logs, closes open panels and commits that
     * tag's emoji with this panel's source tag.
     */
    private final GLView.OnClickListener emojiClickListener = new GLView.OnClickListener() {
        @Override
        public void onClick(GLView v) {
            StatisticManager2.sendEvent(200408, "emojihistory");
            Object tag = v.getTag();
            if (tag instanceof EmojiTag) {
                StatisticManager2.onEvent(100273);
                InputViewSwitcher.getInstance().dismissPanels();
                SessionLogHelper.getInstance().onKeyUp("secondary_emoji", -1, -1, -1L);
                EmojiUtils.commitPickedEmojiGL(getPageListener(), ((EmojiTag) tag).emoji,
                        v, sourceTagOf(RecentEmojiPanel.this), true);
            }
        }
    };

    public RecentEmojiPanel(Context context, EmojiScene scene) {
        title = context.getString(R.string.frequently_used);
        this.scene = scene;
        this.recentEmojis = loadRecentEmojis(context);
        this.sourceTag = "history";
    }

    static String sourceTagOf(RecentEmojiPanel panel) {
        return panel.sourceTag;
    }

    /**
     * The header is the title text, colored from the current theme when one exists, with 15 dp
     * left and 5 dp top padding.
     */
    private GLView createTitleView(Context context) {
        titleContainer = new GLLinearLayout(context);
        // vertical orientation
        titleContainer.setOrientation(GLLinearLayout.VERTICAL);
        GLTextViewExt glTextView = new GLTextView(context);
        glTextView.setText(title);
        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        if (theme != null) {
            glTextView.setTextColor(theme.getConfigColor("convenient", "ranking_text_color"));
        }
        glTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dimen_keyboard_sub_emoji_title_textsize));
        glTextView.setPadding(DisplayUtils.dpToPx(context, 15f), DisplayUtils.dpToPx(context, 5f), 0, 0);
        titleContainer.addView(glTextView);
        return titleContainer;
    }

    /**
     * Copies into a new ArrayList because the Arrays.asList view is fixed-size and addItem inserts
     * and removes. Example: "a:::b:::c" gives [a, b, c]; split drops trailing empty pieces.
     */
    public static List<String> loadRecentEmojis(Context context) {
        String recentEmoji = AppVersionPreference.getString(context, "key_recently_emoji", "");
        List<String> result;
        if (recentEmoji.isEmpty()) {
            result = new ArrayList<>(Arrays.asList(DEFAULT_EMOJIS));
        } else {
            String[] split = recentEmoji.split(":::");
            result = new ArrayList<>(Arrays.asList(split));
        }
        return result;
    }

    /**
     * Pushes the list into the adapter, switches the container to the grid once it has items, and
     * scrolls to the top. If the adapter was collected, only the scroll happens.
     */
    private void refreshRecentView() {
        if (adapterRef != null && adapterRef.get() != null) {
            adapterRef.get().setEmojis(recentEmojis);
            if (adapterRef.get().getItemCount() != 0) {
                if (getContainer() != null && getContentView() != null) {
                    ViewUtils2.setSingleView(getContainer(), getContentView());
                }
            }
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public GLView createPageView(Context context) {
        recyclerView = (GLRecyclerView) LayoutInflater.from(context).inflate(R.layout.gl_layout_recycler, null);
        recyclerView.setPadding(5, 0, 5, 0);

        ListEmojiAdapter emojiAdapter = new ListEmojiAdapter(context, scene, emojiClickListener);
        emojiAdapter.setEmojis(recentEmojis);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 7);
        recyclerView.setLayoutManager(layoutManager);

        this.adapterRef = new WeakReference<>(emojiAdapter);
        GLView title = createTitleView(context);
        HeaderFooterAdapter headerFooterAdapter = new HeaderFooterAdapter(context, emojiAdapter);
        headerFooterAdapter.attachToRecyclerView(recyclerView);
        headerFooterAdapter.addHeader(title);
        recyclerView.setAdapter(headerFooterAdapter);
        setContentView(recyclerView);

        GLFrameLayout container = new GLFrameLayout(context);
        // The empty view is shown when there are no recent emoji or the adapter ends up with none.
        if (recentEmojis == null || recentEmojis.isEmpty() || emojiAdapter.getItemCount() == 0) {
            ViewUtils2.setSingleView(container, createView(context));
        } else {
            ViewUtils2.setSingleView(container, recyclerView);
        }
        setContainer(container);
        return container;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    protected void onHidden() {
        super.onHidden();
    }

    @Override
    public boolean hasContent() {
        // True when the list is null or has fewer than 7 entries, or when a live adapter holds
        // fewer than 7 items. For example, 5 entries give true, while 40 entries with 40 items
        // give false.
        return recentEmojis == null || recentEmojis.size() < 7
                || (adapterRef != null && adapterRef.get() != null && adapterRef.get().getItemCount() < 7);
    }

    @Override
    public void clearContent() {
        // Saves only when addItem changed the list since the last save.
        if (shown) {
            saveRecentEmojis();
        }
    }

    /**
     * An emoji already first changes nothing and skips the refresh; one found elsewhere is removed
     * before reinsertion, so it never appears twice. Adding a new emoji to 40 entries gives 41,
     * and the last one is dropped.
     */
    @Override
    public void addItem(String emoji) {
        if (recentEmojis == null) {
            return;
        }
        shown = true;

        if (recentEmojis.contains(emoji)) {
            int pos = recentEmojis.indexOf(emoji);
            if (pos == 0) {
                return;
            }
            recentEmojis.remove(emoji);
        }
        recentEmojis.add(0, emoji);
        while (recentEmojis.size() > 40) {
            recentEmojis.remove(recentEmojis.size() - 1);
        }
        updateRecentView();
    }

    /**
     * Returns the live list, so a caller's changes show up in the panel and in the next save.
     */
    public List<String> getRecentEmojis() {
        return recentEmojis;
    }

    public void updateRecentView() {
        // Skipped while the convenient panel is shown; the next attach refreshes the grid instead.
        if (!InputViewSwitcher.getInstance().isConvenientShown()) {
            refreshRecentView();
        }
    }

    /**
     * [a, b] is stored as "a:::b", and an empty list as an empty string, which loads back as the
     * defaults. shown is cleared so clearContent does not save again before the next addItem.
     */
    public void saveRecentEmojis() {
        if (recentEmojis != null) {
            StringBuffer buffer = new StringBuffer();
            boolean first = true;
            for (String emoji : recentEmojis) {
                if (first) {
                    first = false;
                } else {
                    buffer.append(":::");
                }
                buffer.append(emoji);
            }
            String result = buffer.toString();
            AppVersionPreference.putString(App.requireInstance(), "key_recently_emoji", result);
            shown = false;
        }
    }

    @Override
    public void onSelectionChanged(int position) {
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // Rebinds every item when the page becomes active, if the adapter still exists.
        if (active) {
            ListEmojiAdapter adapter = adapterRef == null ? null : adapterRef.get();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public String getSourceTag() {
        return sourceTag;
    }

    @Override
    public void onViewAttachedToWindow(GLView view) {
        super.onViewAttachedToWindow(view);
        // Picks up items that addItem added without refreshing the grid.
        refreshRecentView();
        // clear the touch listener and let the parent intercept touch events again
        if (recyclerView != null) {
            recyclerView.setOnTouchListener(null);
            if (view instanceof GLViewParent) {
                GLViewParent parent = (GLViewParent) view;
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(GLView view) {
        super.onViewDetachedFromWindow(view);
    }
}
