package app.emoji.filter;

import android.content.Context;

import app.category.CategoryItem;
import app.category.TabPage;
import app.emoji.loader.EmojiSource;

import java.util.List;

public interface EmojiScene {
    /**
     * Whether the given emoji should be filtered out.
     *
     * @param emojiCharset input
     * @return true->do filter
     */
    boolean shouldFilter(String emojiCharset);

    /**
     * Get category items.
     *
     * @param context context to load resources
     * @return list of category items
     */
    List<CategoryItem> getCategories(Context context);

    /**
     * Get all categories page fragments.
     *
     * @return pages
     */
    List<TabPage> getCategoryTitles();

    /**
     * EmojiSceneManager.resolveScene sets this on every scene it returns.
     */
    EmojiSource getEmojiStyle();

    void setEmojiStyle(EmojiSource style);

    /**
     * AbstractEmojiScene returns true for every scene.
     */
    boolean isEnabled();
}
