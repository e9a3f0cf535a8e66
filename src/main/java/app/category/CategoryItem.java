/*
 * Describes one category tab: its type selects how CategoryAdapter2 renders it, and the two
 * factories create drawable items (type 1) and text items (type 5). The red point is shown when
 * RedPointManager reports one for the item's key. clearRedPoint clears it, sends a statistics
 * event and invalidates the weakly held view set during binding.
 */
package app.category;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.common.redpoint.RedPointManager;
import com.baidu.simeji.common.statistic.StatisticManager2;

import app.emoji.EmojiKeyProvider;

import java.lang.ref.WeakReference;

public class CategoryItem implements EmojiKeyProvider {

    public int type;

    public int drawableRes;
    public boolean enabled = true;
    public boolean tinted = true;
    public Drawable drawable;
    public boolean showBadge = false;
    public int imageRes;
    /**
     * Holds the image URI string for type 0, a local file path for type 2 and the label text for
     * type 5.
     */
    public String filePath;
    protected String key;
    protected WeakReference<GLView> viewRef;

    public CategoryItem(int type, String key) {
        this.type = type;
        setKey(key);
    }

    public static CategoryItem createDrawableItem(int res, String key) {
        CategoryItem item = new CategoryItem(1, key);
        item.drawableRes = res;
        return item;
    }

    public static CategoryItem createFileItem(String path, String key) {
        CategoryItem item = new CategoryItem(5, key);
        item.filePath = path;
        return item;
    }

    @Override
    public boolean isAvailable(Context context) {
        return RedPointManager.getInstance().shouldShowRedPoint(context, getKey());
    }

    public void clearRedPoint(Context context) {
        // Acts only while a red point is showing, so the event is sent once each time a red point
        // is cleared.
        if (isAvailable(context)) {
            RedPointManager.getInstance().clearRedPoint(context, getKey());
            StatisticManager2.sendEvent(200198, getKey());
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().invalidate();
            }
        }
    }

    public void setView(GLView view) {
        // Held weakly so that the item does not keep a recycled cell alive.
        viewRef = new WeakReference<GLView>(view);
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        // Without a key, the fully qualified class name is used, so unkeyed items of the same
        // class share one red-point entry.
        if (key == null) {
            return getClass().getName();
        }
        return key;
    }

}
