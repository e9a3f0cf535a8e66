/*
 * A menu entry with a title, icon and red-dot key; the key decides both whether the dot shows and
 * what click statistic is sent. MenuAdapter calls bindHolder while drawing the row. performClick
 * later clears the dot through RedPointManager and hides it on that holder.
 */
package app.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.emoji.EmojiKeyProvider;
import com.baidu.simeji.common.redpoint.RedPointManager;
import com.baidu.simeji.common.statistic.StatisticManager2;

import java.lang.ref.WeakReference;

public class MenuItemImpl implements MenuItem2, EmojiKeyProvider {

    public Drawable icon;
    public String title;
    public int order;
    private final String key;

    /**
     * Weak, so the item does not keep a row's views alive; null until bindHolder is first called.
     */
    protected WeakReference<MenuAdapter.ViewHolder> holderRef;

    public MenuItemImpl(Context context, int titleRes, int iconRes, int order, String key) {
        this.title = context.getResources().getString(titleRes);
        this.icon = context.getResources().getDrawable(iconRes);
        // 138 of 255 is about 54% opacity.
        this.icon.setAlpha(138);
        this.order = order;
        this.key = key;
    }

    @Override
    public boolean isAvailable(Context context) {
        return RedPointManager.getInstance().shouldShowRedPoint(context, this.key);
    }

    public void performClick(Context context) {
        // A click with no red dot showing does nothing here.
        if (isAvailable(context)) {
            RedPointManager.getInstance().clearRedPoint(context, this.key);
            StatisticManager2.sendEvent(200198, getKey());
            // The holder may never have been bound or may already be collected, so both are
            // checked before hiding the dot.
            if (this.holderRef != null && this.holderRef.get() != null) {
                this.holderRef.get().redPoint.setVisibility(View.GONE);
            }
        }
    }

    public void bindHolder(MenuAdapter.ViewHolder holder) {
        this.holderRef = new WeakReference<>(holder);
    }

    @Override
    public String getKey() {
        return this.key;
    }
}
